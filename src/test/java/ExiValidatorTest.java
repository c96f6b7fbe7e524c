/*
 * Tests a command-line validator by starting its main class in a separate Java process and
 * checking the exit code and the combined console text it leaves behind. Each call to run
 * overwrites the exitCode and output fields, so every assertion checks the most recent run. EXI
 * inputs are built during the test by encoding the XML resources into temporary files with the
 * library's SAX encoder. Valid, invalid, help and bad-argument cases are each covered by one test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.siemens.ct.exi.CodingMode;
import com.siemens.ct.exi.EXIFactory;
import com.siemens.ct.exi.FidelityOptions;
import com.siemens.ct.exi.GrammarFactory;
import com.siemens.ct.exi.api.sax.EXIResult;
import com.siemens.ct.exi.helpers.DefaultEXIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.XMLReader;

/**
 * Every path of ExiValidator ends in System.exit, so each test runs its main in a child JVM, as
 * users start it, and reads the exit code and the output.
 */
public class ExiValidatorTest {

   /**
    * Relative paths are resolved against the working directory when the class loads, so the tests
    * expect to run from the project root.
    */
   private static final String XSD = resource("note.xsd");
   private static final String VALID = resource("note.xml");
   private static final String INVALID = resource("note-invalid.xml");

   /**
    * JUnit gives each test a fresh folder and deletes it afterwards, so encoded files never leak
    * between tests.
    */
   @Rule
   public final TemporaryFolder temp = new TemporaryFolder();

   /**
    * Set only by run and read by the assertions that follow it.
    */
   private int exitCode;
   private String output;

   @Test
   public void validatesTextXml() throws Exception {
      run("-xml_in", VALID, "-validation_schema", XSD);
      assertEquals(0, exitCode);
      assertTrue(output, output.contains("is schema-valid."));

      run("-xml_in", INVALID, "-validation_schema", XSD);
      assertEquals(1, exitCode);
      assertTrue(output, output.contains("is not schema-valid."));
      assertTrue(output, output.contains("Line: 3"));
   }

   @Test
   public void validatesExiWithTheDecodingOptionsGiven() throws Exception {
      // Encoded with default options, so the validator's defaults must decode it without any
      // decoding flags.
      run("-exi_in", encode(VALID, DefaultEXIFactory.newInstance()), "-validation_schema", XSD);
      assertEquals(output, 0, exitCode);
      assertTrue(output, output.contains("is schema-valid."));

      final EXIFactory schemaInformed = DefaultEXIFactory.newInstance();
      schemaInformed.setGrammars(GrammarFactory.newInstance().createGrammars(XSD));
      schemaInformed.setFidelityOptions(FidelityOptions.createStrict());
      schemaInformed.setCodingMode(CodingMode.BYTE_PACKED);
      // EXI ignores maxLength, so the strict grammar encodes the invalid document; a stream decoded
      // with the wrong options gives no events, which the validator would pass.
      run("-exi_in", encode(INVALID, schemaInformed), "-validation_schema", XSD,
            "-decoding_schema", XSD, "-strict", "-alignment", "byte_packed");
      assertEquals(output, 1, exitCode);
      assertTrue(output, output.contains("'Tove and the family'"));
   }

   @Test
   public void printsHelpWithoutArgumentsOrValidationSchema() throws Exception {
      run();
      assertEquals(0, exitCode);
      assertTrue(output, output.contains("EXI Options:") && output.contains("-valuePartitionCapacity [bytes]"));

      // Without a validation schema the validator prints help and exits 0, the same as with no
      // arguments at all.
      run("-xml_in", VALID);
      assertEquals(0, exitCode);
      assertTrue(output, output.contains("EXI Options:"));
   }

   @Test
   public void reportsCommandLineMistakes() throws Exception {
      // These cases check only the message, not the exit code.
      run("-bogus", VALID, "-validation_schema", XSD);
      assertTrue(output, output.contains("'-bogus' not known"));

      run("-xml_in", VALID, "-validation_schema");
      assertTrue(output, output.contains("option -validation_schema requires a value"));

      run("-exi_in", VALID, "-validation_schema", XSD, "-alignment", "zigzag");
      assertTrue(output, output.contains("'zigzag' is not recognized"));

      // The file is never created in the temporary folder, so this path does not exist and its
      // name must appear in the error.
      run("-xml_in", new File(temp.getRoot(), "missing.xml").getPath(), "-validation_schema", XSD);
      assertEquals(1, exitCode);
      assertTrue(output, output.contains("missing.xml"));
   }

   private static String resource(final String name) {
      return new File("src/test/resources", name).getAbsolutePath();
   }

   /** Encodes a text XML file to EXI with the library's own encoder and returns the EXI path. */
   private String encode(final String xmlPath, final EXIFactory exiFactory) throws Exception {
      // The stream is closed by try-with-resources before the path is returned, so the child
      // process reads a complete EXI file.
      final File exiFile = temp.newFile();
      try (OutputStream out = new FileOutputStream(exiFile)) {
         final EXIResult exiResult = new EXIResult(exiFactory);
         exiResult.setOutputStream(out);
         final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
         // Namespace awareness makes the parser report namespace URIs and local names to the
         // encoder's handler.
         parserFactory.setNamespaceAware(true);
         final XMLReader reader = parserFactory.newSAXParser().getXMLReader();
         reader.setContentHandler(exiResult.getHandler());
         reader.parse(xmlPath);
      }
      return exiFile.getPath();
   }

   private void run(final String... args) throws Exception {
      // Uses the running JVM's own java binary and class path, so the child sees the same classes
      // and EXI library as the test.
      final List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "ExiValidator"));
      command.addAll(Arrays.asList(args));
      // Merging stderr into stdout lets one string hold all messages, and reading everything
      // before waitFor keeps the child from blocking on a full pipe.
      final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      exitCode = process.waitFor();
   }
}
