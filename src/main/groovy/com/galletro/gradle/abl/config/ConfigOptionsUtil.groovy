/*
 * Converts option values given as script text.
 */
package com.galletro.gradle.abl.config

class ConfigOptionsUtil {

    /**
     * Turns text such as "true" or "FALSE" into a Boolean; null and blank text stay null.
     */
    static Boolean getBoolean(String value) {
        if (value == null || value.isBlank()) {
            return null
        }
        return Boolean.valueOf(value.trim())
    }
}
