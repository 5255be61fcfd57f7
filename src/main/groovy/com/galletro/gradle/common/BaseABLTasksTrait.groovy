/*
 * Lets ABL execution tasks read and set the DLC home and OpenEdge version, which are stored on the
 * project's ABLExtension, so every task using this trait shares them. User arguments accumulate in
 * a map that getFinalArgs copies and tops up with dlcHome.
 */
package com.galletro.gradle.common

import com.galletro.gradle.abl.plugins.ABLExtension

import org.gradle.api.tasks.Console
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Optional

// Generic trait for ABL execution aware tasks

trait BaseABLTasksTrait {
    @Input
    String getDlcHome() {
        return ext.dlcHome
    }
    void setDlcHome(def dlcHome) {
        ext.dlcHome = dlcHome
    }

    @Console
    String getOpenedgeVersion() {
        return ext.openedgeVersion
    }
    void setOpenedgeVersion(def openedgeVersion) {
        ext.openedgeVersion= openedgeVersion
    }

    void arguments(Map args) {
        this.arguments.putAll(args)
    }

    @Input
    @Optional
    Map arguments = [:]

    @Internal
    ABLExtension getExt() {
        return project.extensions.getByType(ABLExtension)
    }

    @Internal
    Map<String,Object> getFinalArgs() {
        Map args = [:]
        args.putAll(arguments)
        // Added after the user arguments, so it replaces any 'dlcHome' key passed through
        // arguments.
        args.put('dlcHome', this.dlcHome)
        return args
    }
}
