/*
 * Holds the optional V6 frame compile switches (enabled, reverse video, underline) as Gradle task
 * inputs and maps each field name to its PCT compile attribute name. Every switch has a Boolean
 * setter and a String setter, the latter converted by ConfigOptionsUtil.getBoolean, so a null
 * field means the option was never set.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.PCTAttributesMap
import groovy.transform.AutoClone
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

/**
 * V6 frame compile options, mapped to the corresponding PCT compile attributes.
 */
@AutoClone
class V6FrameOptions  extends  BaseABLOptions implements java.lang.Cloneable {
   private static final long serialVersionUID = 0L

    @Input
    @Optional
    private Boolean enabled

   @Optional
   @Input
   private Boolean useRevVideo

   @Optional
   @Input
   private Boolean useUnderline

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled
    }

    /**
     * The String overload lets build scripts pass textual values, and parsing is left to
     * ConfigOptionsUtil.getBoolean.
     */
    public void setEnabled(String enabled) {
        this.enabled = ConfigOptionsUtil.getBoolean(enabled)
    }

   public void setUseRevVideo(Boolean useRevVideo) {
      this.useRevVideo = useRevVideo
   }

   public void setUseRevVideo(String useRevVideo) {
      this.useRevVideo = ConfigOptionsUtil.getBoolean(useRevVideo)
   }

   public void setUseUnderline(Boolean useUnderline) {
      this.useUnderline = useUnderline
   }

   public void setUseUnderline(String useUnderline) {
      this.useUnderline = ConfigOptionsUtil.getBoolean(useUnderline)
   }

    @Override
    protected String getAntPropertyName(String fieldName){
        // The key is prefixed with the V6 frame group: useUnderline becomes
        // '<V6_FRAME>.useUnderline' before the PCT_COMPILE_OPTIONS lookup.
        String ablFieldName = "${ABLConfigAttributes.V6_FRAME}.${fieldName}"
        String pctFieldName = PCTAttributesMap.PCT_COMPILE_OPTIONS[ablFieldName]
        // A field with no mapping fails at once with an exception rather than returning a null
        // attribute name.
        if (pctFieldName == null){
            throw new Exception("Couldn't find an ANT property corresponding to property '${ablFieldName}'")
        }
        return pctFieldName
    }
}
