/*
 * Defines a Gradle artifact transform that unpacks each PL artifact into an output directory named
 * after the file without its extension. It loads the PCT Ant tasks from the antDependencies
 * classpath into the builder from ABLAntUtil, builds a file set map and a copy map from the
 * parameters, and calls PLUtil.extractPL. Any failure, including a missing classpath, is rethrown
 * as a GradleException that names the artifact.
 */
package com.galletro.gradle.packaging

import com.galletro.gradle.common.ABLAntUtil

import groovy.ant.AntBuilder

import java.util.logging.Level

import org.gradle.api.GradleException
import org.gradle.api.artifacts.transform.InputArtifact
import org.gradle.api.artifacts.transform.TransformAction
import org.gradle.api.artifacts.transform.TransformOutputs
import org.gradle.api.artifacts.transform.TransformParameters
import org.gradle.api.file.FileCollection
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.Classpath
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.work.DisableCachingByDefault

@DisableCachingByDefault(because = "Not worth caching - similar to what Gradle's 'UnzipTransform' does")
abstract class ExtractPLTransform implements TransformAction<Parameters> {

	interface Parameters extends TransformParameters {

		@Classpath
		@InputFiles
		FileCollection getAntDependencies()
		void setAntDependencies(FileCollection antDependencies)

		@Input
		@Optional
		Map getArguments()
		void setArguments(Map arguments)

		@Input
		@Optional
		Map getCopyArguments()
		void setCopyArguments(Map copyArguments)
	}

	/**
	 * With NAME_ONLY, only the artifact's file name and contents count as transform input, not its
	 * full path.
	 */
	@PathSensitive(PathSensitivity.NAME_ONLY)
	@InputArtifact
	abstract Provider<FileSystemLocation> getInputArtifact()

	void transform(TransformOutputs outputs) {
		def plFile = inputArtifact.get().asFile
		// For example, lib.pl yields an output directory named lib.
		String outDir = PLUtil.getFilenameWithoutExtension(plFile.name)

		def extractPlDir = outputs.dir(outDir)

		try {
			AntBuilder ant = ABLAntUtil.ANTBuilder.get()
			FileCollection antDeps = parameters.antDependencies
			// The PCT tasks cannot be defined without an Ant classpath, so a null or empty
			// collection stops the transform here.
			if (antDeps == null || antDeps.files.empty) {
				throw new GradleException("Input 'antDependencies' is not provided or is empty")
			}

			String antDep = antDeps.asPath
			ABLAntUtil.addPctTasksAndTypes(ant, antDep)

			Map plFileSetArgs = [:]
			if (parameters.arguments != null) {
				plFileSetArgs.putAll(parameters.arguments)
			}
			// src is put after the user arguments, so the artifact always wins over any 'src' key;
			// todir is handled the same way below.
			plFileSetArgs.put('src', plFile)

			Map copyArgs = [:]
			if (parameters.copyArguments != null) {
				copyArgs.putAll(parameters.copyArguments)
			}
			copyArgs.put('todir', extractPlDir)

			ant.log.log(Level.INFO, "[INFO] { AntBuilder: ${ant}, AntDependencies: ${antDep}, PLFileSetArgs: ${plFileSetArgs}, CopyArgs: ${copyArgs} }")

			PLUtil.extractPL(plFileSetArgs, copyArgs, ant)
		} catch (Exception e) {
			throw new GradleException("Failed to transform PL artifact: ${plFile}. ${e.getMessage()}", e)
		}
	}
}
