/*
 * The 'abl' extension gives build scripts their settings and forwards most of them to three helper
 * objects, each created once per project: a DLC property holding the installation home and
 * version, an AVM configuration holding the PROPATH, working directory, runtime options and
 * database connections, and the compile options. Only the r-code directory is kept here. It starts
 * as a closure and is resolved through project.file on each read, so by default it follows the
 * project's build directory even if that directory changes after the extension is made. Compile
 * options get their defaults at construction, and later configuration closures override them.
 */
package com.galletro.gradle.abl.plugins

import com.galletro.gradle.abl.config.AvmConfiguration
import com.galletro.gradle.abl.config.AvmOptions
import com.galletro.gradle.abl.config.CompileOptions
import com.galletro.gradle.abl.config.DbConnectionOptions
import com.galletro.gradle.abl.proversion.DLCProperty

import java.nio.file.Paths

import org.gradle.api.Project
import org.gradle.api.file.FileCollection

/**
 * The extension point for the plugin
 *
 */
class ABLExtension {

    /**
     * The extension of this plugin is named 'abl'
     */
    private static final String NAME = 'abl'

    /**
     * Default R-code sub-directory
     */
    private static final String RCODE = 'rcode'

    /**
     * Define abl.rcodeDir as a closure so we can lazy evaluate.
     */
    private rcodeDir = {
        Paths.get(project.buildDir.path,RCODE).toString()
    }

    /**
     * The Progress DLC property of this project
     */
    private final DLCProperty dlcProperty

    /**
     * The AVM configuration of this project
     */
    private final AvmConfiguration avmConfiguration

    /**
     * The compile options
     */
    private final CompileOptions compileOptions

    /**
     * The project
     */
    protected Project project

    /**
     * C'tor
     * @param project The project
     */
    ABLExtension(final Project project) {
        this.project = project
        this.dlcProperty = new DLCProperty(project)
        this.avmConfiguration = new AvmConfiguration(project)
        this.compileOptions = new CompileOptions(project)
        // Defaults are applied here, before any build script closure runs, so values set later
        // through compileOptions { } win over them.
        this.compileOptions.setDefaultValues()

    }

    /**
     * The location of the r-code directory
     * @return  The r-code directory
     */
    String getRcodeDir() {
        // project.file evaluates a closure before resolving it. With the default closure and a
        // build directory of /p/build, this returns /p/build/rcode. A relative string set through
        // setRcodeDir is resolved against the project directory.
        return project.file(this.rcodeDir).path
    }

    /**
     * Sets the dlc home location of this project
     * @param dlcHome   The DLC home path
     */
    void setDlcHome(final String dlcHome) {
        // The value is stored in the shared DLC property, so getDlcHome and getDlcProperty see the
        // same home.
        this.dlcProperty.setDlcHome(dlcHome)
    }

    /**
     * The dlc home location of this project
     * @return  The DLC home location
     */
    String getDlcHome() {
        return this.dlcProperty.getDlcHome()
    }

    /**
     * The dlc property of this project
     * @return  The dlc property
     */
    DLCProperty getDlcProperty() {
        return this.dlcProperty
    }

    /**
     * The PROGRESS version to use with for this project
     * @return  The PROGRESS version
     */
    String getOpenedgeVersion() {
        return this.dlcProperty.getOpenedgeVersion()
    }

    /**
     * Sets the PROGRESS version to use for this project
     * @param openedgeVersion   The PROGRESS version
     * @return  The found PROGRESS version
     */
    String setOpenedgeVersion(final def openedgeVersion) {
        // Returns whatever version the DLC property reports as found for the given value, not
        // necessarily the argument unchanged.
        return this.dlcProperty.setOpenedgeVersion(openedgeVersion)
    }

    /**
     * Set the PROPATH of this project
     * @param propath  The PROPATH of this project
     */
    void setPropath(FileCollection propath) {
        // Replaces the PROPATH. The propath overloads below append to it instead.
        this.avmConfiguration.setPropath(propath)
    }

    /**
     * Appends the given files to the PROPATH of the project
     * @param propath   The files to add to the propath
     */
    void propath(String... propath) {
        this.avmConfiguration.propath(propath)
    }

    /**
     * Appends the given files to the PROPATH of the project
     * @param propath   The files to add to the propath
     */
    void propath(FileCollection propath) {
        this.avmConfiguration.propath(propath)
    }

    /**
     * Returns the PROPATH of this project
     * @return  The PROPATH of this project
     */
    Iterable<File> getPropath() {
        // Reads back the combined PROPATH from the AVM configuration, including entries appended
        // by both propath overloads.
        return this.avmConfiguration.getPropath()
    }

    /**
     * Set the working directory of the session
     * @param wrkDir    The working directory of this session
     */
    void setWrkDir(final String wrkDir) {
        this.avmConfiguration.setWrkDir(wrkDir)
    }

    /**
     * Return the working directory of the session
     * @return  The working directory of this session
     */
    String getWrkDir() {
        return this.avmConfiguration.getWrkDir()
    }

    /**
     * Sets AVM options
     * @param closure   The avm options as closure
     */
    void avmOptions(final Closure closure) {
        // The closure is handed to the AVM configuration, and the resulting options are then
        // readable through getAvmOptions.
        this.avmConfiguration.avmOptions(closure)
    }

    /**
     * Returns the AVM options of this configuration
     * @return  The AVM options
     */
    AvmOptions getAvmOptions() {
        return this.avmConfiguration.getAvmOptions()
    }

    /**
     * Returns the AVMConfiguration of this project
     * @return  The AVMConfiguration of this project
     */
    AvmConfiguration getAvmConfiguration() {
        return this.avmConfiguration
    }

    /**
     * Sets the compile options of the project
     * @param compileOptions    The compile options as a closure
     */
    void compileOptions(final Closure compileOptions) {
        // project.configure runs the closure against this extension's single CompileOptions
        // instance. Repeated calls build on earlier settings, and getCompileOptions returns the
        // same object.
        project.configure(this.compileOptions, compileOptions)
    }

    /**
     * Returns the compile options of this project
     * @return  The compile options of this project
     */
    CompileOptions getCompileOptions() {
        return this.compileOptions
    }

    /**
     * Add a database connection
     * @param closure   The db connection as closure
     */
    void dbConnection(final Closure closure) {
        // Each call passes one connection closure to the AVM configuration, so the connections
        // accumulate in the list returned by getDbConnections.
        this.avmConfiguration.dbConnection(closure)
    }

    /**
     * Adds database connections by reference ids
     * @param refIds    The reference ids
     */
    void dbConnectionReferenceId(final String... refIds) {
        // Connections named by reference id are stored alongside those added through dbConnection
        // closures.
        this.avmConfiguration.dbConnectionReferenceId(refIds)
    }

    /**
     * Returns the db connection of this avm configuration
     * @return  The db connections
     */
    List<DbConnectionOptions> getDbConnections() {
        return this.avmConfiguration.getDbConnections()
    }

    /**
     * Returns the name of the extension
     * @return  The name of the extension
     */
    static String getNAME() {
        // It is static, so the extension name can be read without an instance.
        return NAME
    }

    /**
     * Sets the r-code directory
     * @param rcodeDir  The path to the r-code directory
     */
    void setRcodeDir(final def rcodeDir) {
        // Any value project.file accepts will do here. Setting it replaces the default closure, so
        // the r-code directory then stops following later build directory changes.
        this.rcodeDir = rcodeDir
    }
}
