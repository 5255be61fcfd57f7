/*
 * Packages a PAS for OpenEdge service archive as a zip by reusing the ant-driven generation path
 * inherited from OEWar. It changes only the extension, the expected temporary file name, the
 * incremental flag and the manifest contents. Web application name and version are left out of its
 * manifest, so only package type, build date and tool are written.
 */
package com.galletro.gradle.packaging.tasks.pasoe

import com.galletro.gradle.packaging.OEManifestProperties

import org.gradle.api.java.archives.Attributes
import org.gradle.work.DisableCachingByDefault

/**
 * Service zip task for PAS for OpenEdge applications
 */
@DisableCachingByDefault(because = 'Not worth caching')
class OESvcZip extends OEWar {

    static final String SVC_ZIP_EXTENSION = 'zip'

    /**
     * The extension set here is also the one getGeneratedArchiveFile uses to predict the file name
     * the ant task writes.
     */
    OESvcZip() {
        // use zip as archive extension
        getArchiveExtension().set(SVC_ZIP_EXTENSION)
    }

    // ////////////////////////////////////////////////////////////////////////////////
    //                             Incremental Build                                 //
    // ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean isIncremental() {
        // Passed to the ant task as the isIncremental argument through getFinalArgs.
        return true
    }

    @Override
    protected File getGeneratedArchiveFile() {
        // Must match the name the ant task writes into destdir; if it does not, copy throws
        // because the file is not found.
        return new File(temporaryDir, "${webAppName.get()}.${SVC_ZIP_EXTENSION}")
    }

    @Override
    protected void initManifest() {
        Attributes attributes = manifest.attributes
        // This runs from the OEWar constructor, so these empty placeholders are set before this
        // class's constructor body runs.
        attributes.put(AttributeKeys.PackageType, "")
        attributes.put(AttributeKeys.BuildDate, "")
        attributes.put(AttributeKeys.OpenEdgeTool, "")
    }

    @Override
    protected void updateManifest() {
        Attributes attributes = manifest.attributes
        Attributes effectiveAttributes =  manifest.effectiveManifest.attributes

        updateDate(attributes, effectiveAttributes)
        attributes.put(AttributeKeys.PackageType, SVC_ZIP_EXTENSION)
        attributes.put(AttributeKeys.OpenEdgeTool, OEManifestProperties.OPENEDGE_TOOL)
    }
}
