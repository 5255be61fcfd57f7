/*
 * Reads the avm section of a parsed build config into three public fields: the working directory,
 * the avm options and the database connections. init must be called after construction and before
 * those fields are read, because until then they stay null. Each setter looks up one key in the
 * same avm ConfigObject.
 */
package com.galletro.gradle.abl.build

import com.galletro.gradle.common.ConfigUtil
import groovy.util.ConfigObject
import org.gradle.api.Project

/**
 * This class help us parse the ABLOEConfigs and fetch data from avm closure.
 */
public class ABLAvmConfigurations {
    
    /**
     * Held only to reach the static key names inside dynamic lookups such as
     * avm."${ENV_ATT.WRK_DIR}".
     */
    private static final ABLConfigAttributes ENV_ATT = new ABLConfigAttributes()
    
    private Project project
    
    /** Working or conf directory or XREF compilation directory */
    String wrkDir
    
    /** collection of avmOptions object */
    ConfigObject avmOptions

    /** collection of DbConnections Object */
    ConfigObject dbConnections            

    public ABLAvmConfigurations(Project project) {
        this.project = project
    }
    
    /**
     * All three setters read from the same avm object and do not depend on each other.
     */
    public void init(ConfigObject avm){
        this.setWrkDir(avm)
        this.setAvmOptions(avm)
        this.setDatabaseConfigurations(avm)
    }

    /** Uses the configured working directory, or the project directory when none is valid. */
    private void setWrkDir(ConfigObject avm){
        String configuredWrkDir = avm."${ENV_ATT.WRK_DIR}"

        // When the config gives no usable value, wrkDir falls back to the Gradle project directory
        // path, so it always ends up set.
        if(ConfigUtil.isValidConfigValue(configuredWrkDir)){
            this.wrkDir = configuredWrkDir
        }else{
            this.wrkDir = project.projectDir.path
        }
    }
    
    private void setAvmOptions(ConfigObject avm){
        // The value is stored exactly as the avm block holds it under the avmOptions key.
        this.avmOptions = avm."${ENV_ATT.AVM_OPTIONS}"
    }

    private setDatabaseConfigurations(ConfigObject avm){
        this.dbConnections = avm."${ENV_ATT.DATABASE}"
    }
}
