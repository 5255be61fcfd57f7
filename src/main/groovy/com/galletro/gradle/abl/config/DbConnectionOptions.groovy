/*
 * One database connection: the attributes of PCT's DBConnection/PCTConnection (mapped through
 * PCTAttributesMap's DB-connection options) and its aliases, which reach PCT as nested PCTAlias
 * elements rather than as an attribute.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.PCTAttributesMap
import groovy.transform.AutoClone
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

@AutoClone
class DbConnectionOptions extends BaseABLOptions implements Cloneable {

    private static final long serialVersionUID = 0L

    @Input @Optional
    String dbName

    @Input @Optional
    String parameterFile

    @Input @Optional
    String connectionParameters

    @Input @Optional
    String port

    @Input @Optional
    String host

    @Input @Optional
    String username

    @Input @Optional
    String password

    @Input @Optional
    String referenceId

    @Input @Optional
    String id

    @Input
    List<String> aliases = []

    @Override
    protected boolean excludeFromAntProperties(String fieldName) {
        return ABLConfigAttributes.ALIASES == fieldName
    }

    /**
     * A field without an entry in the table (connectionParameters) keeps its own name.
     */
    @Override
    protected String getAntPropertyName(String fieldName) {
        return PCTAttributesMap.PCT_DBCONNECTION_OPTIONS[fieldName] ?: fieldName
    }
}
