/*
 * Configures a Gradle task that runs one ABL procedure under the task name PCTRun. Its arguments
 * are the base task's arguments, then the AVM trait's arguments, then the procedure, merged into
 * one map.
 */
package com.galletro.gradle.abl.tasks

import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal

class ABLRun extends BaseABLTask implements BaseABLRunTrait, BaseABLAVMTrait {

    /**
     * Procedure to run
     */
    @Input
    String procedure

    void procedure(final String procedure){
        this.procedure = procedure
    }

    /**
     * Get all args for execution
     * @return Map<String, Object>
     */
    @Override
    @Internal
    Map<String, Object> getFinalArgs() {
        Map args = [:]
        // Order matters: the AVM arguments are added after the base arguments, so they overwrite
        // any base entry with the same key.
        args.putAll(super.getFinalArgs())
        args.putAll(this.getBaseABLAVMTaskFinalArgs())

        // Added last, so a 'procedure' key from either earlier source is replaced.
        args.put('procedure', this.procedure)

        return args
    }

    @Override
    boolean useSource() {
        return false
    }

    @Override
    @Internal
    String getTaskName() {
        return "PCTRun"
    }


    void printProperties() {
        println("--------------------Print properties for task '${this.getName()}'------------------------")
        // Prints "null" if no procedure was set.
        println("Procedure file: " + this.procedure)

        printBaseABLAVMTaskProperties()



        println("--------------------Print properties for task '${this.getName()}' end--------------------")
    }
}
