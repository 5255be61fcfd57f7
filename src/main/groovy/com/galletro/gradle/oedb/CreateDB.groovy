/*
 * Creates an OpenEdge database by calling the PCTCreateBase Ant task: the database name and the
 * destination directory are mandatory, a .df schema file is loaded into the new database when one
 * is given. The base task's arguments, minus null values, become Ant attributes.
 */
package com.galletro.gradle.oedb

import com.galletro.gradle.abl.tasks.BaseABLTask

import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

class CreateDB extends BaseABLTask {
    @Input
    String dbName

    @OutputDirectory
    String destDir

    @InputFile
    @Optional
    String schemaFile

    @TaskAction
    def createDB() {
        if (dbName == null || destDir == null) {
            throw new GradleException('dbName and destDir are mandatory')
        }
        File destination = project.file(destDir)
        destination.mkdirs()

        Map args = [:]
        args.putAll(super.getFinalArgs())
        args.put("dbName", dbName)
        args.put("destDir", destination.path)
        args.put("schemaFile", schemaFile == null ? null : project.file(schemaFile).path)
        def inpParam = args.findAll {
            it.value != null
        }
        return project.ant.PCTCreateBase(inpParam)
    }
}
