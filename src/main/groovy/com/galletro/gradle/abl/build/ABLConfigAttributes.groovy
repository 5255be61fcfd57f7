/*
 * Holds the string keys used to read values out of parsed build configuration: top-level names and
 * section names, avm and database keys, and compile option keys. Many constants are built by
 * appending a child name to a parent key with a dot. For example, TTY_ENABLED is "tty.enabled" and
 * STRICT_OPTIONS_REQUIRE_FULL_NAMES is "strictOptions.requireFullNames", naming a nested property
 * path. The class has only constants and no behavior. The configuration classes in this package
 * create an instance of it to reach these constants inside GString lookups.
 */
package com.galletro.gradle.abl.build

/**
 * This Class is holding constants required by other classes that parse AblConfigs.
 */
public class ABLConfigAttributes {

    /**
     * Top-level names: DLC, the custom config and propath file keys, the build directory, and the
     * oeide, avm and compile section names.
     */
    public static final String DLC = "DLC"
    public static final String CONFIG_FILE = "CUSTOM_BUILD_CONFIG_FILE"
    public static final String PROPATH_FILE = "CUSTOM_PROPATH_FILE"
    public static final String BUILD_DIR = "buildDir"
    public static final String OEIDE = "oeide"
    public static final String AVM = "avm"
    public static final String COMPILE = "compile"
    
    /** Working or conf directory or XREF compilation directory */
    public static final String WRK_DIR = "wrkDir"

    /** collection of avmOptions object */
    public static final String AVM_OPTIONS = "avmOptions"
    
    
    /** collection of DbConnections Object */
    public static final String DATABASE = "database"
    
    public static final String TMP_DIR = "tmpDir"
    public static final String TTY = "tty"
    /**
     * Dotted form pointing at the enabled flag nested under the tty key.
     */
    public static final String TTY_ENABLED = TTY + ".enabled"
    public static final String XCODE_SESSION_KEY = "xcodeSessionKey"
    public static final String PARAMETER_FILE = "parameterFile"
    public static final String STARTUP_PARAMETERS = "startupParameters"
    public static final String ASSEMBLIES_DIR = "assembliesDir"
    public static final String CONNECTION_DETAILS = "connectionDetails"
    public static final String ALIASES = "aliases"
    public static final String DB_NAME = "dbName"
    /**
     * This has the same string as PARAMETER_FILE, so both constants look up the key
     * "parameterFile". Keeping them separate only tells the database use apart from the other use
     * at call sites.
     */
    public static final String PARAMETER_FILE_DB = "parameterFile"
    public static final String CONNECTION_PARAMETERS = "connectionParameters"
    public static final String PORT = "port"
    public static final String HOST = "host"
    public static final String USERNAME = "username"
    public static final String PASSWORD = "password"
    
    public static final String ID = "id"
    public static final String REFERENCE_ID = "referenceId"

    /**
     * ABLCompileConfigurations reads this key. A valid value replaces its default extension list.
     */
    public static final String COMPILABLE_FILE_EXTENSIONS = "compilableFileExtensions"
    /**
     * ABLCompileConfigurations reads this section, then overwrites the three directory keys inside
     * it.
     */
    public static final String COMPILE_OPTIONS = "compileOptions"
    public static final String STRICT_OPTIONS = "strictOptions"
    /**
     * The four strictOptions constants each name one flag nested under strictOptions.
     */
    public static final String STRICT_OPTIONS_REQUIRE_FULL_NAMES = STRICT_OPTIONS + ".requireFullNames"
    public static final String STRICT_OPTIONS_REQUIRE_FIELD_QUALIFIERS = STRICT_OPTIONS + ".requireFieldQualifiers"
    public static final String STRICT_OPTIONS_REQUIRE_FULL_KEYWORDS = STRICT_OPTIONS + ".requireFullKeywords"
    public static final String STRICT_OPTIONS_REQUIRE_RETURN_VALUES = STRICT_OPTIONS + ".requireReturnValues"
    public static final String MULTI_COMPILE = "multiCompile"
    public static final String MULTI_COMPILE_ENABLED = MULTI_COMPILE + ".enabled"
    public static final String LISTING = "listing"
    public static final String LISTING_ENABLED = LISTING + ".enabled"
    public static final String XCODE_KEY = "xcodeKey"
    public static final String XREF = "xref"
    public static final String XREF_ENABLED = XREF + ".enabled"
    /**
     * XREF_DIR, DEBUG_LIST_DIR and PREPROCESS_DIR are the three keys that ABLCompileConfigurations
     * always overwrites with build-dir paths. It logs a warning when the config file sets any of
     * them.
     */
    public static final String XREF_DIR = "xrefDir"
    public static final String XREF_XML = "xrefXml"
    public static final String XREF_XML_ENABLED = XREF_XML + ".enabled"
    public static final String XREF_STRING = "xrefString"
    public static final String XREF_STRING_ENABLED = XREF_STRING + ".enabled"
    /**
     * Unlike the other xrefString entry, this names an append flag rather than an enabled flag.
     */
    public static final String XREF_STRING_APPEND = XREF_STRING + ".append"
    public static final String STREAM_IO = "streamIO"
    public static final String STREAM_IO_ENABLED = STREAM_IO + ".enabled"
    public static final String LANGUAGES = "languages"
    /**
     * Both languages constants name children of the languages key: its list and its textSegGrow
     * setting.
     */
    public static final String LANGUAGES_LIST = LANGUAGES + ".list"
    public static final String LANGUAGES_TEXT_SEG_GROW = LANGUAGES + ".textSegGrow"
    public static final String DEBUG_LIST = "debugList"
    public static final String DEBUG_LIST_ENABLED = DEBUG_LIST + ".enabled"
    public static final String DEBUG_LIST_DIR = "debugListDir"
    public static final String PREPROCESS = "preprocess"
    public static final String PREPROCESS_ENABLED = PREPROCESS + ".enabled"
    public static final String PREPROCESS_DIR = "preprocessDir"
    public static final String V6_FRAME = "v6Frame"
    public static final String V6_FRAME_ENABLED = V6_FRAME + ".enabled"
    /**
     * The v6Frame constants name three nested flags: enabled, useRevVideo and useUnderline.
     */
    public static final String V6_FRAME_USE_REV_VIDEO = V6_FRAME + ".useRevVideo"
    public static final String V6_FRAME_USE_UNDERLINE = V6_FRAME + ".useUnderline"
    public static final String MIN_SIZE = "minSize"
    public static final String MIN_SIZE_ENABLED = MIN_SIZE + ".enabled"
    public static final String OUTPUT_TYPE = "outputType"
    
    /**
     * The bare suffix that each *_ENABLED constant appends, for use when a lookup is already
     * relative to its section.
     */
    public static final String ENABLED = "enabled"

}
