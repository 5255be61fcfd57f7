package com.galletro.gradle.packaging.tasks

import com.galletro.gradle.common.BaseABLTasksTrait
import org.gradle.api.tasks.bundling.Zip

/**
 * An abstract base class for Zip tasks that also have the
 * {@link BaseABLTasksTrait} applied to them
 */
abstract class BaseABLZipTask extends Zip implements BaseABLTasksTrait{
}
