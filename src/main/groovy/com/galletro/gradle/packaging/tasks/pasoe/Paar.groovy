/*
 * Gradle archive task that packages one named ABL service as a PAAR file. At execution, copy()
 * runs the Ant task PaarGeneration with the map from getFinalArgs. That task is expected to write
 * <serviceName>.paar into the task's temporary directory, and copy() then adds that file's
 * contents as a zip-tree source. Manifest attributes are filled with defaults at construction and
 * overwritten with the final service values just before the parent copy runs. The archive's base
 * name follows serviceName, and its extension is fixed to paar.
 */
package com.galletro.gradle.packaging.tasks.pasoe

import com.galletro.gradle.packaging.OEManifestProperties
import com.galletro.gradle.packaging.PackagingUtil
import com.galletro.gradle.packaging.tasks.BaseABLJARTask

import javax.inject.Inject

import org.gradle.api.file.FileSystemOperations
import org.gradle.api.internal.DocumentationRegistry
import org.gradle.api.internal.file.FileLookup
import org.gradle.api.internal.file.FileResolver
import org.gradle.api.internal.file.collections.DirectoryFileTreeFactory
import org.gradle.api.internal.provider.PropertyFactory
import org.gradle.api.java.archives.Attributes
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputDirectory
import org.gradle.api.tasks.Internal
import org.gradle.internal.nativeintegration.filesystem.FileSystem
import org.gradle.internal.reflect.Instantiator
import org.gradle.work.DisableCachingByDefault

@DisableCachingByDefault(because = "Not worth caching")
class Paar extends BaseABLJARTask {
    static final String PAAR_EXTENSION = "paar"
    static final OEManifestProperties.AttributeKeys AttributeKeys = new OEManifestProperties.AttributeKeys()

    private final Property<String> serviceName
    private final Property<File> projectLocation

    Paar() {
        getArchiveExtension().set(PAAR_EXTENSION)
        this.serviceName = objectFactory.property(String)
        this.projectLocation = objectFactory.property(File)
        // Both the convention and the value are wired to the serviceName provider, so service
        // "Orders" yields Orders.paar unless the base name is reassigned after construction.
        this.archiveBaseName.convention(serviceName)
        this.archiveBaseName.set(serviceName)
        // Defaults are written at construction so the attributes exist during configuration;
        // updateManifest later replaces all of them except the version.
        initManifest()
    }

    // Services injected by Gradle
    @Inject
    protected Instantiator getInstantiator() { throw new UnsupportedOperationException() }

    /**
     * Gradle generates the implementations of these injected getters, so the throwing bodies only
     * run on an instance Gradle did not create.
     */
    @Inject
    protected FileSystem getFileSystem() { throw new UnsupportedOperationException() }

    @Inject
    protected FileResolver getFileResolver() { throw new UnsupportedOperationException() }

    @Inject
    protected FileLookup getFileLookup() { throw new UnsupportedOperationException() }

    @Inject
    protected DirectoryFileTreeFactory getDirectoryFileTreeFactory() { throw new UnsupportedOperationException() }

    @Inject
    protected DocumentationRegistry getDocumentationRegistry() {  throw new UnsupportedOperationException() }

    @Inject
    ObjectFactory getObjectFactory() { throw new UnsupportedOperationException() }

    @Inject
    protected PropertyFactory getPropertyFactory() { throw new UnsupportedOperationException() }

    @Inject
    FileSystemOperations getFileSystemOperations() { throw new UnsupportedOperationException() }

    @Input
    Property<String> getServiceName() {
        return this.serviceName
    }

    @InputDirectory
    Property<File> getProjectLocation() {
        return this.projectLocation
    }

    @Input
    Boolean verbose = false

    @Internal
    protected File getGeneratedArchiveFile() {
        // The Ant task receives this file's parent as destdir, and copy() checks for this exact
        // name, so both must match what the generator writes, e.g. <temporaryDir>/Orders.paar.
        return new File(this.temporaryDir, "${serviceName.get()}.${PAAR_EXTENSION}")
    }

    @Override
    @Internal
    Map<String, Object> getFinalArgs() {
        Map finalArgs = [:]
        // Property.get() fails when no value is set, so serviceName and projectLocation must both
        // be set before the arguments are built.
        finalArgs.put('srcdir', this.projectLocation.get().path)
        finalArgs.put('dlc', this.dlcHome)
        finalArgs.put('verbose', this.verbose)
        finalArgs.put('services', this.serviceName.get())
        finalArgs.put('destdir', this.generatedArchiveFile.parentFile.path)
        return finalArgs
    }

    @Override
    protected void copy() {
        def prjLoc = this.projectLocation.getOrNull()
        // Without a project location, generation is skipped and only the manifest update and the
        // parent copy run.
        if (prjLoc != null) {
            //generate paar
            this.project.ant.PaarGeneration(this.finalArgs)

            //include files from the generated paar
            File tmpArchiveLocation = this.generatedArchiveFile
            // A missing output file after the Ant call is treated as a failed generation and
            // aborts the task.
            if (tmpArchiveLocation.exists()) {
                this.from(this.project.zipTree(tmpArchiveLocation))
            } else {
                throw new Exception("Generation of the archive file failed - '${tmpArchiveLocation.path}'. Please check the logs and provide valid inputs")
            }
        }
        // The manifest is finalised after the generated sources are added and before the parent
        // writes the archive, so the archive carries these final values.
        updateManifest()
        super.copy()
    }

    private void initManifest() {
        //initialize manifest attributes with default values
        Attributes attributes = this.manifest.attributes
        // The empty strings are placeholders; updateDate treats an empty BuildDate as absent.
        attributes.put(AttributeKeys.ABLServiceName, '')
        attributes.put(AttributeKeys.ABLServiceVersion, '0.0.0.0')
        attributes.put(AttributeKeys.ABLServiceType, '')
        attributes.put(AttributeKeys.PackageType, PAAR_EXTENSION)
        attributes.put(AttributeKeys.BuildDate, '')
        attributes.put(AttributeKeys.OpenEdgeTool, '')
    }

    private void updateManifest() {
        Attributes attributes = this.manifest.attributes
        // The effective manifest is read so that a build date supplied through merged manifests
        // also counts as present.
        Attributes effectiveAttributes = this.manifest.effectiveManifest.attributes
        this.updateDate(attributes, effectiveAttributes)

        attributes.put(AttributeKeys.ABLServiceName, serviceName.get())
        // The service type is always written as REST, whatever the inputs.
        attributes.put(AttributeKeys.ABLServiceType, 'REST')
        attributes.put(AttributeKeys.PackageType, PAAR_EXTENSION)
        attributes.put(AttributeKeys.OpenEdgeTool, OEManifestProperties.OPENEDGE_TOOL)
    }

    // sets the build date only when none is present yet
    private void updateDate(Attributes attributes, Attributes effectiveAttributes) {
        def date = effectiveAttributes.get(AttributeKeys.BuildDate)
        // A null or empty date gets the current date-time; any non-empty existing date is kept.
        if (date == null || date == '') {
            attributes.put(AttributeKeys.BuildDate, PackagingUtil.getDateTime())
        }
    }
}
