/*
 * Loads a project's ABL build settings once and then serves them to callers through getters. init
 * reads a Groovy config file, offering environment variables, system properties and propath
 * variables for substitution. It then fixes the output directory and hands the AVM and compile
 * sections to their own configuration objects. Next it resolves the propath file using values
 * those steps produced. Dependency-derived propath entries are fetched lazily on first request and
 * cached, and getters that derive paths from buildDir give meaningful results only after init has
 * run.
 */
package com.galletro.gradle.abl.build

import com.galletro.gradle.abl.plugins.ABLExtension
import com.galletro.gradle.abl.propath.PropathResolver
import com.galletro.gradle.abl.propath.PropathVariables
import com.galletro.gradle.abl.propath.SourcePathEntry
import com.galletro.gradle.common.ConfigUtil

import java.nio.file.Paths

import org.gradle.api.Project

class ABLProjectBuildConfigurations {

    /**
     * Shared instance used to look up config key names such as the AVM, compile, build-dir and
     * file-override keys.
     */
    private static final ABLConfigAttributes ENV_ATT = new ABLConfigAttributes()

    private final static String DEFAULT_CONFIG_FILE = "build.config"
    private final static String DEFAULT_PROPATH_FILE = ".propath"
    private final static String DEFAULT_BUILD_DIR = "build-output"
    private final static String RCODE_LC = "rcode"
    private final static String TEMP_LC = "temp"

    private String buildDir
    private ABLAvmConfigurations avmConfigurations
    private ABLCompileConfigurations compileConfigurations
    private ABLDependencyConfigurationsHandler dependencyConfigurationsHandler
    /**
     * Stays null until getCompilePropath first runs, then holds the cached dependency propath.
     */
    private List<String> propathFromDependencies
    /**
     * Starts empty, so the getters return an empty list rather than null before init resolves the
     * propath file.
     */
    private List<String> propathFromPropathFile = new ArrayList<String>()
    private List<SourcePathEntry> sourcePaths = new ArrayList<SourcePathEntry>()

    private Project project

    ABLProjectBuildConfigurations(Project project) {
        this.project = project
        this.avmConfigurations = new ABLAvmConfigurations(project)
        this.compileConfigurations = new ABLCompileConfigurations(project)
        this.dependencyConfigurationsHandler = new ABLDependencyConfigurationsHandler(project)
    }

    void init() {
        ABLExtension ext = project.getExtensions().getByName(ABLExtension.NAME)
        PropathVariables propathVariables = new PropathVariables(ext.dlcHome, projectDir)

        // Later putAll calls win on equal keys, so propath variables override system properties,
        // which in turn override environment variables during config substitution.
        Map vars = [:]
        vars.putAll(System.getenv())
        vars.putAll(System.getProperties())
        vars.putAll(propathVariables)

        String configFilePath = getConfigFilePath()
        ConfigObject configObject = ConfigUtil.readConfigFile(configFilePath, vars)
        // This must run before the compile and propath steps, because both of them read buildDir.
        setBuildDir(configObject)
        ConfigObject avmConfigObject = configObject."${ENV_ATT.AVM}"
        avmConfigurations.init(avmConfigObject)
        ConfigObject compileConfigObject = configObject."${ENV_ATT.COMPILE}"
        compileConfigurations.init(compileConfigObject, buildDir)
        // evaluatePropaths needs the AVM work directory set by avmConfigurations.init and the
        // rcode directory under buildDir, so it must come after both of those steps.
        evaluatePropaths(propathVariables)

        dependencyConfigurationsHandler.init()
    }

    private String getConfigFilePath() {
        // project.file resolves a relative name against the project directory, so with no override
        // the result is <projectDir>/build.config.
        String confFile = ConfigUtil.getDefaultValue(project, ENV_ATT.CONFIG_FILE)
        if (confFile == null) {
            confFile = DEFAULT_CONFIG_FILE
        }
        return project.file(confFile).path
    }

    /**
     * Uses the configured build directory when ConfigUtil accepts it, and otherwise build-output
     * under the project directory. For example, with no setting and project dir /work/app,
     * buildDir becomes /work/app/build-output. The return value is null in the configured case and
     * the path in the default case.
     */
    private String setBuildDir(ConfigObject configObject) {
        String buildDir = configObject."${ENV_ATT.BUILD_DIR}"
        if(ConfigUtil.isValidConfigValue(buildDir)) {
            this.buildDir = project.file(buildDir).path
            return null
        }
        return this.buildDir = project.file(DEFAULT_BUILD_DIR).path
    }

    private void evaluatePropaths(PropathVariables propathVariables) {
        // A fresh copy carries only DLC and ROOT, so WORK and RCODE are set just for propath
        // resolution and the instance used for config substitution stays unchanged.
        PropathVariables localPropathVariables = new PropathVariables(propathVariables.DLC, propathVariables.ROOT)
        localPropathVariables.setWork(avmConfigurations.wrkDir)
        localPropathVariables.setRcode(getRcodeDir())

        String propathFilePath = getPropathFilePath()
        PropathResolver propathResolver = new PropathResolver(propathFilePath, localPropathVariables)
        setPropathPaths(propathResolver)
        setSourcePaths(propathResolver)
    }

    private String getPropathFilePath() {
        String confFile = ConfigUtil.getDefaultValue(project, ENV_ATT.PROPATH_FILE)
        if (confFile == null) {
            confFile = DEFAULT_PROPATH_FILE
        }
        return project.file(confFile).path
    }

    private setPropathPaths(PropathResolver propathResolver) {
        return propathFromPropathFile = propathResolver.getPropathPaths()
    }

    private setSourcePaths(PropathResolver propathResolver) {
        return sourcePaths = propathResolver.getSourcePaths()
    }

    private String getProjectDir() {
        return project.projectDir.path
    }

    String getBuildDir() {
        return buildDir
    }

    /**
     * With buildDir /work/app/build-output this yields /work/app/build-output/rcode, so buildDir
     * must already have been set by init.
     */
    String getRcodeDir() {
        return Paths.get(buildDir, RCODE_LC).toString()
    }

    String getTempDir() {
        return Paths.get(buildDir,TEMP_LC).toString()
    }

    ABLAvmConfigurations getAvmConfigurations() {
        return avmConfigurations
    }

    ABLCompileConfigurations getCompileConfigurations() {
        return compileConfigurations
    }

    List<String> getPropathFromPropathFile() {
        return propathFromPropathFile
    }

    /**
     * Asks the dependency handler on the first call only and caches the list, so later calls
     * return that same list.
     */
    List<String> getCompilePropath() {
        if (propathFromDependencies == null) {
            propathFromDependencies = dependencyConfigurationsHandler.getCompilePropath()
        }
        return propathFromDependencies
    }

    List<SourcePathEntry> getSourcePaths() {
        return sourcePaths
    }
}
