/*
 * The strict-mode compile options, handed to PCT through PCTAttributesMap's compile options under
 * the strictOptions prefix.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.PCTAttributesMap
import groovy.transform.AutoClone
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

@AutoClone
class StrictOptions extends BaseABLOptions implements Cloneable {

    private static final long serialVersionUID = 0L

    /**
     * Each flag stays null until set, and optionMap skips nulls, so an unset flag never reaches
     * PCT.
     */
    @Input @Optional
    private Boolean requireFullNames

    @Input @Optional
    private Boolean requireFieldQualifiers

    @Input @Optional
    private Boolean requireFullKeywords

    @Input @Optional
    private Boolean requireReturnValues

    void setRequireFullNames(Boolean value) { this.requireFullNames = value }

    /**
     * The String overloads take script text: "true" in any case gives true, other non-blank text
     * gives false, and blank text resets the flag to null.
     */
    void setRequireFullNames(String value) { this.requireFullNames = ConfigOptionsUtil.getBoolean(value) }

    void setRequireFieldQualifiers(Boolean value) { this.requireFieldQualifiers = value }

    void setRequireFieldQualifiers(String value) { this.requireFieldQualifiers = ConfigOptionsUtil.getBoolean(value) }

    void setRequireFullKeywords(Boolean value) { this.requireFullKeywords = value }

    void setRequireFullKeywords(String value) { this.requireFullKeywords = ConfigOptionsUtil.getBoolean(value) }

    void setRequireReturnValues(Boolean value) { this.requireReturnValues = value }

    void setRequireReturnValues(String value) { this.requireReturnValues = ConfigOptionsUtil.getBoolean(value) }

    /**
     * Builds the key "<STRICT_OPTIONS>.<field>", for example STRICT_OPTIONS + ".requireFullNames",
     * and looks it up in the compile options table; a field without an entry there stops the
     * build.
     */
    @Override
    protected String getAntPropertyName(String fieldName) {
        return mappedAntPropertyName(PCTAttributesMap.PCT_COMPILE_OPTIONS, "${ABLConfigAttributes.STRICT_OPTIONS}.${fieldName}")
    }
}
