/*
 * The AVM session options of PCTAttributesMap's AVM map: temp directory, TTY mode, XCODE session
 * key, parameter file and assemblies directory. Set from build.config (avm.avmOptions) and from
 * the abl extension or a task; directories reach PCT as paths resolved against the project.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.PCTAttributesMap
import groovy.transform.AutoClone
import org.gradle.api.Project
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Nested
import org.gradle.api.tasks.Optional

@AutoClone
class AvmOptions extends BaseABLOptions implements Cloneable {

    private static final long serialVersionUID = 0L

    private transient Project project

    @Input @Optional
    String tmpDir

    @Nested
    BooleanOption tty = new BooleanOption(PCTAttributesMap.AVM_OPTIONS_MAP[ABLConfigAttributes.TTY_ENABLED], false)

    @Input @Optional
    String xcodeSessionKey

    @Input @Optional
    String parameterFile

    @Input @Optional
    String assembliesDir

    AvmOptions(Project project) {
        this.project = project
    }

    void tty(Closure cfg) {
        project.configure(tty, cfg)
    }

    @Override
    Map<String, Object> optionMap() {
        Map<String, Object> map = super.optionMap()
        map.putAll(tty.optionMap())
        return map
    }

    @Override
    protected String getAntPropertyName(String fieldName) {
        return mappedAntPropertyName(PCTAttributesMap.AVM_OPTIONS_MAP, fieldName)
    }

    @Override
    protected def getAntPropertyValue(String fieldName, Object value) {
        if (fieldName in [ABLConfigAttributes.TMP_DIR, ABLConfigAttributes.PARAMETER_FILE, ABLConfigAttributes.ASSEMBLIES_DIR]) {
            return project.file(value).path
        }
        return value
    }
}
