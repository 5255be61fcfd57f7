/*
 * The languages compile options (language list and text segment growth), handed to PCT through
 * PCTAttributesMap's compile options under the languages prefix.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.PCTAttributesMap
import groovy.transform.AutoClone
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

@AutoClone
class LanguagesOptions extends BaseABLOptions implements Cloneable {

    private static final long serialVersionUID = 0L

    @Input @Optional
    String list

    @Input @Optional
    Integer textSegGrow

    @Override
    protected String getAntPropertyName(String fieldName) {
        return mappedAntPropertyName(PCTAttributesMap.PCT_COMPILE_OPTIONS, "${ABLConfigAttributes.LANGUAGES}.${fieldName}")
    }
}
