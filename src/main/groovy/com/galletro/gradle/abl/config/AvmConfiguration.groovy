/*
 * The AVM settings of the abl extension and of each AVM task: propath (set or appended), working
 * directory (handed to PCT as baseDir), AVM options and database connections. optionMap gives the
 * attributes that reach PCT.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.PCTAttributesMap
import org.gradle.api.Project
import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Nested
import org.gradle.api.tasks.Optional

/**
 * Holds state across calls: the propath appenders add to whatever was set before, and each
 * dbConnection or dbConnectionReferenceId call adds one more entry to the connection list.
 */
class AvmConfiguration {

    private final Project project

    private FileCollection propath

    private String wrkDir

    private final AvmOptions avmOptions

    private final List<DbConnectionOptions> dbConnections = []

    AvmConfiguration(Project project) {
        this.project = project
        // The propath starts as an empty collection, so the first append can use + like later ones
        // without a null check.
        this.propath = project.files()
        this.avmOptions = new AvmOptions(project)
    }

    /**
     * Replaces the whole propath rather than appending; project.files resolves relative entries
     * against the project directory.
     */
    void setPropath(FileCollection propath) {
        this.propath = project.files(propath)
    }

    /**
     * Appends after the existing entries and keeps their order: on an empty propath, propath
     * 'src', 'common' gives src first, then common.
     */
    void propath(String... propath) {
        this.propath = this.propath + project.files(propath)
    }

    void propath(FileCollection propath) {
        this.propath = this.propath + propath
    }

    /**
     * Not a tracked task input.
     */
    @Internal
    Iterable<File> getPropath() {
        return propath
    }

    void setWrkDir(String wrkDir) {
        this.wrkDir = wrkDir
    }

    /**
     * A relative value such as 'build/wrk' becomes an absolute path under the project directory at
     * read time; unset stays null.
     */
    @Input @Optional
    String getWrkDir() {
        return wrkDir == null ? null : project.file(wrkDir).path
    }

    void avmOptions(Closure closure) {
        project.configure(avmOptions, closure)
    }

    @Nested
    AvmOptions getAvmOptions() {
        return avmOptions
    }

    void dbConnection(Closure closure) {
        DbConnectionOptions dbCon = new DbConnectionOptions()
        project.configure(dbCon, closure)
        dbConnections.add(dbCon)
    }

    /**
     * Each id becomes a connection with only referenceId set, so its optionMap carries just that
     * attribute.
     */
    void dbConnectionReferenceId(String... refIds) {
        refIds.each { refId ->
            DbConnectionOptions dbCon = new DbConnectionOptions()
            dbCon.setReferenceId(refId)
            dbConnections.add(dbCon)
        }
    }

    @Internal
    List<DbConnectionOptions> getDbConnections() {
        return dbConnections
    }

    /**
     * The map comes fresh from avmOptions.optionMap, so adding the base directory here leaves
     * avmOptions unchanged; baseDir is added only when a working directory is set.
     */
    Map<String, Object> optionMap() {
        Map<String, Object> map = avmOptions.optionMap()
        if (getWrkDir() != null) {
            map.put(PCTAttributesMap.BASE_DIR, getWrkDir())
        }
        return map
    }
}
