/*
 * Reads the compile section of a parsed build config and serves two results. The first is a
 * comma-separated extension string, which getIncludePattern turns into source-set glob patterns.
 * The second is a compileOptions ConfigObject whose xref, debug listing and preprocess directories
 * are always replaced by paths under the build directory. getCompileOptions returns null until
 * init has run. getIncludePattern works without init, using the default extension list.
 */
package com.galletro.gradle.abl.build

import com.galletro.gradle.abl.config.CompileOptions
import com.galletro.gradle.common.ConfigUtil
import groovy.util.ConfigObject
import org.gradle.api.Project
import org.gradle.api.logging.LogLevel

import java.nio.file.Paths

public class ABLCompileConfigurations {
    
    /**
     * Held only to reach the static key names inside dynamic lookups on the config object.
     */
    private static final ABLConfigAttributes ENV_ATT = new ABLConfigAttributes()
    
    private Project project
    
    /** list of acceptable str for sourcesets files */
    private String compileFileExtensions = "p,w,cls,pgen,html,htm"
    
    private ConfigObject compileOptions /** Object holding compile options  */

    public ABLCompileConfigurations(Project project) {
        this.project = project
    }
    
    /**
    * Initializing ABLCompileConfigurations object.
    * @param compile ConfigObject 
    * @param buildDir buildDir path
    */    
    public void init(ConfigObject compile, String buildDir) {
        // setCompileOptions must run on the same compile object, since it both reads the options
        // and writes the forced directory defaults into them.
        this.setCompilableFileExtensions(compile)
        this.setCompileOptions(compile, buildDir)
    }
    
    private void setCompilableFileExtensions(ConfigObject compile) {
        String compilableFileExtensions = compile."${ENV_ATT.COMPILABLE_FILE_EXTENSIONS}"
        if(ConfigUtil.isValidConfigValue(compilableFileExtensions)) {
            compileFileExtensions = compilableFileExtensions
        }
    }
    
    /**
    *
    ** setting compile OPTION gathered from config file
    * @param compileObject ConfigObject 
    * @param buildDir buildDir path
    */
    private void setCompileOptions(ConfigObject compileObject, String buildDir) {
        compileOptions = compileObject."${ENV_ATT.COMPILE_OPTIONS}"
        // setDefaultValues reads and writes compileOptions, so it must run after the assignment
        // above. If compileOptions were null here, the calls that follow would throw.
        setDefaultValues(buildDir)
    }
    
    /** Forces the default output directories under buildDir, warning when the config file sets them. */
    private setDefaultValues(String buildDir){
        // Paths.get joins the parts with the platform separator. For example, buildDir "/p/build"
        // and a name "n" give "/p/build/n".
        String xref = Paths.get(buildDir,CompileOptions.XREF_DIR).toString()
        String debugList = Paths.get(buildDir,CompileOptions.DEBUG_LIST_DIR).toString()
        String preprocess = Paths.get(buildDir,CompileOptions.PREPROCESS_DIR).toString()
        // A configured value only triggers this warning. It is overwritten by the puts below in
        // every case.
        if(ConfigUtil.isValidConfigValue(compileOptions.get(ABLConfigAttributes.XREF_DIR)) ){
            project.logger.log(LogLevel.WARN, "[WARNING] Attempt to modify property '${ABLConfigAttributes.XREF_DIR}' in the config file will be ignored."
            +" Default value i.e. '${xref}' will be used" )
        }
        if(ConfigUtil.isValidConfigValue(compileOptions.get(ABLConfigAttributes.DEBUG_LIST_DIR))){
            project.logger.log(LogLevel.WARN, "[WARNING] Attempt to modify property '${ABLConfigAttributes.DEBUG_LIST_DIR}' in the config file will be ignored."
            +" Default value i.e. '${debugList}' will be used" )
        }
        if(ConfigUtil.isValidConfigValue(compileOptions.get(ABLConfigAttributes.PREPROCESS_DIR))){
            project.logger.log(LogLevel.WARN, "[WARNING] Attempt to modify property '${ABLConfigAttributes.PREPROCESS_DIR}' in the config file will be ignored."
            +" Default value i.e. '${preprocess}' will be used" )
        }
        // These puts are unconditional, so any config-file value for the three directory keys is
        // always replaced by the build-dir path.
        compileOptions.put(ABLConfigAttributes.XREF_DIR, xref)
        compileOptions.put(ABLConfigAttributes.DEBUG_LIST_DIR,debugList)
        compileOptions.put(ABLConfigAttributes.PREPROCESS_DIR,preprocess)        
        
    }

    public ConfigObject getCompileOptions() {
        return compileOptions
    }

    /**
    * Builds include patterns for source sets to look for while performing compilation
    */ 
    public List<String> getIncludePattern() {
        // The field starts non-null and is reassigned only with a value that passed the validity
        // check.
        if(compileFileExtensions == null) {
            return null
        }
        List<String> includePatterns = new ArrayList<String>()
        String[] extensions = this.compileFileExtensions.split(",")
        for(def ext in extensions) {
            includePatterns.add("**/*." + ext)
        }
        return includePatterns
    }

}
