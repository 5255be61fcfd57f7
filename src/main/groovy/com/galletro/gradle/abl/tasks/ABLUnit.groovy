/*
 * Builds the argument map and property printout for an ABLUnit test run over source files. Its
 * only own state is outputDir, which getFinalArgs and printProperties both read.
 */
package com.galletro.gradle.abl.tasks

import javax.inject.Inject

import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.util.PatternSet
import org.gradle.internal.Factory

/**@package com.galletro.gradle.abl.tasks
 * Represents the ABLUnit custom task
 * ABLUnit is a built in tool from OpenEdge to test OpenEdge code
 *
 * The task is implementing the following traits:
 * <ul>
 * <li> BaseABLRunTrait     : to exec a progress session
 * <li> BaseABLAVMTrait     : to inject a list of abl parameter to configure the session
 * </ul>
 */
class ABLUnit extends BaseABLSourceTask implements BaseABLRunTrait, BaseABLAVMTrait {

  /* Destination directory for the test reports */
  @Optional @OutputDirectory
  String outputDir

  @Override
  @Inject
  protected Factory<PatternSet> getPatternSetFactory() {
    super.getPatternSetFactory()
  }

  @Override
  @Internal
  Map<String, Object> getFinalArgs() {
    Map args = [:]
    args.putAll(super.getFinalArgs())
    // Later putAll calls overwrite equal keys, so AVM arguments win over base task arguments.
    args.putAll(getBaseABLAVMTaskFinalArgs())

    // Set last so it overrides any destDir from either map. A null outputDir still stores the key
    // with a null value.
    args.put("destDir", outputDir)
    return args
  }

  @Override
  @Internal
  String getTaskName() {
    return "ABLUnit"
  }

  @Override
  boolean useSource() {
    return true
  }

  void printProperties() {
    println "--------------------Print properties for task '${name}'------------------------"
    println "Destination directory: " + outputDir
    // The AVM trait prints its own settings between the header and footer lines.
    printBaseABLAVMTaskProperties()
    println "--------------------Print properties for task '${name}' end--------------------"
  }
}
