/*
 * Merges several compile result JSON files into one pretty-printed JSON report. getResultFiles
 * selects the files in tempFolder whose names appear in resultFileNames. createResultFile starts
 * from the schema text in ABLCompile, appends each file's errors and warnings, and sums its
 * compiledFiles and errorFiles counts. It then overwrites outputJsonFile, and any failure is
 * rethrown with a message.
 */
package com.galletro.gradle.abl.tasks

import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import java.nio.file.Files
import java.nio.file.StandardOpenOption

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

/**
 * Merge multiple compile result files into one JSON file
 */
class GenerateCompileAblResultJson extends DefaultTask {

	@Input
    Set<String> resultFileNames

    @OutputFile
    File outputJsonFile

    @Internal
    File tempFolder

    @Internal
    JsonSlurper jsonSlurper = new JsonSlurper()

    @Optional
    @InputFiles
    File[] getResultFiles() {
        // Names are matched against bare file names inside tempFolder, so a listed name with no
        // matching file there is skipped.
        File[] resultFiles = tempFolder.listFiles({ f, name -> resultFileNames.contains(name) } as FilenameFilter)
        return resultFiles
    }

    @TaskAction
    def createResultFile() {
        try {
            File[] resultFiles = this.getResultFiles()

            def outputJson = jsonSlurper.parseText(ABLCompile.COMPILE_ABL_OUTPUT_JSON_SCHEMA)

            resultFiles.each {resFile -> 
                if(resFile.exists()) {
                    def respJson = jsonSlurper.parse(resFile)
                    // Missing keys count as empty lists or zero: errors [a] and [b] merge to [a,
                    // b], and compiledFiles 3 plus an absent value gives 3.
                    outputJson.errors = outputJson.errors + (respJson.errors ?: [])
                    outputJson.warnings = outputJson.warnings + (respJson.warnings ?: [])
                    outputJson.compiledFiles= outputJson.compiledFiles + (respJson.compiledFiles ?: 0)
                    outputJson.errorFiles = outputJson.errorFiles + (respJson.errorFiles ?: 0)
                }
            } 

            String json = JsonOutput.prettyPrint(JsonOutput.toJson(outputJson))
            // TRUNCATE_EXISTING stops a shorter report from leaving the tail of an earlier, longer
            // file behind.
            Files.writeString(outputJsonFile.toPath(), json, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
            println "Detailed compilation result saved at ${outputJsonFile.getPath()}"
        } catch (Exception e) {
            // The original exception is kept as the cause, so its stack trace survives the
            // wrapping.
            throw new Exception("Failed to produce compileAbl result json with following error: " + e.getMessage(), e)
        }
    }
}
