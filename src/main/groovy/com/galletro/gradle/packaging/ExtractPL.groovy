/*
 * Defines a Gradle task that extracts the contents of a PL archive into a directory through Ant.
 * The source and destination are kept as given and resolved with project.file only when read.
 * Include and exclude patterns go into a PatternSet. At execution, two argument maps are built:
 * one for the PL file set (the base task's final arguments without dlcHome, plus src and the
 * joined patterns) and one for the copy (the user's copy arguments plus todir). Both maps go to
 * PLUtil.extractPL with the task's Ant builder, and printProperties prints those same maps.
 */
package com.galletro.gradle.packaging

import com.galletro.gradle.abl.tasks.BaseABLTask

import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.util.PatternFilterable
import org.gradle.api.tasks.util.PatternSet
import org.gradle.work.DisableCachingByDefault

@DisableCachingByDefault(because = "Not worth caching - similar to what Gradle's 'Copy' task type does")
class ExtractPL extends BaseABLTask {

    /**
     * These fields hold whatever was passed to from or into, such as a String, File or path, and
     * the getters resolve them through project.file, so relative values resolve against the
     * project directory.
     */
    private def source
    private def destinationDir
    private final PatternFilterable patternSet = new PatternSet()

    @Input
    @Optional
    Map copyArguments = [:]

	@InputFile
	File getSource() {
		return project.file(source)
	}

	void from(plFile) {
		this.source = plFile
	}
	
	void into(destinationDir) {
		setDestinationDir(destinationDir)
	}
	
	void setDestinationDir(destinationDir)  {
		this.destinationDir = destinationDir
	}
	
	@OutputDirectory
	File getDestinationDir() {
		return project.file(destinationDir)
	}
	
	/**
	 * Merges into the existing map rather than replacing it, so a later call overrides only the
	 * keys it repeats.
	 */
	void copyArguments(Map args) {
		this.copyArguments.putAll(args)
	}

    void include(String... includes) {
        this.patternSet.include(includes)
    }

    void include(Iterable<String> includes) {
        this.patternSet.include(includes)
    }

    void setIncludes(Iterable<String> includes) {
        this.patternSet.setIncludes(includes)
    }

    @Input
    @Optional
    Set<String> getIncludes() {
        return this.patternSet.getIncludes()
    }

    void exclude(String... excludes) {
        this.patternSet.exclude(excludes)
    }

    void exclude(Iterable<String> excludes) {
        this.patternSet.exclude(excludes)
    }

    void setExcludes(Iterable<String> excludes) {
        this.patternSet.setExcludes(excludes)
    }

    @Input
    @Optional
    Set<String> getExcludes() {
        return this.patternSet.getExcludes()
    }

    @Internal
    protected Map getPLFileSetArgs() {
        Map args = [:]
        // The base task's final arguments are the starting point, and dlcHome is removed so it is
        // not passed into the file set arguments.
        args.putAll(super.getFinalArgs())
        args.remove('dlcHome')

        args.put('src', this.getSource())

        def includes = this.getIncludes()
        if (!includes.empty) {
            args.put('includes', String.join(',', includes))
        }

        def excludes = this.getExcludes()
        if (!excludes.empty) {
            args.put('excludes', String.join(',', excludes))
        }

        // Entries with null values are dropped, so unset base arguments never reach Ant as
        // attributes.
        return args.findAll { entry -> entry.value != null }
    }

    @Internal
    protected Map getCopyArgs() {
        Map copyArgs = [:]
        // User copy arguments go in first, so todir always overrides any 'todir' key supplied
        // through copyArguments.
        copyArgs.putAll(this.copyArguments)

        copyArgs.put('todir', getDestinationDir())
        return copyArgs.findAll { entry -> entry.value != null }
    }

    @TaskAction
    void extract() {
        Map plFileSetArgs = this.getPLFileSetArgs()
        Map copyArgs = this.getCopyArgs()
        logger.debug("Copy Arguments: ${copyArgs}")
        logger.debug("PLFileSet Arguments: ${plFileSetArgs}")
        // The extraction itself runs in PLUtil, using this project's Ant builder.
        PLUtil.extractPL(plFileSetArgs, copyArgs, ant)
    }

    void printProperties() {
        println("--------------------Print properties for task '${getName()}'------------------------")
        println("Copy Arguments: ${this.getCopyArgs()}")
        println("PLFileSet Arguments: ${this.getPLFileSetArgs()}")
        println("--------------------Print properties for task '${getName()}' end--------------------")
    }
}
