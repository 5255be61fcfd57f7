/*
 * Gives concrete ABL source-processing tasks a shared abstract Gradle SourceTask base that also
 * carries the common ABL task trait.
 */
package com.galletro.gradle.abl.tasks

import com.galletro.gradle.common.BaseABLTasksTrait

import javax.inject.Inject

import org.gradle.api.tasks.SourceTask
import org.gradle.api.tasks.util.PatternSet
import org.gradle.internal.Factory

/**
 * An abstract implementation of an ABL source task.
 *
 */
abstract class BaseABLSourceTask extends SourceTask implements BaseABLTasksTrait {
  /**
   * Gradle supplies this abstract getter's implementation through service injection, so subclasses
   * can get a PatternSetFactory without creating one.
   */
  @Inject
  protected abstract Factory<PatternSet> getPatternSetFactory()
}
