/*
 * Validates an instance document against a W3C XML Schema, reading the document either as text XML
 * or decoded from EXI. main parses the arguments into an EnumMap from ExiOption to value and
 * checks that a validation schema and exactly one input kind were given. For EXI input it then
 * builds an EXIFactory from the remaining options before calling validate. validate hands the
 * document to a javax.xml.validation Validator as a SAXSource, and swaps in an EXI-decoding
 * XMLReader when a factory is supplied. printHelp ends the JVM with status 0, and the caught
 * failures end it with status 1.
 */
import com.siemens.ct.exi.CodingMode;
import com.siemens.ct.exi.EXIFactory;
import com.siemens.ct.exi.FidelityOptions;
import com.siemens.ct.exi.GrammarFactory;
import com.siemens.ct.exi.api.sax.EXISource;
import com.siemens.ct.exi.exceptions.EXIException;
import com.siemens.ct.exi.exceptions.UnsupportedOption;
import com.siemens.ct.exi.grammars.Grammars;
import com.siemens.ct.exi.helpers.DefaultEXIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds only static methods and no state; option values travel between the methods in the map
 * returned by parseCommandLineArgs.
 */
public class ExiValidator {

   public static void main(final String[] args) {

      // Instance document file path  
      String instanceDocumentFilePath = null;

      // XML Schema for validation file path
      String validationSchemaFilePath = null;

      // EXI Factory configuration for loading grammars needed for decoding instance document
      EXIFactory exiFactory = null;

      // =================================================================
      // Parse command line arguments
      // =================================================================
      if (args.length < 2) {
         // printHelp calls System.exit(0), so with fewer than two arguments the parsing below
         // never starts.
         printHelp();
      }

      // Parse command-line arguments
      final Map<ExiOption, String> options = parseCommandLineArgs(args);

      // Requires VALIDATION_SCHEMA together with exactly one of XML_IN and EXI_IN. The XOR is
      // false when both or neither input is given, so -xml_in a.xml -exi_in b.exi
      // -validation_schema s.xsd prints help and exits.
      if (!(options.containsKey(ExiOption.VALIDATION_SCHEMA) && (options.containsKey(ExiOption.XML_IN) ^ options.containsKey(ExiOption.EXI_IN)))) {
         printHelp();
      }
      else {
         if (options.containsKey(ExiOption.XML_IN)) {
            instanceDocumentFilePath = options.get(ExiOption.XML_IN);
            validationSchemaFilePath = options.get(ExiOption.VALIDATION_SCHEMA);
            // A null factory tells validate to keep the default text XML reader.
            exiFactory = null;
            validate(instanceDocumentFilePath, validationSchemaFilePath, exiFactory);
         }
         else if (options.containsKey(ExiOption.EXI_IN)) {
            instanceDocumentFilePath = options.get(ExiOption.EXI_IN);
            validationSchemaFilePath = options.get(ExiOption.VALIDATION_SCHEMA);
            // The remaining options in the map decide how the EXI stream is decoded.
            exiFactory = createEXIFactory(options);
            validate(instanceDocumentFilePath, validationSchemaFilePath, exiFactory);
         }
         else {
            printHelp();
         }
      }
   }

   /**
    * Validates the instance file against the compiled schema and prints progress to standard out.
    * Each caught failure is reported and exits with status 1, so the success line at the end is
    * reached only when validation completed without any exception.
    */
   public static void validate(
         final String instanceDocumentFilePath,
         final String validationSchemaFilePath,
         final EXIFactory exiFactory) {

         // Get File instance for the XML Instance Document to be validated against the XML Schema.
         final File instanceDocumentFile = new File(instanceDocumentFilePath);

         // Get File instance for the XML Schema file to use for validation.
         final File validationSchemaFile = new File(validationSchemaFilePath);

         // Create the SchemaFactory.
         final SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

         try {
            System.out.println("\tReading instance document: " + instanceDocumentFilePath);

            // The stream is wrapped in an InputSource so that the same SAXSource can be read
            // either by the default XML parser or by the EXI reader set below.
            final FileInputStream instanceDocumentInputStream = new FileInputStream(instanceDocumentFile);
            final InputSource instanceDocumentInputSource = new InputSource(instanceDocumentInputStream);
            final SAXSource instanceDocumentSAXSource = new SAXSource(instanceDocumentInputSource);

            if (exiFactory != null) {
               // Replacing the XMLReader makes the validator receive SAX events decoded from EXI
               // instead of parsed text. Building the EXISource and its reader are the calls in
               // this block that can throw EXIException.
               instanceDocumentSAXSource.setXMLReader(new EXISource(exiFactory).getXMLReader());
            }

            // Get the Schema instance to use for validating the XML Instance Document.
            System.out.println("\tReading XML Schema: " + validationSchemaFilePath);

            // Compiling the schema can fail with a SAXException, which goes through the same
            // schemaValidationFail path as errors in the document.
            final Schema schema = factory.newSchema(validationSchemaFile);
            final Validator validator = schema.newValidator();
            System.out.println("\tValidating " + instanceDocumentFilePath + " against " + validationSchemaFilePath + "\n");

            // With no error handler set, the Validator throws on the first error it reports, so
            // only one problem is printed.
            validator.validate(instanceDocumentSAXSource);
            instanceDocumentInputStream.close();

         }
         catch (final SAXException e) {
            schemaValidationFail(e, instanceDocumentFilePath);
            System.exit(1);
         }
         catch (final FileNotFoundException e) {
            // This handler must come before the IOException one because FileNotFoundException is
            // its subclass. A missing instance file ends here with status 1.
            System.err.println(e.getMessage());
            System.exit(1);
         }
         catch (final IOException e) {
            System.err.println(e.getMessage());
            System.exit(1);
         }
         catch (final EXIException e) {
            System.err.println(e.getMessage());
            System.exit(1);
         }

         // Reached only when no exception was caught, since every handler above exits.
         System.out.println("\tResult: " + instanceDocumentFilePath + " is schema-valid.");
   }

   /**
    * A SAXParseException carries a location, so the document is reported as not valid together
    * with the line number. Any other SAXException has no location and gets its message and stack
    * trace instead.
    */
   private static void schemaValidationFail(final SAXException e, final String instanceDocumentFilePath) {
      if (e instanceof SAXParseException) {
         final SAXParseException spe = (SAXParseException) e;
         System.err.println("\tResult: " + instanceDocumentFilePath + " is not schema-valid.");
         System.err.println("\tError:  Line: " + spe.getLineNumber() + ", " + spe.getMessage());
      }
      else {
         System.err.println(e.getMessage());
         System.err.printf("Stack Trace:");
         e.printStackTrace(System.err);
      }
   }

   /**
    * <p>Create and initialize the EXIFactory based on the EXI options provided 
    * on the command line.</p>
    * 
    * @param options Map collection of an EXI Options key-value pairs
    * @return Initialized EXIFactory instance
    */
   private static EXIFactory createEXIFactory(final Map<ExiOption, String> options) {
      System.out.println("\tUsing the following EXI Options:");
      // Starts from library defaults; each step below overrides only the setting it names.
      final EXIFactory exiFactory = DefaultEXIFactory.newInstance();
      Grammars grammar = null;
      try {
         // Create the FidelityOptions for the EXIFactory
         FidelityOptions fidelityOptions = FidelityOptions.createDefault();
         
         // STRICT
         if (options.containsKey(ExiOption.STRICT)) {
            // Every fidelity feature is set explicitly to true or false, so the result depends
            // only on whether the flag is present. The feature keys are library strings that can
            // differ from the argument words: -preserve_dtd maps to PRESERVE_DTDS and -preserve_pi
            // maps to PRESERVE_PIS.
            printEnabledMessage(ExiOption.STRICT);
            fidelityOptions.setFidelity("STRICT", true);
         }
         else {
            fidelityOptions.setFidelity("STRICT", false);
         }
         
         // PRESERVE_PREFIXES
         if (options.containsKey(ExiOption.PRESERVE_NAMESPACE_PREFIXES)) {
            printEnabledMessage(ExiOption.PRESERVE_NAMESPACE_PREFIXES);
            fidelityOptions.setFidelity("PRESERVE_PREFIXES", true);
         }
         else {
            fidelityOptions.setFidelity("PRESERVE_PREFIXES", false);
         }
         
         // PRESERVE_DTD
         if (options.containsKey(ExiOption.PRESERVE_DTD)) {
            printEnabledMessage(ExiOption.PRESERVE_DTD);
            fidelityOptions.setFidelity("PRESERVE_DTDS", true);
         }
         else {
            fidelityOptions.setFidelity("PRESERVE_DTDS", false);
         }

         // PRESERVE_LEXICAL_VALUES
         if (options.containsKey(ExiOption.PRESERVE_LEXICAL_VALUES)) {
            printEnabledMessage(ExiOption.PRESERVE_LEXICAL_VALUES);
            fidelityOptions.setFidelity("PRESERVE_LEXICAL_VALUES", true);
         }
         else {
            fidelityOptions.setFidelity("PRESERVE_LEXICAL_VALUES", false);
         }
         
         // PRESERVE_COMMENTS
         if (options.containsKey(ExiOption.PRESERVE_COMMENTS)) {
            printEnabledMessage(ExiOption.PRESERVE_COMMENTS);
            fidelityOptions.setFidelity("PRESERVE_COMMENTS", true);
         }
         else {
            fidelityOptions.setFidelity("PRESERVE_COMMENTS", false);
         }

         // PRESERVE_PI
         if (options.containsKey(ExiOption.PRESERVE_PI)) {
            printEnabledMessage(ExiOption.PRESERVE_PI);
            fidelityOptions.setFidelity("PRESERVE_PIS", true);
         }
         else {
            fidelityOptions.setFidelity("PRESERVE_PIS", false);
         }
         
         // SELF_CONTAINED
         if (options.containsKey(ExiOption.SELF_CONTAINED)) {
            printEnabledMessage(ExiOption.SELF_CONTAINED);
            fidelityOptions.setFidelity("SELF_CONTAINED", true);
         }
         else {
            fidelityOptions.setFidelity("SELF_CONTAINED", false);
         }
         
         // Installed once all seven features have been set.
         exiFactory.setFidelityOptions(fidelityOptions);

         // COMPRESSION option
         if (options.containsKey(ExiOption.COMPRESSION)) {
            printEnabledMessage(ExiOption.COMPRESSION);
            exiFactory.setCodingMode(CodingMode.COMPRESSION);
         }
         /* ALIGNMENT option: 
          * If the COMPRESSION option is present, then the CodingOptionMode used 
          * in the instance document will be "COMPRESSION", regardless of what value 
          * is specified in the ALIGNMENT option.  
          */
         else if (options.containsKey(ExiOption.ALIGNMENT)) {
            CodingMode codingOptionMode = null;

            try {
               // The value is never null here because ALIGNMENT has a placeholder, so the parser
               // stored the argument that followed it. Upper-casing maps pre_compression to
               // PRE_COMPRESSION. valueOf throws IllegalArgumentException for any other text,
               // which the handler below catches.
               codingOptionMode = CodingMode.valueOf(options.get(ExiOption.ALIGNMENT).toUpperCase());
            }
            catch (final Exception e) {
               System.out.println(
                  "\nError: the value '" 
                  + options.get(ExiOption.ALIGNMENT) 
                  + "' is not recognized. Permissible values are " + ExiOption.ALIGNMENT.getValuePlacemark());
                // printHelp exits the process, so the lines below never run with a null mode.
                printHelp();
            }
            System.out.println("\t\t" + ExiOption.ALIGNMENT.getName() + " set to " + codingOptionMode);
            exiFactory.setCodingMode(codingOptionMode);
         }
         
         if (options.containsKey(ExiOption.FRAGMENT)) {
            printEnabledMessage(ExiOption.FRAGMENT);
            exiFactory.setFragment(true);
         }
         
         // =================================================================
         // Initialize the grammar
         // =================================================================
         final GrammarFactory grammarFactory = GrammarFactory.newInstance();
         
         // DECODING_SCHEMA option
         if (options.containsKey(ExiOption.DECODING_SCHEMA)) {
            System.out.println("\t\t" + ExiOption.DECODING_SCHEMA.getName() + "..." + "\n" 
                             + "\t\t\tloading " + options.get(ExiOption.DECODING_SCHEMA));
            // A decoding schema takes precedence: when XSD_TYPES_ONLY is also given, it is neither
            // reported nor applied.
            grammar = grammarFactory.createGrammars(options.get(ExiOption.DECODING_SCHEMA));
         }
         // XSD_TYPES_ONLY option
         else if (options.containsKey(ExiOption.XSD_TYPES_ONLY)) {
            printEnabledMessage(ExiOption.XSD_TYPES_ONLY);
            grammar = grammarFactory.createXSDTypesOnlyGrammars();
         }
         // Else, if no DECODING_SCHEMA or XSD_TYPES_ONLY options, then fall back to 
         // schemaless encoding/decoding.
         else {
            System.out.println("\t\tSchemaless encoding/decoding will be used.");
            grammar = grammarFactory.createSchemaLessGrammars();
         }
         
         exiFactory.setGrammars(grammar);
            
         // =================================================================
         // Set other EXI options
         // =================================================================
         // BLOCK_SIZE option
         if (options.containsKey(ExiOption.BLOCK_SIZE)) {
            // parseInt reads a signed decimal such as 65536; the same applies to the two options
            // below.
            final int blockSize = Integer.parseInt(options.get(ExiOption.BLOCK_SIZE));
            System.out.println("\t\t" + ExiOption.BLOCK_SIZE.getName() + " = " + blockSize + " bytes");
            exiFactory.setBlockSize(blockSize);
         }
         
         // VALUE_MAX_LENGTH option
         if (options.containsKey(ExiOption.VALUE_MAX_LENGTH)) {
            final int valueMaxLength = Integer.parseInt(options.get(ExiOption.VALUE_MAX_LENGTH));
            System.out.println("\t\t" + ExiOption.VALUE_MAX_LENGTH.getName() + " = " + valueMaxLength + " bytes");
            exiFactory.setValueMaxLength(valueMaxLength);
         }
      
         // VALUE_PARTITION_CAPACITY option
         if (options.containsKey(ExiOption.VALUE_PARTITION_CAPACITY)) {
            final int valuePartitionCapacity = Integer.parseInt(options.get(ExiOption.VALUE_PARTITION_CAPACITY));
            System.out.println("\t\t" + ExiOption.VALUE_PARTITION_CAPACITY.getName() + " = " + valuePartitionCapacity + " bytes");
            exiFactory.setValuePartitionCapacity(valuePartitionCapacity);
         }
         System.out.println();
      }
      catch (final UnsupportedOption unsupportedOption) {
         // Both handlers print to standard out and exit with status 1, so main never receives a
         // partly configured factory.
         System.out.println("ERROR: UnsupportedOption: " + unsupportedOption.getMessage());
         System.exit(1);
      }
      catch (final EXIException exiException) {
         System.out.println("ERROR: EXIException: " + exiException.getMessage());
         System.exit(1);
      }
      return exiFactory;
   }

   private static void printEnabledMessage(final ExiOption exiOption) {
      System.out.println("\t\t" + exiOption.getName() + " enabled");
   }

   /**
    * <p>Parse and interpret command line arguments and EXI options.</p>
    * @param args Command line arguments
    */
   private static Map<ExiOption, String> parseCommandLineArgs(final String[] args) {
      ExiOption option;
      // EnumMap iterates keys in declaration order. A repeated option overwrites the earlier
      // entry, so the last occurrence wins.
      final Map<ExiOption, String> specifiedOptions = new EnumMap<ExiOption, String>(ExiOption.class);
      int index = 0;

      while (index < args.length) {
         // replaceFirst removes the first hyphen wherever it appears. So -strict and strict both
         // match STRICT, while --strict becomes -strict and is rejected as unknown.
         option = ExiOption.valueOfCommandLineArg(args[index].replaceFirst("-", ""));
         
         if (option != null) {
            // An option with a placeholder takes the next argument verbatim as its value and
            // advances by two. For example, -blockSize 65536 stores "65536", and a following word
            // is taken even if it starts with a hyphen.
            if (index + 1 < args.length && !option.getValuePlacemark().isEmpty()) {
               specifiedOptions.put(option, args[index + 1]);
               index += 2;
            }
            else if (index + 1 >= args.length && !option.getValuePlacemark().isEmpty()) {
               // A value option in last position has no value. printHelp exits here, which also
               // stops the loop, since index was not advanced.
               System.out.println("\nError: option " + args[index] + " requires a value");
               printHelp();
            }
            else {
               // Flags are stored with a null value; what matters is presence, tested with
               // containsKey.
               specifiedOptions.put(option, null);
               index += 1;
            }
         }
         else {
            System.out.println();
            System.out.println("ERROR: command line option '" + args[index] + "' not known");
            // An unknown word ends the run through printHelp, so nothing after it is parsed.
            printHelp();
         }
      }
      System.out.println();
      return specifiedOptions;
   }
   
   /**
    * Builds the usage text from the ExiOption constants, so new constants appear in it without
    * further changes. It then calls System.exit(0) and never returns, which the error paths rely
    * on to stop.
    */
   private static void printHelp() {
      final String exiValidatorInvocation = "java -jar ExiValidator.jar";
      System.out.println();
      System.out.println("Efficient XML Interchange (EXI) Validator");
      System.out.println("This program can be used to validate a text or EXI-encoded XML Instance Document against a XML Schema.");
      System.out.println();
      System.out.println("Validate XML document against a schema:");
      System.out.println('\t' + exiValidatorInvocation + " -" + ExiOption.XML_IN.getCommandLineArg() + " sample.xml -" + ExiOption.VALIDATION_SCHEMA.getCommandLineArg() + " sample.xsd");
      System.out.println();
      System.out.println("Validate EXI document against a schema:");
      System.out.println('\t' + exiValidatorInvocation + " -" + ExiOption.EXI_IN.getCommandLineArg() + " sample.exi -" + ExiOption.VALIDATION_SCHEMA.getCommandLineArg() + " sample.xsd [list of EXI Options to be used for decoding the EXI instance document]");
      System.out.println();
      System.out.println("EXI Options:");
      System.out.println();
      for (final ExiOption o : ExiOption.values()) {
         System.out.println('\t' + "-" + o.getCommandLineArg() + " " + o.getValuePlacemark());
         System.out.println("\t\t" + o.getDescription());
         // The URL line is omitted when the link is empty, and the Example line is omitted for
         // flags, which have no placeholder.
         if (o.getUrl().length() > 0) {
            System.out.println("\t\tURL: " + o.getUrl());
         }
         if (o.getValuePlacemark().length() > 0) {
            System.out.println("\t\tExample: " + o.getExample());
         }
         System.out.println();
      }
      System.exit(0);
   }
}
