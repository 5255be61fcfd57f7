/*
 * Backs up a database with OpenEdge's backup utility, $DLC/bin/probkup <database> <backup file>.
 * A non-zero exit of the utility fails the task with its output.
 */
package com.galletro.gradle.oedb

import com.galletro.gradle.abl.tasks.BaseABLTask

import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

class BackupDB extends BaseABLTask {
    /** The database to back up: its path without the .db extension. */
    @Input
    String database

    @OutputFile
    String backupFile

    @TaskAction
    def backup() {
        if (database == null || backupFile == null) {
            throw new GradleException('database and backupFile are mandatory')
        }
        File target = project.file(backupFile)
        target.parentFile.mkdirs()
        String probkup = new File(dlcHome, "bin/probkup").path
        Process process = new ProcessBuilder(probkup, project.file(database).path, target.path)
                .redirectErrorStream(true).start()
        String output = process.inputStream.text
        int exitCode = process.waitFor()
        logger.info(output)
        if (exitCode != 0) {
            throw new GradleException("Backup of database '${database}' failed (exit code ${exitCode}): ${output}")
        }
    }
}
