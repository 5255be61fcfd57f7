/*
 * Registers the ABL dependency configurations on a project and resolves them into a compile
 * propath. init creates two parallel sets: the bucket configurations implementationAbl and
 * compileOnlyAbl feed the resolvable compilePropath. The matching source buckets feed
 * compilePropathSource, which also requests the transformed attribute and has the PL extraction
 * transform registered. getCompilePropath resolves both resolvable configurations on its first
 * call, binary paths first and then source paths, and caches the combined list. init must run
 * before getCompilePropath, because getByName throws for configurations that do not exist yet.
 */
package com.galletro.gradle.abl.build

import com.galletro.gradle.packaging.PLUtil

import java.util.stream.Collectors

import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.file.FileCollection

class ABLDependencyConfigurationsHandler {
	private final static String IMPLEMENTATION_ABL = "implementationAbl"
	private final static String IMPLEMENTATION_ABL_SOURCE = "implementationAblSource"
	private final static String COMPILE_ONLY_ABL = "compileOnlyAbl"
	private final static String COMPILE_ONLY_ABL_SOURCE = "compileOnlyAblSource"
	private final static String COMPILE_PROPATH = "compilePropath"
	private final static String COMPILE_PROPATH_SOURCE = "compilePropathSource"
	private List<String> compilePropath = null
	private Project project

	ABLDependencyConfigurationsHandler(Project project) {
		this.project = project
	}

	void init() {
		Configuration implementationAbl
		// maybeCreate returns an existing configuration of that name, so running init twice reuses
		// the configurations instead of failing.
		implementationAbl = project.configurations.maybeCreate(IMPLEMENTATION_ABL)
		implementationAbl.setDescription("Implementation only dependencies for ABL default tasks")
		implementationAbl.setVisible(false)
		implementationAbl.setCanBeConsumed(false)
		// The bucket configurations are neither consumable nor resolvable; they only collect
		// declared dependencies for the resolvable configuration that extends them.
		implementationAbl.setCanBeResolved(false)
		Configuration compileOnlyAbl = project.configurations.maybeCreate(COMPILE_ONLY_ABL)
		compileOnlyAbl.setDescription("Compile only dependencies for ABL default tasks")
		compileOnlyAbl.setVisible(false)
		compileOnlyAbl.setCanBeConsumed(false)
		compileOnlyAbl.setCanBeResolved(false)
		Configuration compilePropath = project.configurations.maybeCreate(COMPILE_PROPATH)
		compilePropath.setDescription("Compile propath dependencies for ABL default tasks")
		compilePropath.setVisible(false)
		compilePropath.setCanBeConsumed(false)
		compilePropath.setCanBeResolved(true)
		compilePropath.extendsFrom(compileOnlyAbl,implementationAbl)

		Configuration implementationAblSource
		implementationAblSource = project.configurations.maybeCreate(IMPLEMENTATION_ABL_SOURCE)
		implementationAblSource.setDescription("Implementation source only dependencies for ABL default tasks")
		implementationAblSource.setVisible(false)
		implementationAblSource.setCanBeConsumed(false)
		implementationAblSource.setCanBeResolved(false)
		Configuration compileOnlyAblSource = project.configurations.maybeCreate(COMPILE_ONLY_ABL_SOURCE)
		compileOnlyAblSource.setDescription("Compile only source dependencies for ABL default tasks")
		compileOnlyAblSource.setVisible(false)
		compileOnlyAblSource.setCanBeConsumed(false)
		compileOnlyAblSource.setCanBeResolved(false)
		Configuration compilePropathSource = project.configurations.maybeCreate(COMPILE_PROPATH_SOURCE)
		compilePropathSource.setDescription("Compile propath source dependencies for ABL default tasks")
		compilePropathSource.setVisible(false)
		compilePropathSource.setCanBeConsumed(false)
		compilePropathSource.setCanBeResolved(true)
		compilePropathSource.extendsFrom(compileOnlyAblSource,implementationAblSource)
		
		def transformed = PLUtil.getTransformedAttribute(project)
		// Asking for transformed artifacts on this configuration is what makes resolution go
		// through the transform registered on the next line.
		compilePropathSource.attributes.attribute(transformed, true)
		
		PLUtil.registerExtractPLTransform(compilePropathSource,project)
	}

	private List<String> getResolvedPathsFromConfiguration(Configuration configuration) {
		List paths = new ArrayList()
		if (configuration == null) {
			return paths
		}
		
		// Streaming the file collection resolves the configuration at this point; each entry
		// becomes its file's path string.
		FileCollection files = project.getObjects().fileCollection().from(configuration)
		List filesAsString = files.stream().map { it.path }.collect(Collectors.toList())
		paths.addAll(filesAsString)
		project.logger.debug("Resolved paths for configuration '${configuration.getName()}': ${paths}")

		return paths
	}

	List<String>  getCompilePropath(){
		// Resolution happens only on the first call, and later calls return the same cached list.
		// Dependencies added after that are therefore not reflected.
		if (compilePropath == null) {
				compilePropath = new ArrayList<String>()
				
				Configuration configuration = project.configurations.getByName(COMPILE_PROPATH)
				compilePropath.addAll(getResolvedPathsFromConfiguration(configuration))
				
				configuration = project.configurations.getByName(COMPILE_PROPATH_SOURCE)
				compilePropath.addAll(getResolvedPathsFromConfiguration(configuration))
			}
		
			return compilePropath
	}
	
}
