/*
 * Applying the plugin first applies the ABL base plugin and Gradle's base plugin, then initialises
 * the project builder on the target project, and registers a checkAbl task that only prints a
 * greeting.
 */
package com.galletro.gradle.abl.plugins

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.BasePlugin

/**
 * The Gradle plugin to build PROGRESS projects
 *
 */
class ABLPlugin implements  Plugin<Project>{

    /**
     * Apply the plugin
     * @param target    The project to apply this plugin
     */
    void apply(final Project target) {

        target.pluginManager.apply(ABLBasePlugin)
        target.pluginManager.apply(BasePlugin)

        ABLProjectBuilder projectBuilder = new ABLProjectBuilder(target)
        projectBuilder.init()

        target.task('checkAbl') {
            doLast {
                println 'Hello from ABLPlugin'
            }
        }
    }
}
