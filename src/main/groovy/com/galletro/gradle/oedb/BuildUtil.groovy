/*
 * Reads a JSON cache of string-keyed dependency lists into a map, printing a warning and returning
 * an empty map when parsing throws.
 */
package com.galletro.gradle.oedb

import groovy.json.JsonException
import groovy.json.JsonSlurper

public class BuildUtil {
    // Falls back to an empty map when the file isn't valid JSON
    public static Map<String, List<String>> loadDbDeps(String dbDepFile="build/dbDepCache.json"){
        // Stays the returned value if parsing throws.
        def dbDeps = [:]
        def js = new JsonSlurper()
        try{
            dbDeps = js.parse(new File(dbDepFile))
        }catch (JsonException jsonEx){
            println("WARN: couldn't parse DB dependencies file ${dbDepFile}, error: ${jsonEx}")
        }
        return dbDeps
    }
}
