/*
 * Runs the PCTCompile Ant task over the ABL source trees and then rewrites the JSON compile report
 * that PCT leaves in the xref directory. getFinalArgs builds the attribute map in layers: the
 * extension's compileOptions, then the task's own CompileOptions on top, merged over the AVM
 * arguments from the base class and the trait, with the xcode session key and default listing and
 * preprocess directories filled in. compile() uses that map, creates the r-code directory and adds
 * propath, database connections with aliases and one fileset per existing source root as nested
 * Ant elements. In a finally block, when outputType is json, copyProjectJsonToTemp writes a
 * task-named report in the temporary directory and copies it back over the PCT result file. The
 * annotated getters give Gradle the inputs and output directories for up-to-date checks and
 * caching.
 */
package com.galletro.gradle.abl.tasks

import com.galletro.gradle.abl.build.PCTAttributesMap
import com.galletro.gradle.abl.config.CompileOptions
import groovy.json.JsonOutput
import groovy.json.JsonSlurper
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import javax.inject.Inject
import org.gradle.api.file.DirectoryTree
import org.gradle.api.file.FileCollection
import org.gradle.api.provider.Property
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Nested
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputDirectories
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.util.PatternSet
import org.gradle.internal.Factory
import org.gradle.util.internal.AntUtil

/**
 * Task used to compile ABL source code.
 * <p>
 * This class provides the  {org.gradle.api.tasks.TaskAction} for actual compilation task.
 * It extends {BaseABLSourceTask} and implements {BaseABLAVMTrait} to get common configurations and ABL AVM related configurations.
 * <p>
 * Configurations of this class can be passed through the extension and through the task's {CompileOptions}.
 * Options set in the task's {CompileOptions} override the ones of the extension's `compileOptions`.
 * The options which are not set in the task's {CompileOptions} are picked from the extension.
 * @see CompileOptions for all possible compile options supported by this task.
 */
@CacheableTask
class ABLCompile extends BaseABLSourceTask implements BaseABLAVMTrait{

    //ABLCompile Result json schema
    public final static String COMPILE_ABL_OUTPUT_JSON_SCHEMA = '{"errors":[],"warnings":[],"compiledFiles":0,"errorFiles":0}'
    /**
     * Keys of the older result layout; if either is present, copyProjectJsonToTemp reads errors
     * and warnings from them instead of from errors and warnings.
     */
    public final static String OLD_SCHEMA_ERROR_KEY = 'ttProjectErrors'
    public final static String OLD_SCHEMA_WARNING_KEY = 'ttProjectWarnings'

    /**
     * Used as a later element of Paths.get, so the leading slash is dropped and the file resolves
     * inside the xref directory, e.g. xref/project-result.json.
     */
    private final static String PROJECT_JSON_PATH = '/project-result.json'
    /**
     * Compared case-insensitively with the outputType argument, so JSON and json both trigger the
     * report rewrite.
     */
    private final static String OUTPUT_TYPE_JSON = 'json'

    /**
     * The directory containing r-code files produced during compilation.
     * <p>
     * default path is taken from the extension's
     * rcodeDir property
     * when user does not specified otherwise.
    */
    private Property<String> rcodeDir = project.getObjects().property(String)

    /**
     * A directory path which is used by this task to move the
     * temporary generated files.
     * <p>
     * For example this temporary directory, holds the updated compilation result JSON {@code <task name>-result.json}
     * which is updated by this task.
     */
    private String compileTemporaryDir

    /**
     * Local instance of {CompileOptions}
     */
    private CompileOptions compileOptions = new CompileOptions(project)

    /**
     * JsonSlurper instance, used for JSON manipulations
     */
    @Internal
    JsonSlurper jsonSlurper = new JsonSlurper()

    @Override
    @Inject
    protected Factory<PatternSet> getPatternSetFactory() {
        return super.getPatternSetFactory()
    }

    /**
     * Get the rcode directory as string path.
     * @return String - rcode directory path
     */
    @OutputDirectory
    String getRcodeDir() {
        // The task value wins; otherwise the extension's rcodeDir is read on each call, so a later
        // change to the extension is still picked up.
        rcodeDir.getOrElse(ext.rcodeDir)
    }

    /**
     * Set the rcode directory as string path to property {rcodeDir}.
     * Use this method to set the value of {@link #rcodeDir}.
     * @param rcodeDir - path of directory that contains r-code files
     */
    void setRcodeDir(String rcodeDir) {
        // Replaces any earlier value, including a provider set through the other overload.
        this.rcodeDir.set(rcodeDir)
    }

    /**
     * Set the rcode directory as string path to property {rcodeDir}.
     * @param rcodeDir - provider for path of directory that contains r-code files
     */
    void setRcodeDir(Provider<String> rcodeDir) {
        // Keeps the value lazy: the provider is resolved only when getRcodeDir is called.
        this.rcodeDir.set(rcodeDir)
    }
    /**
     * Set the compile temporary directory as string path. {@link #compileTemporaryDir}
     */
    void setCompileTemporaryDir(String dirPath) {
        this.compileTemporaryDir = dirPath
    }

    /**
     * Get the compile temporary directory as string path. To set use {@link #compileTemporaryDir}
     * @return directory string path
     */
    @OutputDirectory
    String getCompileTemporaryDir() {
        // A relative path is resolved against the project directory; with nothing set the default
        // is <buildDir>/temp.
        if(compileTemporaryDir != null){
            return project.file(compileTemporaryDir).path
        }
        return  Paths.get(project.buildDir.path, "temp").toString()
    }

    /**
     * Get the {CompileOptions}
     * @return compile Options
     */
    @Nested
    CompileOptions getCompileOptions() {
        return compileOptions
    }

    /**
     * Custom configuration method for compile option.
     * <p>
     * {CompileOptions} class can be configure with typical groovy
     * closure syntax combined with delegation.
     * @param compileOptions - configuration closure
     */
    void compileOptions(Closure compileOptions) {
        // The closure runs against this task's own options object, so values set in it take part
        // in the task-level layer that overrides the extension.
        project.configure(this.compileOptions, compileOptions)
    }

    /**
     * Get the effective directory File where to put r-code files.
     * It uses {@link #rcodeDir} to get specified directory path.
     * If the rcodeDir is relative path then it is interpreted relative to the project directory
     * @return directory File
     */
    @Internal
    File getRcodeDirFile() {
        // project.file turns a relative rcodeDir such as 'rcode' into <projectDir>/rcode; an
        // absolute path is kept as it is.
        project.file(getRcodeDir())
    }

    /**
     * Get the DirectoryProperties from extension as a list. This is to make them
     * uptodate check for extension level directory properties. 
     * <p>
     * Used for <b>optional</b> directory properties, which have their enabled flag set and do not have local override
     * but the directory property is set at extension level.
     * Eg. debugListDir is set at extensions property and debugList is enabled at CompileOptions but debugListDir
     * is not set for CompileOptions will be included.
     * @return list of extension level directories which are not specified by the task's {CompileOptions} 
     */
    @OutputDirectories
    def getDirPropertiesFromExtension() {
        // Collects directories configured only on the extension so Gradle also tracks them as
        // outputs of this task.
        ArrayList result = new ArrayList()

        // xrefDir is added whenever only the extension sets it, with no flag required.
        if(compileOptions.xrefDir == null && ext.compileOptions.xrefDir != null){
            //if task object does not contains xrefDir but extension has value
            result.add(ext.compileOptions.xrefDir)
        }

        // The flag only needs to be non-null at either level, so debugList.enabled = false still
        // counts as set here.
        if(compileOptions.debugListDir == null && ext.compileOptions.debugListDir != null &&
                (compileOptions.debugList.enabled != null || ext.compileOptions.debugList.enabled != null)){
            //if task object does not contains debugListing Dir but extension has value && debugList enabled flag is set
            result.add(ext.compileOptions.debugListDir)
        }

        if(compileOptions.preprocessDir == null && ext.compileOptions.preprocessDir != null &&
                (compileOptions.preprocess.enabled != null || ext.compileOptions.preprocess.enabled != null)){
            //if task object does not contains preprocessDir but extension has value && preprocess enabled flag is set
            result.add(ext.compileOptions.preprocessDir)
        }

        return result
    }

    /**
     * Get the compile options from extension for optional properties
     * <p>
     * This requires for UpToDate check, extension compile option should be considered in task's input properties.
     * @return compile option map from extension
     */
    @Input
    @Optional
    Map<String, Object> getCompileArgsFromExtension() {
        // The map from this call is the base layer that getFinalArgs overlays with the task's own
        // options.
        return ext.compileOptions.optionMap()
    }

    /**
     * Final effective parameters for ABL compilation.
     * @return map of compile parameters where key is parameter name mentioned in PCT
     */
    @Internal
    @Override
    Map<String, Object> getFinalArgs() {
        def args = [:]
        Map compileArgs = getCompileArgsFromExtension()
        // putAll after the extension map means a key set at both levels takes the task's value.
        compileArgs.putAll(this.compileOptions.optionMap())

        // Groovy's map plus makes a new map in which the trait's arguments win over the
        // superclass's on a shared key.
        Map avmArgs = (super.finalArgs + getBaseABLAVMTaskFinalArgs())

        //update xcode and xcodeKey
        updateXcodeKey(avmArgs, compileArgs)
        //update debug listing Dir and preProcessDir if not specified
        updateDefaultOfDirProperties(compileArgs)

        // AVM arguments go in first, so any compile argument with the same key replaces them.
        args.putAll(avmArgs)
        args.putAll(compileArgs)

        File rcodeDirFile = getRcodeDirFile()
        // Put last, so destDir always comes from the effective rcode directory whatever the option
        // maps hold.
        args.put('destDir' , rcodeDirFile.path)

        return args
    }

    /**
     * This methods add xcode key if it is specified in task specific compileOptions, otherwise from the
     * extension's compileOptions if specified there.
     * @see CompileOptions#xcodeKey for more details
     * @param avmArgs - mutable map of base AVM arguments
     * @param compileArgs - mutable map of compile argument which is going to be used by PCT task.
     */
    protected void updateXcodeKey(Map avmArgs , Map compileArgs){
        //for xcodeKey and xcode set it only if the property is specified at task or extension level
        if(compileOptions.xcodeKey != null && !compileOptions.xcodeKey.blank){
            // A non-blank task key wins; a blank or null one falls through to the extension's key.
            avmArgs.put(PCTAttributesMap.X_CODE_SESSION_KEY , compileOptions.xcodeKey)
        }else if(ext.compileOptions.xcodeKey != null && !ext.compileOptions.xcodeKey.blank){
            avmArgs.put(PCTAttributesMap.X_CODE_SESSION_KEY , ext.compileOptions.xcodeKey)
        }

        //if xcode-session key is set set xcode=true otherwise let PCT handles it default value
        if(avmArgs.containsKey(PCTAttributesMap.X_CODE_SESSION_KEY)){
            // Forces xcode to true whenever a session key was placed, replacing any xcode value
            // from the options.
            compileArgs.put(PCTAttributesMap.XCODE , true)
        }
    }

    /**
     * Updates directory properties if they are null and corresponding boolean property is set
     * For example debugListDir is not set and debugList is enabled
     * @param compileArgs - mutable map of compile argument which is going to be used by PCT task.
     */
    protected void updateDefaultOfDirProperties(Map compileArgs){
        //update debugListDir with default directory under build dir
        Boolean debugList = compileArgs.get(PCTAttributesMap.DEBUG_LISTING)
        // Groovy truth makes a null or false debugList skip this; e.g. debugList true with no
        // directory becomes <buildDir>/<DEBUG_LIST_DIR>.
        if(debugList && !compileArgs.containsKey(PCTAttributesMap.DEBUG_LISTING_DIR)){
        	compileArgs.put(PCTAttributesMap.DEBUG_LISTING_DIR, Paths.get(project.buildDir.path,CompileOptions.DEBUG_LIST_DIR).toString())
        }
        
        // Same rule as debug listing: only an enabled preprocess flag with no directory gets the
        // default under the build directory.
        Boolean preprocess = compileArgs.get(PCTAttributesMap.PREPROCESS)
        if(preprocess && !compileArgs.containsKey(PCTAttributesMap.PREPROCESS_DIR)){
            //if preProcessDir is not specified, put default directory under build dir
        	compileArgs.put(PCTAttributesMap.PREPROCESS_DIR, Paths.get(project.buildDir.path,CompileOptions.PREPROCESS_DIR).toString())
        }
    }

    /**
     * Actual task action method responsible for performing task operations
     */
    @TaskAction
    def compile() {
        // Computed before the try, so the finally block can read outputType and xrefDir from the
        // same map.
        def compileArgs = getFinalArgs()
        // The r-code directory is created before PCT runs; mkdirs does nothing if it already
        // exists.
        File rcodeDirFile = getRcodeDirFile()
        //make sure directory exists
        rcodeDirFile.mkdirs()

        List dbConnections = getDbConnections()
        FileCollection propath = getAllPropath()
        try {
            // The spread map becomes the PCTCompile attributes, and the closure builds nested
            // elements with delegate as the Ant builder.
            return project.ant.PCTCompile(*:compileArgs) {
                    // add propath entries
                    if (propath && !propath.isEmpty()) {
                        // Only a non-empty propath is emitted as a nested propath element.
                        propath.addToAntBuilder(delegate, "propath")
                    }
                    //add database connections
                    dbConnections.each { connection ->
                        Map dbArgs = connection.optionMap()
                        List aliases = connection.getAliases()
                        // Each connection becomes a DBConnection element whose PCTAlias children
                        // come from that connection's alias list.
                        DBConnection(dbArgs) {
                            aliases.each { alias ->
                                PCTAlias(name: alias)
                            }
                        }
                    }

                    //set source tree
                    Iterable srcTree = source.getAsFileTrees()
                    // The same comma-joined include and exclude patterns are applied to every
                    // source root.
                    String includeSet = getIncludes().join(',')
                    String excludeSet = getExcludes().join(',')

                    for(DirectoryTree tree in srcTree){
                        // Ant fails on a fileset whose directory does not exist, so missing roots
                        // are skipped rather than passed on.
                        if(!tree.getDir().exists()){
                            //skip in case of source file tree does not exist
                            continue
                        }
                        // The root is passed as an absolute path, so it does not depend on Ant's
                        // base directory.
                        delegate.fileset(dir: AntUtil.maskFilename(tree.getDir().getAbsolutePath()), includes: includeSet, excludes: excludeSet)
                    }
            }
        }finally {
            // Runs whether or not compilation threw, so a report is also produced for failed
            // builds.
            // With no xrefDir, PCT writes the result into .pct under the r-code directory.
            if(OUTPUT_TYPE_JSON.equalsIgnoreCase(compileArgs.get(PCTAttributesMap.OUTPUT_TYPE))){
                copyProjectJsonToTemp(compileArgs.get(PCTAttributesMap.XREF_DIR) ?: new File(rcodeDirFile, '.pct').path)
            }
        }
    }

    /**
     * Converts the PCT project result JSON of the xref directory into the task's result JSON
     * in the temporary directory and copies it back over the project result JSON.
     * @param xrefDir - directory containing the project result JSON
     */
    protected void copyProjectJsonToTemp(String xrefDir){
        try{
            // Named after the task, e.g. a task compileAbl writes compileAbl-result.json.
            String resultFileName = "${getName()}-result.json"
            Path resJsonFile = Paths.get(project.file(xrefDir).path, PROJECT_JSON_PATH)
            Path outputJsonFile = Paths.get(getCompileTemporaryDir(), resultFileName)
            // If PCT wrote no result file, nothing is produced and no error is raised.
            if(Files.exists(resJsonFile)) {
                // The schema is parsed again on each call, so every report starts from empty lists
                // and zero counts.
                def outputJson = jsonSlurper.parseText(COMPILE_ABL_OUTPUT_JSON_SCHEMA)
                def respJson = jsonSlurper.parse(resJsonFile)

                // containsKey treats a key present with a null value as the old layout too; the
                // Elvis operators then turn that null into an empty list.
                if(respJson.containsKey(OLD_SCHEMA_ERROR_KEY) || respJson.containsKey(OLD_SCHEMA_WARNING_KEY)) {
                    // older result format uses ttProjectErrors and ttProjectWarnings keys
                    outputJson.errors = respJson.ttProjectErrors ?: []
                    outputJson.warnings = respJson.ttProjectWarnings ?: []
                } else {
                    outputJson.errors = respJson.errors ?: []
                    outputJson.warnings = respJson.warnings ?: []
                }
                // Missing or null counts become 0, so the output always holds all four keys.
                outputJson.compiledFiles = respJson.compiledFiles ?: 0
                outputJson.errorFiles = respJson.errorFiles ?: 0

                String json = JsonOutput.prettyPrint(JsonOutput.toJson(outputJson))

                // The temporary directory is an @OutputDirectory, which Gradle creates before the
                // action runs; CREATE with TRUNCATE_EXISTING replaces any earlier report.
                Files.writeString(outputJsonFile, json, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
                // After this log line the normalized report is copied over project-result.json, so
                // anything reading the PCT file sees the same four-key layout.
                logger.info("Detailed compilation result saved at ${outputJsonFile}")
                // Copy the compilation result back over the project result file
                Files.copy(outputJsonFile, resJsonFile, StandardCopyOption.REPLACE_EXISTING)
            }
        }catch (Exception e){
            // Any failure while reading, writing or copying is rethrown as a generic Exception
            // that keeps the original as its cause.
            throw new Exception("Failed to create result json with following error: " + e.getMessage(),e)
        }
    }

    /**
     * Print all task properties
     */
    void printProperties() {
        // Writes to standard output and does not use the task logger.
        println "--------------------Print properties for task '${getName()}'------------------------"
        println "Rcode dir: " + getRcodeDirFile().getPath()
        // Shows only the task-level options, not the merged result that getFinalArgs passes to
        // PCT.
        println "Task's local Compile options: " + getCompileOptions().optionMap()
        println "Task's temp directory: " + getCompileTemporaryDir()
        // The AVM-related properties are printed by the trait's own method between these banners.
        printBaseABLAVMTaskProperties()
        println "--------------------Print properties for task '${getName()}' end--------------------"
    }
}
