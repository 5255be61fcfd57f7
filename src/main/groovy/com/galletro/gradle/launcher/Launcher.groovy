/*
 * Stand-in for the Gradle host (Gradle is not served here): creates a Gradle project for a folder
 * with the gradle-api jar's ProjectBuilder, applies the folder's build.gradle, runs the
 * after-evaluate hooks and runs each named task after the tasks it depends on, printing each
 * task's name. A failing task ends the run with exit code 1.
 * Usage: Launcher <project folder> <task>...
 */
package com.galletro.gradle.launcher

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.internal.TaskInternal
import org.gradle.api.internal.tasks.TaskPropertyUtils
import org.gradle.internal.properties.OutputFilePropertyType
import org.gradle.internal.properties.PropertyValue
import org.gradle.internal.properties.PropertyVisitor
import org.gradle.internal.properties.bean.PropertyWalker
import org.gradle.testfixtures.ProjectBuilder

class Launcher {

    static void main(String[] args) {
        if (args.length < 2) {
            System.err.println('Usage: Launcher <project folder> <task>...')
            System.exit(2)
        }
        try {
            Project project = load(new File(args[0]))
            run(project, args.drop(1) as List)
        } catch (Throwable e) {
            System.err.println("FAILED: ${e.message}")
            Throwable cause = e.cause
            while (cause != null) {
                System.err.println("  caused by: ${cause.message}")
                cause = cause.cause
            }
            System.exit(1)
        }
        System.exit(0)
    }

    /** The host's part of configuring a project: apply its build script, then the after-evaluate hooks. */
    static Project load(File projectDir) {
        Project project = ProjectBuilder.builder().withProjectDir(projectDir.canonicalFile).withName(projectDir.canonicalFile.name).build()
        project.apply(from: 'build.gradle')
        project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)
        return project
    }

    /** Runs each named task after the tasks it depends on, each task once. */
    static void run(Project project, List<String> taskNames) {
        Set<Task> done = new LinkedHashSet<>()
        taskNames.each { name -> execute(project.tasks.getByPath(name), done) }
    }

    private static void execute(Task task, Set<Task> done) {
        if (!done.add(task)) {
            return
        }
        task.taskDependencies.getDependencies(task).sort { it.name }.each { execute(it, done) }
        println "> Task :${task.name}"
        createOutputDirectories(task)
        task.actions.each { action -> action.execute(task) }
    }

    /** Gradle creates a task's output directories, and those of its output files, before running it. */
    private static void createOutputDirectories(Task task) {
        PropertyWalker walker = task.project.services.get(PropertyWalker)
        TaskPropertyUtils.visitProperties(walker, (TaskInternal) task, new PropertyVisitor() {
            @Override
            void visitOutputFileProperty(String propertyName, boolean optional, PropertyValue value, OutputFilePropertyType type) {
                def resolved = value.call()
                if (resolved instanceof Map) {
                    resolved = resolved.values()
                }
                if (resolved != null) {
                    task.project.files(resolved).each { File file ->
                        (type.outputType.name() == 'DIRECTORY' ? file : file.parentFile).mkdirs()
                    }
                }
            }
        })
    }
}
