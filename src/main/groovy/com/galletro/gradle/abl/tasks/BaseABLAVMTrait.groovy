/*
 * Gives a Gradle task its ABL runtime settings (propath, working directory, AVM options, database
 * connections, environment and profiler) by forwarding them to a per-task AvmConfiguration and
 * merging them with values held on `ext`. The getters carry Gradle input and nested annotations,
 * so changing these settings affects up-to-date checks. The host task must provide `project`,
 * `ext` and `dlcHome`.
 */
package com.galletro.gradle.abl.tasks

import com.galletro.gradle.abl.config.AvmConfiguration
import com.galletro.gradle.abl.config.AvmOptions
import com.galletro.gradle.abl.config.DbConnectionOptions
import com.galletro.gradle.abl.config.ProfilerOptions

import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Nested
import org.gradle.api.tasks.Optional

trait BaseABLAVMTrait {

    @Nested final AvmConfiguration avmConfiguration = new AvmConfiguration(project)

    @Optional @Input Map environment = [:]
    @Nested final ProfilerOptions profiler = new ProfilerOptions(project)

    @Internal
    FileCollection getAllPropath() {
        // The task's own entries come before the extension's, and `project.files` resolves
        // relative entries against the project directory.
        project.files(propath + propathFromExt)
    }

    @Optional @Input
    Iterable<File> getPropathFromExt() {
        return ext.getPropath()
    }

    @Optional @Input
    Iterable<File> getPropath() {
        return avmConfiguration.getPropath()
    }

    void setPropath(FileCollection propath) {
        avmConfiguration.setPropath(propath)
    }

    void propath(String... propath) {
        avmConfiguration.propath(propath)
    }
    void propath(FileCollection propath) {
        avmConfiguration.propath(propath)
    }

    void setWrkDir(String wrkDir) {
        avmConfiguration.setWrkDir(wrkDir)
    }

    @Optional @Input
    String getWrkDir(){
        return avmConfiguration.getWrkDir()
    }

    @Nested
    AvmOptions getAvmOptions() {
        avmConfiguration.avmOptions
    }

    void avmOptions(Closure closure) {
        avmConfiguration.avmOptions(closure)
    }

    @Optional @Input
    List<DbConnectionOptions> getDbConnections() {
        // Groovy list `+` builds a new list with the task's connections first, then the
        // extension's, so adding to the result changes neither source.
        avmConfiguration.dbConnections + ext.dbConnections
    }

    void dbConnection(Closure closure) {
        avmConfiguration.dbConnection(closure)
    }

    void dbConnectionReferenceId(String... refIds) {
        avmConfiguration.dbConnectionReferenceId(refIds)
    }

    void profiler(Closure options) {
        // The closure runs with the profiler options as its delegate, so bare property names
        // inside it set fields on `profiler`.
        project.configure(profiler, options)
    }

    void environment(String name, String value) {
        environment.put(name,value)
    }
    void environment(Map environment) {
        // `putAll` overwrites keys that already exist: `environment('A','1')` followed by
        // `environment([A:'2'])` leaves A as '2'.
        this.environment.putAll(environment)
    }

    @Optional @Input
    Map<String,Object> getAvmArgsFromExtension() {
        ext.avmConfiguration.optionMap()
    }

    @Internal
    Map<String,Object> getBaseABLAVMTaskFinalArgs() {
        // merge the plug-in extension values with the local options
        def args = [:]
        // improve: define this better, this merge works but it's not clear what takes precedence
        // and if the extension configs should have restricted options
        args.putAll(getAvmArgsFromExtension())
        // Local options are applied last, so they win on shared keys: an extension map `{x:1}` and
        // a task map `{x:2}` give x = 2.
        args.putAll(avmConfiguration.optionMap())
        args
    }

    void printBaseABLAVMTaskProperties() {
        println "DLC path: " + dlcHome
        // Only source tasks have a source set worth printing.
        if (this instanceof BaseABLSourceTask) {
            println "Sources: " + this.getSource().getFiles()
        }
        println "Propath: " + this.getAllPropath().getFiles()
        println "Task's local AVM config: " + this.getAvmConfiguration().optionMap()
        println "Final args (sent to PCT): " + getFinalArgs()
        def cons = this.getDbConnections()
        cons.each {
            println "DB options: " + it.optionMap()
        }
    }

}
