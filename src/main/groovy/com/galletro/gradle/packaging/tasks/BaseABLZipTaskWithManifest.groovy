/*
 * A BaseABLZipTask with a manifest, written as MANIFEST.MF into the archive at
 * getManifestDirectoryInArchive() (META-INF unless a subclass says otherwise).
 */
package com.galletro.gradle.packaging.tasks

import com.galletro.gradle.packaging.OEManifestProperties

import org.gradle.api.java.archives.Manifest
import org.gradle.api.java.archives.internal.DefaultManifest
import org.gradle.api.tasks.Internal
import org.gradle.util.internal.ConfigureUtil

abstract class BaseABLZipTaskWithManifest extends BaseABLZipTask {

    /**
     * A public field named like the nested class, so task scripts write AttributeKeys.X through
     * the instance.
     */
    public static final OEManifestProperties.AttributeKeys AttributeKeys = new OEManifestProperties.AttributeKeys()

    private final Manifest manifest

    BaseABLZipTaskWithManifest() {
        // Built with the task's file resolver, so files merged into the manifest resolve against
        // the project.
        manifest = new DefaultManifest(getFileResolver())
        // addFirst places the manifest's child spec ahead of the other content. The from closure
        // runs only when the copy runs, so attributes set up to super.copy() are written; the file
        // is rewritten in the task's temporary directory each time.
        getRootSpec().addFirst().into(getManifestDirectoryInArchive()).from({
            File manifestFile = new File(getTemporaryDir(), "MANIFEST.MF")
            manifest.writeTo(manifestFile)
            return manifestFile
        })
    }

    @Internal
    Manifest getManifest() {
        return manifest
    }

    /**
     * Changes the existing manifest in place and returns the task, so calls can chain.
     */
    BaseABLZipTaskWithManifest manifest(Closure configureClosure) {
        ConfigureUtil.configure(configureClosure, manifest)
        return this
    }

    /**
     * Subclasses override this to put MANIFEST.MF in another folder.
     */
    @Internal
    protected String getManifestDirectoryInArchive() {
        return "META-INF"
    }
}
