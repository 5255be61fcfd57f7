/*
 * Gradle task that packages its ABL source files into a library by running the Ant PCTLibrary
 * task. The `createPL` action merges the base task's arguments with this task's attributes and
 * drops any unset ones. It then nests the source files as Ant file sets inside the PCTLibrary
 * call.
 */
package com.galletro.gradle.packaging

import com.galletro.gradle.abl.tasks.BaseABLSourceTask
import org.gradle.api.file.FileCollection.AntType
import org.gradle.api.file.FileTree
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

/**
 * Task that creates a PL.
 */
abstract class PL extends BaseABLSourceTask {

    /** The file to store the output in. */
    @OutputFile @Optional
    String plFile

    /** Passed to PCTLibrary as the sharedFile attribute. */
    @Input @Optional
    String sharedFile

    /** Passed to PCTLibrary as the cpInternal attribute. */
    @Input @Optional
    String cpInternal

    /** The codepage passed to PCTLibrary as its encoding. */
    @Input @Optional
    String codepage
    
    /**
     * Adds the given paths to the task's source.
     * @param from Paths to add.
     */
    def from(String... from) {
        source(from)
    }

    @InputFiles
    FileTree getFrom() {
        // Exposes the accumulated source as a FileTree so Gradle records those files as task
        // inputs.
        return this.source
    }

    @TaskAction
    def createPL() {
        
        Map args = [:]
        File destF = project.file(this.plFile)
        // Creates missing parent directories so PCTLibrary can write the destination file.
        File parent = destF.getParentFile()
        if (parent != null && !parent.exists()) {
            parent.mkdirs()
        }
        
        // Inherited arguments go in first, so the keys put below override any of the same name.
        args.putAll(super.getFinalArgs())
        args.put("destFile", plFile)
        args.put("sharedFile", sharedFile)
        args.put("cpInternal", cpInternal)
        // An empty codepage is skipped here because the later filter removes only nulls.
        if (codepage != null && !codepage.isEmpty()) {
            args.put("encoding", codepage)
        }
        // Unset optional attributes are left out rather than passed to Ant as null.
        def tmp = args.findAll { it.value != null }
        ant.PCTLibrary(*:tmp) {
            // Inside the builder closure, `delegate` is the PCTLibrary node, so the source is
            // added as its child file sets.
            source.addToAntBuilder(delegate, null, AntType.FileSet)
        }
    }
}
