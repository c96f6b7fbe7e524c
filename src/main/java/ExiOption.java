/**
 * Defines each command-line option the validator accepts, and each constant carries six strings:
 * the argument word, a value placeholder, a display name, a help description, a reference link and
 * a usage example. An empty placeholder marks a flag that takes no value. A non-empty placeholder
 * marks an option whose next argument is its value, and the argument parser uses this to decide
 * how far to advance. Help text walks all constants in declaration order, so reordering them
 * reorders the help output. valueOfCommandLineArg maps a typed word back to its constant.
 */
public enum ExiOption {

   /**
    * Each constant passes its strings in constructor order: argument word, placeholder, name,
    * description, link, example. Text placed in the placeholder slot by mistake would turn a flag
    * into an option that swallows the next argument.
    */
   XML_IN(
         "xml_in",
         "[XML source file]",
         "XML source file",
         "Read text XML data from this file",
         "",
         "-xml_in sampleInput.xml"),
   /**
    * XML_IN and EXI_IN have an empty link, so help prints no URL line for them. main accepts
    * exactly one of these two, alongside VALIDATION_SCHEMA.
    */
   EXI_IN(
         "exi_in",
         "[EXI source file]",
         "EXI source file",
         "Read text EXI data from this file",
         "",
         "-exi_in sampleInput.exi"),
   VALIDATION_SCHEMA(
         "validation_schema",
         "[XML Schema file to validate against]",
         "XML Schema for validation",
         "Uses the specified XML Schema (version 1.0 only) for validating the instance document.",
         "",
         "-validation_schema myValidationSchema.xsd"),         
   DECODING_SCHEMA(
         "decoding_schema",
         "[XML Schema file for EXI decoding]",
         "Schema-informed encoding and decoding",
         "Uses the specified XML Schema (XML Schema 1.0 only) for encoding and decoding; default is schema-less encoding and decoding.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-schemaIdOption",
         "-decoding_schema myDecodingSchema.xsd"),
   /**
    * STRICT and the other constants with an empty placeholder are stored in the option map with a
    * null value, so callers test them with containsKey rather than by reading the value.
    */
   STRICT(
         "strict",
         "",
         "Strict Interpretation of Schemas",
         "Increase compactness by allowing only grammars defined by the XML Schema (use only in schema-informed mode); default is off. Not compatible with preserve_prefixes, preserve_dtd, preserve_comments, and preserve_pi.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-strictOption",
         "-strict"),
   XSD_TYPES_ONLY(
         "xsd_types_only",
         "",
         "XSD Types Only",
         "Only use XML Schema Datatypes (types defined by the W3C XML Schema specification) when instance docs make use of xsi:type; default is off. Should not be used with -strict.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#builtinElemGrammars",
         "-xsd_types_only"),
   PRESERVE_NAMESPACE_PREFIXES(
         "preserve_prefixes",
         "",
         "Preserve Namespace Prefixes",
         "Enables preservation of XML namespace prefixes when encoding to EXI; default is off. Enabling this option will disable -strict.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#fidelityOptions",
         "-preserve_prefixes"),
   PRESERVE_DTD(
         "preserve_dtd",
         "",
         "Preserve DTD",
         "Enables preservation of embedded DTD in XML documents when encoding to EXI; default is off. Enabling this option will disable -strict.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#fidelityOptions",
         "-preserve_dtd"),
   PRESERVE_LEXICAL_VALUES(
         "preserve_lexicalValues",
         "",
         "Preserve Lexical Values",
         "Enables preservation of the Lexical form of element and attribute values when encoding to EXI; default is off.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#fidelityOptions",
         "-preserve_lexicalValues"),
   PRESERVE_COMMENTS(
         "preserve_comments",
         "",
         "Preserve Comments",
         "Enables preservation of XML Comments when encoding to EXI; default is off. Enabling this option will disable -strict.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#fidelityOptions",
         "-preserve_comments"),
   PRESERVE_PI(
         "preserve_pi",
         "",
         "Preserve Processing Instructions",
         "Enables preservation of Processing Instructions when encoding to EXI; default is off. Enabling this option will disable -strict.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#fidelityOptions",
         "-preserve_pi"),
   SELF_CONTAINED(
         "self_contained",
         "",
         "Self-Contained Elements",
         "Enables the use of self-contained elements in the EXI stream; default is off.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-selfContained",
         "-self_contained"),
   COMPRESSION(
         "compression",
         "",
         "EXI Compression",
         "Increases compactness using additional computational resources; default is off. Overrides all 'alignment' option values.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#compression",
         "-compression"),
   /**
    * The ALIGNMENT value is upper-cased and matched against CodingMode names, so bit_packed
    * becomes BIT_PACKED. Its placeholder text also serves as the list of permitted values in the
    * error message.
    */
   ALIGNMENT(
         "alignment",
         "[bit_packed, byte_packed, pre_compression]",
         "Alignment",
         "Controls the alignment of event codes and content items. Incompatible with the compression option. Default is bit_packed.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-alignmentOption",
         "-alignment pre_compression"),
   FRAGMENT(
         "fragment",
         "",
         "XML Fragment",
         "Indicates whether the EXI body is an EXI document or an EXI fragment; default is false.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-fragmentOption",
         "-fragment"),
   /**
    * The three numeric options read their next argument as a decimal int, for example 65536. Help
    * shows the bytes placeholder for all three.
    */
   BLOCK_SIZE(
         "blockSize",
         "[bytes]",
         "Block Size",
         "Specifies the block size (in bytes) used for EXI compression; default is 1,000,000 bytes.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-blockSizeOption",
         "-blockSize 65536"),
   VALUE_MAX_LENGTH(
         "valueMaxLength",
         "[bytes]",
         "Value Max Length",
         "Specifies the maximum length of value content items to be considered for addition to the string table; default is 'unbounded'.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-valueMaxLengthOption",
         "-valueMaxLength 1024"),
   VALUE_PARTITION_CAPACITY(
         "valuePartitionCapacity",
         "[bytes]",
         "Value Partition Capacity",
         "Specifies the maximum number of value content items in the string table at any given time; default is 'unbounded' when the 'valuePartitionCapacity' option is absent.",
         "http://www.w3.org/TR/2011/REC-exi-20110310/#key-valuePartitionCapacityOption",
         "-valuePartitionCapacity 1024");
   
   
   /**
    * Matched, ignoring case, against an argument once its first hyphen has been removed.
    */
   private final String commandLineArg;
   /**
    * Empty for flags. Non-empty text both marks the option as taking a value and is printed in
    * help and in the alignment error message.
    */
   private final String valuePlacemark;
   private final String name;
   private final String description;
   /**
    * Empty when there is no reference, in which case help skips the URL line.
    */
   private final String url;
   /**
    * Printed in help only for options that have a placeholder.
    */
   private final String example;
   
   private ExiOption(
         final String commandLineArg,
         final String valuePlacemark,
         final String name,
         final String description,
         final String url,
         final String example) {
      
      this.commandLineArg = commandLineArg;
      this.valuePlacemark = valuePlacemark;
      this.name = name;
      this.description = description;
      this.url = url;
      this.example = example;
   }
   
   public String getCommandLineArg() {
      return commandLineArg;
   }
   
   public String getValuePlacemark() {
      return valuePlacemark;
   }
   
   public String getName() {
      return name;
   }
   
   public String getDescription() {
      return description;
   }
   
   public String getUrl() {
      return url;
   }
   
   public String getExample() {
      return example;
   }
   
   /**
    * Scans values() in declaration order and returns the first constant whose argument word equals
    * arg, ignoring case, or null when none matches. A null arg throws NullPointerException from
    * equalsIgnoreCase. For example, "XML_IN" and "xml_in" both yield XML_IN, while "-xml_in"
    * yields null because the caller must strip the hyphen first.
    */
   public static ExiOption valueOfCommandLineArg(final String arg) {
      
      ExiOption option = null;
      for (final ExiOption o : ExiOption.values()) {
         if (arg.equalsIgnoreCase(o.getCommandLineArg())) {
            option = o;
            break;
         }
      }
      return option;
   }
}
