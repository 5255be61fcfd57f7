/*
 * Profiler settings of an AVM task: on/off and the output directory, handed to PCT as a nested
 * Profiler element when enabled.
 */
package com.galletro.gradle.abl.config

import org.gradle.api.Project
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Optional

class ProfilerOptions extends BaseABLOptions {

    private static final long serialVersionUID = 0L

    private transient Project project

    @Input @Optional
    Boolean enabled

    private Object outputDir

    ProfilerOptions(Project project) {
        this.project = project
    }

    void setOutputDir(Object outputDir) {
        this.outputDir = outputDir
    }

    @Internal
    String getOutputDir() {
        return outputDir == null ? null : project.file(outputDir).path
    }
}
