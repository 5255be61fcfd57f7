/*
 * Holds the optional XREF STRING compile switches (enabled, append) as Gradle task inputs and maps
 * each field to its PCT compile attribute. Boolean and String setters exist for both, and values
 * are handed on unchanged.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.PCTAttributesMap
import groovy.transform.AutoClone
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

/**
 * Options for XREF STRING, mapped to the corresponding PCT compile attributes.
 */
@AutoClone
class XrefStringOptions  extends  BaseABLOptions implements java.lang.Cloneable {
   private static final long serialVersionUID = 0L

    @Input
    @Optional
    private Boolean enabled

   @Optional
   @Input
   private Boolean append

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled
    }

    /**
     * The String form is converted by ConfigOptionsUtil.getBoolean, so script text and Boolean
     * values end in the same field.
     */
    public void setEnabled(String enabled) {
        this.enabled = ConfigOptionsUtil.getBoolean(enabled)
    }

   public void setAppend(Boolean append) {
      this.append = append
   }

   public void setAppend(String append) {
      this.append = ConfigOptionsUtil.getBoolean(append)
   }

    @Override
    protected String getAntPropertyName(String fieldName){
        // The key is the XREF_STRING group plus the field name, so append becomes
        // '<XREF_STRING>.append' before the lookup.
        String ablFieldName = "${ABLConfigAttributes.XREF_STRING}.${fieldName}"
        String pctFieldName = PCTAttributesMap.PCT_COMPILE_OPTIONS[ablFieldName]
        // An unmapped field throws instead of yielding a null attribute name.
        if (pctFieldName == null){
            throw new Exception("Couldn't find an ANT property corresponding to property '${ablFieldName}'")
        }
        return pctFieldName
    }

   /**
    * This hands back the field's value exactly as stored, whatever its type.
    */
   @Override
   protected def getAntPropertyValue(String fieldName, Object value) {
      return value
   }
}
