/*
 * Base of the option classes: optionMap turns the object's own non-static fields into the
 * attribute map handed to PCT. Fields left null and fields the subclass excludes are left out, so
 * an unset option never overrides a value set elsewhere. Nested option objects add their own
 * entries through their own optionMap, and files reach PCT as absolute paths.
 */
package com.galletro.gradle.abl.config

import java.lang.reflect.Field
import java.lang.reflect.Modifier

abstract class BaseABLOptions implements Serializable, Cloneable {

    private static final long serialVersionUID = 0L

    Map<String, Object> optionMap() {
        Map<String, Object> map = [:]
        for (Class type = this.getClass(); type != null && BaseABLOptions.isAssignableFrom(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic() || field.getName().contains('$')) {
                    continue
                }
                field.setAccessible(true)
                Object value = readField(field)
                if (value == null || value instanceof BaseABLOptions || excludeFromAntProperties(field.getName())) {
                    continue
                }
                map.put(getAntPropertyName(field.getName()), getAntPropertyValue(field.getName(), value))
            }
        }
        return map
    }

    /**
     * Reads through the getter when there is one, so that lazily resolved values (such as
     * directories held as closures) reach PCT resolved.
     */
    private Object readField(Field field) {
        if (this.metaClass.respondsTo(this, 'get' + field.getName().capitalize())) {
            return this."${field.getName()}"
        }
        return field.get(this)
    }

    protected boolean excludeFromAntProperties(String fieldName) {
        return false
    }

    protected String getAntPropertyName(String fieldName) {
        return fieldName
    }

    /**
     * The PCT attribute name that the table gives for an option key; an unmapped key stops the
     * build rather than passing an unknown attribute on.
     */
    protected static String mappedAntPropertyName(Map<String, String> table, String key) {
        String pctFieldName = table[key]
        if (pctFieldName == null) {
            throw new Exception("Couldn't find an ANT property corresponding to property '${key}'")
        }
        return pctFieldName
    }

    protected def getAntPropertyValue(String fieldName, Object value) {
        if (value instanceof File) {
            return value.getAbsolutePath()
        }
        return value
    }

    @Override
    Object clone() throws CloneNotSupportedException {
        return super.clone()
    }
}
