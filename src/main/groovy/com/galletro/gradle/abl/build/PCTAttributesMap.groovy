/*
 * Defines fixed lookup tables that translate ABL configuration keys into the attribute names PCT
 * expects, in three groups: AVM runtime options, compile options and database connection options.
 * Each table is built once in the static initializer when the class loads and is then wrapped as
 * unmodifiable. Callers can read the tables, but any put or remove throws
 * UnsupportedOperationException. Keys come from ABLConfigAttributes constants, and values are the
 * string constants declared here, which callers can also use directly.
 */
package com.galletro.gradle.abl.build

class PCTAttributesMap {

    /**
     * Maps AVM config keys, such as the temp directory and TTY flag, to PCT session attribute
     * names; it is assigned only in the static block.
     */
    public static final Map<String, String> AVM_OPTIONS_MAP
    /**
     * Maps compile config keys, including the strict, xref, listing, preprocess and v6 frame
     * settings, to PCT compile attribute names.
     */
    public static final Map<String, String> PCT_COMPILE_OPTIONS
    /**
     * Maps database connection config keys to PCT connection attribute names.
     */
    public static final Map<String, String> PCT_DBCONNECTION_OPTIONS

    /**
     * TEMP_DIR, GRAPHICAL_MODE, X_CODE_SESSION_KEY, PARAM_FILE and ASSEMBLIES are the values of
     * AVM_OPTIONS_MAP, while BASE_DIR appears in none of the three tables.
     */
    public static final String BASE_DIR = "baseDir"
    public static final String TEMP_DIR = "tempDir"
    public static final String GRAPHICAL_MODE = "graphicalMode"
    public static final String X_CODE_SESSION_KEY = "xCodeSessionKey"
    public static final String PARAM_FILE = "paramFile"
    public static final String ASSEMBLIES = "assemblies"

    /**
     * PCT attribute names used as the values of PCT_COMPILE_OPTIONS.
     */
    public static final String REQUIRE_FULL_NAMES = "requireFullNames"
    public static final String REQUIRE_FIELD_QUALIFIERS = "requireFieldQualifiers"
    public static final String REQUIRE_FULL_KEYWORDS = "requireFullKeywords"
    public static final String REQUIRE_RETURN_VALUES = "requireReturnValues"
    public static final String MULTI_COMPILE = "multiCompile"
    public static final String LISTING = "listing"
    public static final String XCODE = "xcode"
    public static final String KEEP_XREF = "keepXref"
    public static final String XREF_DIR = "xrefDir"
    public static final String XML_XREF = "xmlXref"
    public static final String STRING_XREF = "stringXref"
    public static final String APPEND_STRING_XREF = "appendStringXref"
    public static final String STREAM_IO = "streamIO"
    public static final String LANGUAGES = "languages"
    public static final String TEXT_SEG_GROWTH = "textGrowth"
    public static final String DEBUG_LISTING = "debugListing"
    public static final String DEBUG_LISTING_DIR = "debugListingDir"
    public static final String PREPROCESS = "preprocess"
    public static final String PREPROCESS_DIR = "preprocessDir"
    public static final String V6_FRAME = "v6Frame"
    public static final String USE_REV_VIDEO = "useRevVideo"
    public static final String USE_UNDERLINE = "useUnderline"
    public static final String MIN_SIZE = "minSize"
    public static final String OUTPUT_TYPE = "outputType"

    /**
     * PCT attribute names used as the values of PCT_DBCONNECTION_OPTIONS.
     */
    public static final String DB_NAME = "dbName"
    /**
     * Same text as PARAM_FILE, so the AVM table and the database table both map to paramFile from
     * separate source keys.
     */
    public static final String PARAM_FILE_DB = "paramFile"
    public static final String DB_PORT = "dbPort"
    public static final String HOST_NAME = "hostName"
    public static final String USER_NAME = "userName"
    public static final String PASSWORD = "password"
    public static final String REF_ID = "refId"
    public static final String ID = "id"

    static {

        // Local HashMaps are filled first and then wrapped, because each final field can be
        // assigned only once in this block; HashMap gives no defined iteration order for the
        // tables.
        Map avmOptionsMap = new HashMap()
        avmOptionsMap.put(ABLConfigAttributes.TMP_DIR, TEMP_DIR)
        // The config name for TTY and the PCT name graphicalMode differ here, so callers must go
        // through the table rather than reuse the config key.
        avmOptionsMap.put(ABLConfigAttributes.TTY_ENABLED, GRAPHICAL_MODE)
        avmOptionsMap.put(ABLConfigAttributes.XCODE_SESSION_KEY, X_CODE_SESSION_KEY)
        avmOptionsMap.put(ABLConfigAttributes.PARAMETER_FILE, PARAM_FILE)
        avmOptionsMap.put(ABLConfigAttributes.ASSEMBLIES_DIR, ASSEMBLIES)
        // Only a read-only view is stored, and the backing HashMap is a local that is not kept, so
        // nothing can change the table afterwards.
        AVM_OPTIONS_MAP = Collections.unmodifiableMap(avmOptionsMap)

        Map compileOptionsMap = new HashMap()
        compileOptionsMap.put(ABLConfigAttributes.STRICT_OPTIONS_REQUIRE_FULL_NAMES, REQUIRE_FULL_NAMES)
        compileOptionsMap.put(ABLConfigAttributes.STRICT_OPTIONS_REQUIRE_FIELD_QUALIFIERS, REQUIRE_FIELD_QUALIFIERS)
        compileOptionsMap.put(ABLConfigAttributes.STRICT_OPTIONS_REQUIRE_FULL_KEYWORDS, REQUIRE_FULL_KEYWORDS)
        compileOptionsMap.put(ABLConfigAttributes.STRICT_OPTIONS_REQUIRE_RETURN_VALUES, REQUIRE_RETURN_VALUES)
        compileOptionsMap.put(ABLConfigAttributes.MULTI_COMPILE_ENABLED, MULTI_COMPILE)
        compileOptionsMap.put(ABLConfigAttributes.LISTING_ENABLED, LISTING)
        compileOptionsMap.put(ABLConfigAttributes.XCODE_KEY, XCODE)
        compileOptionsMap.put(ABLConfigAttributes.XREF_ENABLED, KEEP_XREF)
        compileOptionsMap.put(ABLConfigAttributes.XREF_DIR, XREF_DIR)
        compileOptionsMap.put(ABLConfigAttributes.XREF_XML_ENABLED, XML_XREF)
        compileOptionsMap.put(ABLConfigAttributes.XREF_STRING_ENABLED, STRING_XREF)
        compileOptionsMap.put(ABLConfigAttributes.XREF_STRING_APPEND, APPEND_STRING_XREF)
        compileOptionsMap.put(ABLConfigAttributes.STREAM_IO_ENABLED, STREAM_IO)
        compileOptionsMap.put(ABLConfigAttributes.LANGUAGES_LIST, LANGUAGES)
        compileOptionsMap.put(ABLConfigAttributes.LANGUAGES_TEXT_SEG_GROW, TEXT_SEG_GROWTH)
        compileOptionsMap.put(ABLConfigAttributes.DEBUG_LIST_ENABLED, DEBUG_LISTING)
        compileOptionsMap.put(ABLConfigAttributes.DEBUG_LIST_DIR, DEBUG_LISTING_DIR)
        compileOptionsMap.put(ABLConfigAttributes.PREPROCESS_ENABLED, PREPROCESS)
        compileOptionsMap.put(ABLConfigAttributes.PREPROCESS_DIR, PREPROCESS_DIR)
        compileOptionsMap.put(ABLConfigAttributes.V6_FRAME_ENABLED, V6_FRAME)
        compileOptionsMap.put(ABLConfigAttributes.V6_FRAME_USE_REV_VIDEO, USE_REV_VIDEO)
        compileOptionsMap.put(ABLConfigAttributes.V6_FRAME_USE_UNDERLINE, USE_UNDERLINE)
        compileOptionsMap.put(ABLConfigAttributes.MIN_SIZE_ENABLED, MIN_SIZE)
        compileOptionsMap.put(ABLConfigAttributes.OUTPUT_TYPE, OUTPUT_TYPE)
        PCT_COMPILE_OPTIONS = Collections.unmodifiableMap(compileOptionsMap)

        Map dbConOptionsMap = new HashMap()
        dbConOptionsMap.put(ABLConfigAttributes.DB_NAME, DB_NAME)
        dbConOptionsMap.put(ABLConfigAttributes.PARAMETER_FILE_DB, PARAM_FILE_DB)
        dbConOptionsMap.put(ABLConfigAttributes.PORT, DB_PORT)
        dbConOptionsMap.put(ABLConfigAttributes.HOST, HOST_NAME)
        dbConOptionsMap.put(ABLConfigAttributes.USERNAME, USER_NAME)
        dbConOptionsMap.put(ABLConfigAttributes.PASSWORD, PASSWORD)
        dbConOptionsMap.put(ABLConfigAttributes.REFERENCE_ID, REF_ID)
        dbConOptionsMap.put(ABLConfigAttributes.ID, ID)
        // Each table holds one entry per distinct key, so if two ABLConfigAttributes constants
        // shared a value, the later put would replace the earlier one.
        PCT_DBCONNECTION_OPTIONS = Collections.unmodifiableMap(dbConOptionsMap)
    }

}
