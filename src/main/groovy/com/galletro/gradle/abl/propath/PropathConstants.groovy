package com.galletro.gradle.abl.propath

/**
 * Constants used for reading and resolving the .propath
 */
interface PropathConstants {

    /**
     * libraries base
     */
    public static final String LIBRARIES_BASE = "com.openedge.pdt.text"

    /**
     * GUI libraries
     */
    public static final String GUI_LIBRARIES = LIBRARIES_BASE + ".GUI_LIBRARIES"

    /**
     * TTY libraries
     */
    public static final String TTY_LIBRARIES = LIBRARIES_BASE + ".TTY_LIBRARIES"

    /**
     * Web libraries
     */
    public static final String WEB_LIBRARIES = LIBRARIES_BASE + ".WEB_LIBRARIES"

    /**
     * DLC Paths
     */
    public static final String DLC_PATHS = LIBRARIES_BASE + ".DLC_PATHS"

    /**
     * Dynamics Libraries 
     */
    public static final String DYNAMICS_LIBRARIES = LIBRARIES_BASE + ".DYNAMICS_LIBRARIES"

    /**
     * Platform: Linux
     */
    public static final String PLATFORM_LINUX = "Linux"

    /**
     * Platform: Windows
     */
    public static final String PLATFORM_WINDOWS = "Windows"

    /**
     * GUI libraries name
     */
    public static final String GUI_LIBRARIES_NAME = "Standard GUI Libraries"

    /**
     * TTY libraries name
     */
    public static final String TTY_LIBRARIES_NAME = "Standard TTY Libraries"

    /**
     * Web libraries name
     */
    public static final String WEB_LIBRARIES_NAME = "Standard Web Libraries"
    
    /**
     * DLC paths name
     */
    public static final String DLC_PATHS_NAME = "Standard DLC Paths"

    /**
     * Progress Dynamics Libraries name
     */
    public static final String DYNAMICS_PATHS_NAME = "Standard Progress Dynamics Libraries"

    /**
     * Propath entry kinds that resolve to a propath path
     */
    public static final String[] PROPATH_ENTRY_KINDS = [CONTAINER, SOURCE_DIRECTORY, VARIABLE_DEFINITION, PROCEDURE_LIBRARY, BUILD_DIRECTORY, PROPATH_DIRECTORY, PROJECT_REFERENCE, FOLDER_REFERENCE, FILE_REFERENCE, INI_REFERENCE]

    /**
     * Container
     */
    public static final String CONTAINER = "con"

    /**
     * IncludeTooling
     */
    public static final String INCLUDE_TOOLING = "includeTooling"

    /**
     * Source directory
     */
    public static final String SOURCE_DIRECTORY = "src"

    /**
     * Variable definition
     */
    public static final String VARIABLE_DEFINITION = "var"

    /**
     * Procedure library
     */
    public static final String PROCEDURE_LIBRARY = "lib"

    /**
     * Build directory
     */
    public static final String BUILD_DIRECTORY= "output"

    /**
     * Propath directory
     */
    public static final String PROPATH_DIRECTORY = "dir"

    /**
     * Project reference
     */
    public static final String PROJECT_REFERENCE = "proj"

    /**
     * Resource reference
     */
    public static final String RESOURCE_REFERENCE = "res"

    /**
     * Ini reference
     */
    public static final String INI_REFERENCE = "ini"

	/**
	 * Folder reference
	 */
	public static final String FOLDER_REFERENCE = "folder"

	/**
	 * File reference
	 */
	public static final String FILE_REFERENCE = "file"

    /**
     * GUI Environment
     */
    public static final String GUI_ENVIRONMENT = "gui"

    /**
     * TTY Environment
     */
    public static final String TTY_ENVIRONMENT = "tty"

    /**
     * Web environment
     */
    public static final String WEB_ENVIRONMENT = "web"

    /**
     * All environments
     */
    public static final String ALL_ENVIRONMENTS = "all"

    /**
     * For all platforms
     */
    public static final String ALL_PLATFORMS = "All"

    /**
     * Root variable in propath
     */
    public static final String ROOT_VARIABLE = "@{ROOT}"

	/**
	 * Working directory variable in propath
	 */
	public static final String WORKING_DIRECTORY_VARIABLE = "@{WORK}"

    /**
     * .Propath file name
     */
    public static final String PROPATH_NAME = ".propath"
}
