package com.galletro.gradle.packaging.tasks

import com.galletro.gradle.common.BaseABLTasksTrait

import org.gradle.api.tasks.bundling.Jar

/**
 * This is the base class for all our custom jar tasks.
 */
abstract class BaseABLJARTask extends Jar implements BaseABLTasksTrait {

}
