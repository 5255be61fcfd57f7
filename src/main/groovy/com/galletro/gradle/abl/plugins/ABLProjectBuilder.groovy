/*
 * Wires an ABL build into a Gradle project. After the build configurations are loaded, it adds a
 * clean-time check that no source path sits inside the build directory. It then creates an
 * umbrella compile task, a database-connections task, one connection task per database entry and
 * one compile task per source entry. Dependencies chain them as compileAbl → each per-source
 * compile task → dbConnections → each connection task. When JSON output is selected, a final task
 * merges the per-source result files, which relies on compileTaskNames having been filled by the
 * compile-task step first.
 */
package com.galletro.gradle.abl.plugins

import com.galletro.gradle.abl.build.ABLAvmConfigurations
import com.galletro.gradle.abl.build.ABLCompileConfigurations
import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.ABLProjectBuildConfigurations
import com.galletro.gradle.abl.tasks.ABLCompile
import com.galletro.gradle.abl.tasks.DBConnection
import com.galletro.gradle.abl.tasks.GenerateCompileAblResultJson
import com.galletro.gradle.common.ConfigUtil
import org.gradle.api.Project
import org.gradle.api.file.FileCollection
import org.gradle.api.logging.Logger
import org.gradle.language.base.plugins.LifecycleBasePlugin

import java.nio.file.Path
import java.nio.file.Paths

public class ABLProjectBuilder {

    public static final String CREATE_JSON_RESULT_TASK_NAME = 'generateCompileAblResultJson'
    public static final String OUTPUT_TYPE_JSON = 'json'
    private static final String COMPILE_ABL_RESULT_FILE = 'compileAbl-result.json'
    
    private static final String COMPILE_ABL = 'compileAbl'
    private static final String CLEAN_COMPILE_ABL = 'cleanCompileAbl'
    private static final String DB_CONNECTIONS = 'dbConnections'
    
    private static final String ABL_COMPILE = 'ABL Compile'
    private static final String ABL_DATABASE = 'ABL Database Connection'
    
    private Project target   
    private ABLProjectBuildConfigurations configurations
    /**
     * Filled while per-source compile tasks are registered and read afterwards by
     * createTaskToCombineJson; holds names of the form "compileAbl-<entry name>".
     */
    private final Set<String> compileTaskNames = []
    Logger logger
    
    public ABLProjectBuilder(Project target) {
        this.target = target
        this.logger = target.getLogger()
        this.configurations = new ABLProjectBuildConfigurations(target)
    }
   
    /**
     * Configurations must be initialised first, because both the clean check and task creation
     * read the build directory, source paths and options from them.
     */
    public void init() {
        configurations.init()
        validateAndConfigureCleanTask()
        createTasks()
    }

    /**
     * The default tasks must exist before the later steps, which look up compileAbl and
     * dbConnections by name. The JSON step runs last because it only sees compile task names added
     * before it.
     */
    private void createTasks() {
        createDefaultTasks()
        createDbConnectionTasks()
        createCompileTasksForSrcEntries()
        createTaskToCombineJson()
    }
   
    private void createDefaultTasks() {
        // Created eagerly, so the lookup on the next line returns the real task rather than a lazy
        // provider.
        target.getTasks().create(COMPILE_ABL)
        def compileAblTask = target.getTasks().named(COMPILE_ABL).get()
        compileAblTask.setDescription('Compiles ABL sources defined in the propath file')
        compileAblTask.setGroup(ABL_COMPILE)
        // The action only prints; the actual compilation comes from the per-source tasks that are
        // later added as dependencies.
        compileAblTask.doLast ({
           println('Executing compile tasks for each src entries...') 
        })
        def buildTask = target.getTasks().named(LifecycleBasePlugin.BUILD_TASK_NAME).get()
        buildTask.dependsOn(compileAblTask)
        
        // Resolved to an absolute path at configuration time, so the delete action below uses one
        // fixed directory.
        Path buildDirPath = Paths.get(target.file(configurations.getBuildDir()).getAbsolutePath())
        // cleanCompileAbl is not created here, so it must already be registered; named().get()
        // throws if no task has that name.
        def cleanCompileAblTask = target.getTasks().named(CLEAN_COMPILE_ABL).get()
        cleanCompileAblTask.configure({
            delete buildDirPath
        })
        def cleanTask = target.getTasks().named(LifecycleBasePlugin.CLEAN_TASK_NAME).get()
        cleanTask.dependsOn(cleanCompileAblTask)
        
        target.getTasks().create(DB_CONNECTIONS)
        def dbConnectionsTask = target.getTasks().named(DB_CONNECTIONS).get()
        dbConnectionsTask.setDescription('Holds ABL database connection details defined in the config file (to be used by compile task(s))')
        dbConnectionsTask.setGroup(ABL_DATABASE)
        dbConnectionsTask.doFirst ({
           println('Executing dbConnections tasks...')
        })
        
    }
    
    private void createDbConnectionTasks() {
        ConfigObject dbConnections = configurations.getAvmConfigurations().getDbConnections()
        // With no usable connection config, no per-database tasks are made, but the dbConnections
        // task still exists and compile tasks can depend on it.
        if (!ConfigUtil.isValidConfigValue(dbConnections)) {
            return
        }
        def dbConnectionsTask = target.getTasks().named(DB_CONNECTIONS).get()
        dbConnections.forEach { key, dbConnection ->
            String connectionTaskName = key
            // Only entries whose value is a nested block become tasks. The entry key serves as
            // both the task name and the task id.
            if (dbConnection instanceof ConfigObject) {
               getTarget().getTasks().register(connectionTaskName, DBConnection.class, {DBConnection dbConnectionTask ->
                    logger.info("Configuring task: " + connectionTaskName)
                    dbConnectionTask.setDescription("Holds ABL database connection details for the database entry - ${connectionTaskName}")
                    dbConnectionTask.setGroup(ABL_DATABASE)
                    dbConnectionTask.id = connectionTaskName
                    ConfigUtil.populateValue(target, dbConnection, dbConnectionTask)
                    logger.info("Task configured: " + connectionTaskName)
                })
                
                // Calling get() realises the registered task immediately, so the configuration
                // closure above runs now rather than lazily.
                def currentTask = target.getTasks().named(connectionTaskName).get()
                dbConnectionsTask.dependsOn(currentTask)
            }
        }
    }
    
    private void createCompileTasksForSrcEntries() {
        
        List sources = configurations.getSourcePaths()
        // With no source entries, compileTaskNames stays empty, which also makes
        // createTaskToCombineJson skip the JSON task.
        if (sources.isEmpty()) {
            return
        }
        ABLAvmConfigurations avmConfigurations = configurations.getAvmConfigurations()
        ABLCompileConfigurations compileConfigurations = configurations.getCompileConfigurations()
        // Resolved once here and shared by every per-source compile task.
        FileCollection propathFromPropathFile = target.files(configurations.getPropathFromPropathFile())
        ConfigObject dbcons = avmConfigurations.getDbConnections()
        
        def compileAblTask = target.getTasks().named(COMPILE_ABL).get()
        def dbConnectionsTask = target.getTasks().named(DB_CONNECTIONS).get()
        sources.each {sourceEntry ->

            String taskName = 'compileAbl-'+sourceEntry.getName()
            // For example, an entry named "src" yields "compileAbl-src". Two entries with the same
            // name give the same task name, which the set keeps only once.
            compileTaskNames.add(taskName)
            getTarget().getTasks().register(taskName, ABLCompile.class, { ABLCompile compileTask ->
                
                logger.info("Configuring task: " + taskName)
                
                compileTask.setDescription("Compiles ABL sources for the source entry - ${sourceEntry.getPath()}")
                compileTask.setGroup(ABL_COMPILE)

                compileTask.source(sourceEntry.getPath())
                if (sourceEntry.getExcludeEntries() != null) {
                    compileTask.exclude(sourceEntry.getExcludeEntries())
                }

                compileTask.setWrkDir(avmConfigurations.getWrkDir())
                compileTask.setPropath(propathFromPropathFile)
                // The dependency-based propath is resolved only when the task executes, so
                // resolving the compile configuration waits until compilation actually runs.
                compileTask.doFirst ({
                    FileCollection propathFromDependencies = target.files(configurations.getCompilePropath())
                    compileTask.propath(propathFromDependencies)
                })
                compileTask.setRcodeDir(configurations.getRcodeDir())
                compileTask.setCompileTemporaryDir(configurations.getTempDir())
                compileTask.include(compileConfigurations.getIncludePattern())
                ConfigUtil.populateValue(target, compileConfigurations.getCompileOptions(), compileTask.compileOptions)
                ConfigUtil.populateValue(target, avmConfigurations.getAvmOptions(), compileTask.avmOptions)

                // Every compile task references every configured connection key, including keys
                // that were not turned into connection tasks.
                dbcons.forEach {conName, conDetails ->
                    compileTask.dbConnectionReferenceId(conName)
                }
                
                logger.info("Task configured: " + taskName)
            })
            
            def currentTask = target.getTasks().named(taskName).get()
            // Compile tasks wait on the dbConnections task, so connection details are set up
            // before any compilation starts.
            currentTask.dependsOn(dbConnectionsTask)
            compileAblTask.dependsOn(currentTask)
        }
    }
    
    private void createTaskToCombineJson() {       
        // The JSON merge is skipped unless at least one compile task exists and the outputType
        // compile option equals 'json'. The safe navigation treats a missing option as not JSON.
        if (compileTaskNames.isEmpty() || configurations?.compileConfigurations?.compileOptions?.get(ABLConfigAttributes.OUTPUT_TYPE) != OUTPUT_TYPE_JSON) {
            return
        }
        def compileAblTask = target.getTasks().named(COMPILE_ABL).get()
        getTarget().getTasks().register(CREATE_JSON_RESULT_TASK_NAME, GenerateCompileAblResultJson.class, { GenerateCompileAblResultJson task ->
            task.resultFileNames = [] as Set
            // For example, compileAbl-src contributes "compileAbl-src-result.json". mustRunAfter
            // only orders this task after each compile task without depending on it.
            compileTaskNames.each { tname ->
                task.resultFileNames.add(tname+'-result.json')
                task.mustRunAfter(target.getTasks().named(tname).get())
            }
            task.tempFolder = new File(configurations.getTempDir())
            // The merged file "compileAbl-result.json" is written to the same temp folder the
            // per-source results are read from.
            task.outputJsonFile = new File(Paths.get(configurations.getTempDir(), COMPILE_ABL_RESULT_FILE).toString())
        })

        def createCompileAblResultTask = target.getTasks().named(CREATE_JSON_RESULT_TASK_NAME).get()
        // compileAbl depends on both the compile tasks and this merge task; the mustRunAfter calls
        // above make the merge run after the compiles.
        compileAblTask.dependsOn(createCompileAblResultTask)
   }
    
    private void validateAndConfigureCleanTask() {
        def cleanTask = target.getTasks().named(LifecycleBasePlugin.CLEAN_TASK_NAME).get()
        Path buildDirPath = Paths.get(target.file(configurations.getBuildDir()).getAbsolutePath())
        List sources = configurations.getSourcePaths()
        // The check runs while the clean task is being configured. Because cleanCompileAbl deletes
        // the whole build directory, a source path inside it is rejected.
        cleanTask.configure({
            for (sourceEntry in sources) {
                Path srcPath = Paths.get(getTarget().file(sourceEntry.getPath()).getAbsolutePath())
                // Path.startsWith compares whole path elements. For example, with build dir
                // /p/build, the source /p/build/src fails the check, but /p/buildsrc passes.
                if (srcPath.startsWith(buildDirPath)) {
                    throw new Exception("Source path '"+srcPath+"' cannot be a subpath of build directory '"+buildDirPath+"'")
                }
            }
        })
    }

    /**
     * Also used inside the task closures above to reach the project's task container.
     */
    public Project getTarget() {
        return target
    }

    public ABLProjectBuildConfigurations getConfiguration() {
        
        return configurations
    }

}
