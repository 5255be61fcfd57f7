package com.galletro.gradle.packaging.tasks

import com.galletro.gradle.common.BaseABLTasksTrait

import org.gradle.api.tasks.bundling.War

/**
 * This is the base class for all the war tasks.
 */
abstract class BaseABLWarTask extends War implements BaseABLTasksTrait {

}
