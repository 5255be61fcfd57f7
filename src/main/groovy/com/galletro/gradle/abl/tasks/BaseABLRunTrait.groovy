/*
 * Runs an ABL session through the PCT Ant task named by getTaskName (PCTRun, ABLUnit): the task's
 * final arguments become the attributes; the propath, each database connection with its aliases,
 * the profiler, the environment and, when useSource is true, the task's source files are nested.
 */
package com.galletro.gradle.abl.tasks

import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction

trait BaseABLRunTrait {

    abstract boolean useSource()

    @Internal
    abstract String getTaskName()

    @TaskAction
    def run() {
        Map args = getFinalArgs().findAll { it.value != null }
        FileCollection propath = getAllPropath()
        List dbConnections = getDbConnections()
        Map profilerArgs = profiler.optionMap()
        Map env = environment
        boolean withSource = useSource()
        def task = this
        return project.ant."${getTaskName()}"(args) {
            if (!propath.isEmpty()) {
                propath.addToAntBuilder(delegate, "propath")
            }
            dbConnections.each { connection ->
                List aliases = connection.getAliases()
                DBConnection(connection.optionMap()) {
                    aliases.each { alias ->
                        PCTAlias(name: alias)
                    }
                }
            }
            if (profilerArgs.enabled) {
                Profiler(profilerArgs)
            }
            env.each { key, value ->
                delegate.env(key: key, value: value)
            }
            if (withSource) {
                task.source.addToAntBuilder(delegate, null, FileCollection.AntType.FileSet)
            }
        }
    }
}
