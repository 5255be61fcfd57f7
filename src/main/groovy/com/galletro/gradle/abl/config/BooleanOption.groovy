/*
 * An on/off option handed to PCT under one attribute name. The value given at construction is
 * the option's default, which PCT applies on its own, so it is not kept; only a value set
 * afterwards reaches PCT, so an option left unset on a task never overrides the one from the abl
 * extension.
 */
package com.galletro.gradle.abl.config

import groovy.transform.AutoClone
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

@AutoClone
class BooleanOption extends BaseABLOptions implements Cloneable {

    private static final long serialVersionUID = 0L

    private String antName

    @Input
    @Optional
    private Boolean enabled

    BooleanOption(String antName, Boolean defaultValue) {
        this.antName = antName
    }

    Boolean getEnabled() {
        return enabled
    }

    void setEnabled(Boolean enabled) {
        this.enabled = enabled
    }

    void setEnabled(String enabled) {
        this.enabled = ConfigOptionsUtil.getBoolean(enabled)
    }

    @Override
    Map<String, Object> optionMap() {
        Map<String, Object> map = [:]
        if (enabled != null) {
            map.put(antName, enabled)
        }
        return map
    }
}
