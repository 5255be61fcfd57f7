/*
 * Sets up the shared ABL build support on a project in a fixed order. It creates the ABL extension
 * first, then exposes the task classes under plain names and registers the PL artifact type. It
 * also creates two resolvable PL configurations, and the second requests transformed artifacts so
 * that the extract transform runs. The configuration step reads the extension by name, so the
 * extension must be created before it. After evaluation the extension's DLC property resets its
 * PCT dependencies.
 */
package com.galletro.gradle.abl.plugins

import com.galletro.gradle.abl.tasks.ABLCompile
import com.galletro.gradle.abl.tasks.ABLRun
import com.galletro.gradle.abl.tasks.ABLUnit
import com.galletro.gradle.abl.tasks.DBConnection
import com.galletro.gradle.oedb.BackupDB
import com.galletro.gradle.oedb.CreateDB
import com.galletro.gradle.oedb.LoadDBSchema
import com.galletro.gradle.packaging.ExtractPL
import com.galletro.gradle.packaging.ExtractPLTransform
import com.galletro.gradle.packaging.PL
import com.galletro.gradle.packaging.PLUtil
import com.galletro.gradle.packaging.tasks.APL
import com.galletro.gradle.packaging.tasks.pasoe.OESvcZip
import com.galletro.gradle.packaging.tasks.pasoe.OEWar
import com.galletro.gradle.packaging.tasks.pasoe.Oear
import com.galletro.gradle.packaging.tasks.pasoe.Oeds
import com.galletro.gradle.packaging.tasks.pasoe.Paar
import org.gradle.api.AntBuilder.AntMessagePriority
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration

public class ABLBasePlugin implements Plugin<Project> {
    @Override
    public void apply(Project p) {
        // This must come first because addConfigurationsForPLDependencies looks the extension up
        // by name and would fail without it.
        addExtension(p)

        //cut back on the logging.
        p.ant.setLifecycleLogLevel(AntMessagePriority.INFO)
        addReferencesForTaskTypes(p)
        addPLArtifactType(p)
        addConfigurationsForPLDependencies(p)
        // This runs once the build script has been evaluated, so the reset works on the
        // extension's final DLC property.
        p.afterEvaluate { project ->
           ABLExtension theExtension = p.extensions.getByType(ABLExtension)
           return theExtension.getDlcProperty().resetPctDependencies()
        }
    }

    private def addReferencesForTaskTypes(Project p){
        // These ext properties let build scripts refer to the task types by simple name, as in
        // type: ABLCompile, without imports.
        p.ext.ABLCompile = ABLCompile
        p.ext.ABLRun = ABLRun
        p.ext.ABLUnit = ABLUnit
        p.ext.DBConnection = DBConnection
        p.ext.PL = PL
        p.ext.ExtractPL = ExtractPL
        p.ext.APL = APL
        p.ext.ExtractPLTransform = ExtractPLTransform
        p.ext.OEWar = OEWar
        p.ext.OESvcZip = OESvcZip
        p.ext.Paar = Paar
        p.ext.Oear = Oear
        p.ext.Oeds = Oeds
        p.ext.BackupDB = BackupDB
        p.ext.CreateDB = CreateDB
        p.ext.LoadDBSchema = LoadDBSchema
    }

    private void addPLArtifactType(Project p){
        // maybeCreate reuses an artifact type of the same name if one already exists, so applying
        // the plugin twice does not fail.
        p.dependencies.artifactTypes.maybeCreate(PLUtil.PL_ARTIFACT_TYPE)
    }

    private void addConfigurationsForPLDependencies(Project p){
        // This configuration can be resolved but not consumed, so it collects PL dependencies for
        // this project without being offered to others.
        Configuration plConf = p.configurations.maybeCreate(PLUtil.PL_CONFIGURATION_NAME)
        plConf.setDescription("PL file dependencies")
        plConf.setVisible(false)
        plConf.setCanBeConsumed(false)
        plConf.setCanBeResolved(true)

        //configuration used to resolve PL dependencies but triggers the conversion to the source PL
        Configuration plSourceConf = p.configurations.maybeCreate(PLUtil.PL_SOURCE_CONFIGURATION_NAME)
        plSourceConf.setDescription("PL file with sources dependencies")
        plSourceConf.setVisible(false)
        plSourceConf.setCanBeConsumed(false)
        plSourceConf.setCanBeResolved(true)
        // Marking the configuration with transformed = true makes Gradle pick the registered
        // extract transform when resolving it.
        def transformed =  PLUtil.getTransformedAttribute(p)
        plSourceConf.attributes.attribute(transformed, true)
        
        ABLExtension abl = p.extensions.getByName(ABLExtension.NAME) //created in addExtension
        // The PCT dependencies are added here, and after evaluation they are reset through the
        // same DLC property.
        abl.getDlcProperty().addPctDependencies()
        //setup artifact transform - extracts the PL file
        PLUtil.registerExtractPLTransform(plSourceConf, p)
     }

    public void addExtension(Project p) {
        p.extensions.create(ABLExtension.NAME, ABLExtension, p)
    }
}
