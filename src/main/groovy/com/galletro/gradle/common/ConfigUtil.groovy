/*
 * Loads Groovy config scripts through ConfigSlurper and copies their values onto model objects.
 * The String overloads turn a file path into a URL and delegate to the URL overloads, which can
 * bind variables the script sees. populateValue maps nested config blocks onto nested properties,
 * and getDefaultValue resolves a key from system properties, then project properties, then
 * environment variables.
 */
package com.galletro.gradle.common

import groovy.util.ConfigObject
import groovy.util.ConfigSlurper

import org.gradle.api.Project

class ConfigUtil {

    static ConfigObject readConfigFile(String groovyScriptFilePath) throws MalformedURLException {
        File groovyScriptFile = new File(groovyScriptFilePath)
        return ConfigUtil.readConfigFile(groovyScriptFile.toURI().toURL())
    }

    static ConfigObject readConfigFile(String groovyScriptFilePath, Map vars) throws MalformedURLException {
        File groovyScriptFile = new File(groovyScriptFilePath)
        return ConfigUtil.readConfigFile(groovyScriptFile.toURI().toURL(), vars)
    }

    static ConfigObject readConfigFile(URL groovyScriptURL) {
        return ConfigUtil.readConfigFile(groovyScriptURL, null)
    }

    static ConfigObject readConfigFile(URL groovyScriptURL, Map vars) {
        ConfigSlurper slurper = new ConfigSlurper()
        if (vars != null) {
            slurper.setBinding(vars)
        }
        ConfigObject configObject = null

        try {
            configObject = slurper.parse(groovyScriptURL)
            return configObject
        } catch (Exception e) {
            // Any parse failure is rethrown as a plain Exception whose message joins the URL path
            // and the cause's message.
            throw new Exception("Failed to read the config file: " + groovyScriptURL.getPath() + "\n" + e.getMessage())
        }
    }

    static boolean isValidConfigValue(Object configValue) {
        // Null, the literal string '[:]' and the empty string are rejected; anything else,
        // including whitespace-only text, counts as valid.
        if (configValue == null || configValue == '[:]' || configValue == '') {
            return false
        }
        return true
    }

    static void populateValue(Project project, ConfigObject configObj, Object modelObj) {
        if (configObj == null || modelObj == null) {
            return
        }
        configObj.each { key, value ->
            try {
            if (value instanceof ConfigObject) {
                // A nested block recurses into the model property of the same name, e.g. app {
                // name = 'x' } sets modelObj.app.name to 'x'.
                return populateValue(project, value, modelObj."${key}")
            } else {
                return modelObj."${key}" = value
            }
            } catch (Exception e) {
                // A missing property or failing setter is logged at debug level and skipped, so
                // the remaining keys still get set.
                return project.logger.debug("Failed to set the property '${key}'. \n" + e.getMessage())
            }
        }
    }

    static String getDefaultValue(Project project, String key) {
        String valueFromSystemProp = System.getProperty(key)
        if (valueFromSystemProp != null && ! valueFromSystemProp.isBlank()) {
            return valueFromSystemProp
        }
        String valueFromGradleProp = null
        try {
            // Looking up an unknown project property throws; that case falls through to the
            // environment variable.
            valueFromGradleProp = project."${key}"
        } catch (Exception e) {
            /* suppress exception */
        }

        if (valueFromGradleProp != null && ! valueFromGradleProp.isBlank()) {
            return valueFromGradleProp
        }
        String valueFromEnvVar = System.getenv(key)
        if (valueFromEnvVar != null && ! valueFromEnvVar.isBlank()) {
            return valueFromEnvVar
        }
        return null
    }
}
