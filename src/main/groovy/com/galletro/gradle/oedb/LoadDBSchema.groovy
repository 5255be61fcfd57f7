/*
 * Loads schema files into a database by calling the PCTLoadSchema Ant task. A connection must be
 * set first, inline through a closure or by reference id, or the action throws. The base task's
 * arguments plus onlineChanges, minus null values, become Ant attributes, with a nested connection
 * listing its aliases and the task's source files as a fileset.
 */
package com.galletro.gradle.oedb

import com.galletro.gradle.abl.config.DbConnectionOptions
import com.galletro.gradle.abl.tasks.BaseABLSourceTask

import java.util.Collections
import java.util.Map

import javax.inject.Inject

import org.gradle.api.GradleException
import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.util.PatternSet
import org.gradle.internal.Factory

class LoadDBSchema extends BaseABLSourceTask {
    @Input
    @Optional
    Boolean onlineChanges

    @Input
    private DbConnectionOptions dbConnection

    @Override
    @Inject
    protected Factory<PatternSet> getPatternSetFactory() {
        return super.getPatternSetFactory()
    }

    /**
     * Each call replaces any connection set earlier, whether it was set inline or by reference id.
     */
    void dbConnection(Closure connection) {
        DbConnectionOptions dbCon = new DbConnectionOptions()
        project.configure(dbCon, connection)
        dbConnection  = dbCon
    }

    void dbConnectionReferenceId(String refId) {
        DbConnectionOptions dbCon = new DbConnectionOptions()
        dbCon.setReferenceId(refId)
        dbConnection = dbCon
    }

    DbConnectionOptions getDbConnection() {
        return dbConnection
    }

    @TaskAction
    def loadSchema() {

        if (dbConnection == null) {
            throw new GradleException('dbConnection is mandatory. Specify it using dbConnectionRefenceId or inline configuation')
        }

        Map args = [:]
        args.putAll(super.getFinalArgs())
        // A null onlineChanges is dropped by the filter below, so the attribute is then omitted.
        args.put("onlineChanges", this.onlineChanges)
        // Only pass options that have a value to the Ant task
        def inpParam = args.findAll {
            it.value != null
        }
        return project.ant.PCTLoadSchema(inpParam) {
            Map dbArgs = dbConnection.optionMap()
            List aliases = dbConnection.getAliases()
            project.ant.PCTConnection(dbArgs) {
                aliases.each { alias ->
                    project.ant.PCTAlias(name: alias)
                }
            }
            // Inside this closure delegate is the PCTLoadSchema node, so the source files are
            // added to it as a nested fileset.
            source.addToAntBuilder(delegate, null, FileCollection.AntType.FileSet)
        }
    }

}
