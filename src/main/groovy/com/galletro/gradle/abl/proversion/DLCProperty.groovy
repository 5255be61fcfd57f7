/*
 * Wraps a project's DLC install path and OpenEdge version as read-only values that are checked
 * only when first needed. The DLC path is read from configuration at construction, but it is
 * validated and the PCT and PASOE package dependencies are registered on the first getDlcHome
 * call. The isDependencyResolved flag guards that step and is shared with addPctDependencies and
 * resetPctDependencies. The version is computed once, on first request, by running the
 * ProgressVersion ant task against the validated path and joining the four parts it sets. Both
 * setters only log a warning.
 */
package com.galletro.gradle.abl.proversion

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.common.ConfigUtil
import com.galletro.gradle.common.SSoTUtil
import org.gradle.api.Project
import org.gradle.api.logging.LogLevel

/**
 * Groovy class to encapsulate the DLC property as an Object.
 */
class DLCProperty {

    /**
     * Path to DLC
     */
    private String dlcHome

    /**
     * OpenEdge Version
     */
    private String openedgeVersion

    /**
     * Gradle Project Object
     */
    private Project project

    /**
     * DLCDependenciesHandler instance created as inner instance
     */
    private DLCDependenciesHandler handler

    /**
     * dependencies for PCT resolved
     */
    boolean isDependencyResolved

    /**
     * Initialize the DLC property given the project
     *
     * @param project Gradle Object Reference
     */
    DLCProperty(Project project) {
        this.project = project
        // The value may be null or blank here; that is rejected only later, in validateDlcHome.
        this.dlcHome = ConfigUtil.getDefaultValue(project, ABLConfigAttributes.DLC)
        // The handler gets the raw path as read now; reassigning the field later does not change
        // the string the handler already holds.
        this.handler = new DLCDependenciesHandler(project, this.dlcHome)
    }

    /**
     * Validate if the DLC path entered is existing path in local environment
     */
    private void validateDlcHome(){
        if(dlcHome == null || dlcHome.isBlank()) {
            throw new Exception("DLC path is not provided. Please provide 'DLC' as Gradle property, system property or environment variable")
        }

        // project.file resolves a relative path against the project directory, so the resolved
        // form is stored back afterwards.
        File dlcHomeFile = project.file(dlcHome)
        if (!dlcHomeFile.exists()) {
            throw new Exception("DLC path '${dlcHome}' does not exist. Please provide a correct DLC path")
        }
        dlcHome = dlcHomeFile.path
        SSoTUtil.validateDLCForSSot(dlcHome, "com.galletro.gradle.abl.proversion.DLCProperty", project.logger)
    }

    /**
     * Get the currently configured DLC path
     *
     * @return value of dlcHome
     */
    String getDlcHome() {
        // The flag is set only after every step succeeds, so a failed validation leaves it false
        // and the next call tries again.
        if(!isDependencyResolved) {
            validateDlcHome()
            handler.addPctDependencies()
            handler.addPASOEPackageDependencies()
            isDependencyResolved = true
        }
        return dlcHome
    }

    /**
     * Adds pct dependencies using pctMavenVersion configured
     */
    void addPctDependencies() {
        if(!isDependencyResolved) {
            String pctVersion = handler.getPctVersionPropertyValue()

            // A configured PCT version loads PCT from Maven and sets the flag without validating
            // DLC. Later getDlcHome calls then return the configured path unchecked and skip the
            // PASOE dependencies.
            if (pctVersion != null && !pctVersion.isEmpty()) {
                handler.addPctDependenciesFromMaven(pctVersion)
                isDependencyResolved = true
            } else {
                // With no PCT version configured, this falls back to full DLC validation plus PCT
                // and PASOE registration from DLC.
                getDlcHome()
            }
        }
    }

    /**
     * Reset PCT dependencies
     */
    void resetPctDependencies(){
        // Before anything is resolved, a reset simply performs the first add; afterwards the
        // handler does the reset.
        if(!isDependencyResolved) {
            addPctDependencies()
        } else {
            handler.resetPctDependencies()
        }
    }

    /**
     * Here Warn when an attempt to modify 'dlcHome' is made once it's set
     *
     * @param dlcHome Path to DLC
     */
    void setDlcHome(String dlcHome) {
        // The argument is ignored, so dlcHome keeps the configured or resolved value.
        project.logger.log(LogLevel.WARN,
            "[WARNING] Attempt to modify read-only property 'dlcHome' will be ignored")
    }

    /**
     * Get the OpenEdge version
     *
     * @return value of openedgeVersion
     */
    String getOpenedgeVersion() {
        // The null check caches the result, so the ant task runs only until one evaluation
        // succeeds.
        if(openedgeVersion == null)
            evaluateOpenedgeVersion()
        return openedgeVersion
    }

    /**
     * Here Warn when an attempt to modify 'openedgeVersion' is made once it's set
     *
     * @param openedgeVersion OpenEdge Product Version
     */
    void setOpenedgeVersion(def openedgeVersion) {
        project.logger.log(LogLevel.WARN,
            "[WARNING] Attempt to modify read-only property 'openedgeVersion' will be ignored")
    }

    /**
     * Extract the openedge product version of the given DLC using ant.
     */
    private void evaluateOpenedgeVersion(){
        // Going through the getter ensures the path is validated and dependencies are registered
        // before ant runs.
        String dlcHome = getDlcHome()

        def task = project.ant.ProgressVersion(dlcHome: dlcHome, majorVersion: 'major', minorVersion: 'minor', revision: 'revision', patchLevel: 'patch')

        task.execute()

        // The task reports its results as ant project properties named by the attributes passed
        // above.
        String major = project.ant.project.getProperty('major')
        String minor = project.ant.project.getProperty('minor')
        String revision = project.ant.project.getProperty('revision')
        String patch = project.ant.project.getProperty('patch')
        this.openedgeVersion = formatedOpenedgeVersion(major, minor, revision, patch)
    }

    /**
     * Format openedge version according given version components.
     *
     * @param majorVersion Major Version
     * @param minorVersion Minor Version
     * @param revisionVersion Revision Version
     * @param patchVersion Patch level Version
     * @return Complete version string
     */
    private String formatedOpenedgeVersion(String majorVersion, String minorVersion, String revisionVersion, String patchVersion) {
        // A null or non-numeric major value makes Integer.valueOf throw NumberFormatException.
        int major = Integer.valueOf(majorVersion)
        if(major >= 11) {
            def patch = (patchVersion == null || patchVersion.isEmpty()) ? '0' : patchVersion
            return majorVersion + "." + minorVersion + "." + revisionVersion + "." + patch
        }
        return majorVersion + "." + minorVersion + revisionVersion + patchVersion
    }

}
