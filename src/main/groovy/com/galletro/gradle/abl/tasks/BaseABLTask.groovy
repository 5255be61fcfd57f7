package com.galletro.gradle.abl.tasks

import com.galletro.gradle.common.BaseABLTasksTrait

import org.gradle.api.DefaultTask

/**
 * An abstract implementation of an ABL task.
 *
 */
abstract class BaseABLTask extends DefaultTask implements BaseABLTasksTrait {
}
