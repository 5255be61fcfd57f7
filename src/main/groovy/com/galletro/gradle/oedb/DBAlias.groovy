/*
 * Gradle task input holding an alias name and an optional noError flag.
 */
package com.galletro.gradle.oedb

import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

class DBAlias{
    @Input
    String name
    @Optional
    @Input
    Boolean noError

}
