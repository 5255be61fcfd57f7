/*
 * Builds a PAS for OpenEdge web application archive by running the ABLWebAppPackage ant task into
 * the task's temporary directory, then repackaging its output. The task holds shared state in
 * webAppName, projectLocation and servicesList. getFinalArgs turns these into ant arguments. copy
 * runs the ant task, checks that the expected file exists, and adds its unpacked contents as a
 * source. It then fills in the manifest and hands off to the base copy. The manifest is seeded
 * with placeholders in the constructor and completed only at copy time, and subclasses override
 * these steps.
 */
package com.galletro.gradle.packaging.tasks.pasoe

import com.galletro.gradle.packaging.OEManifestProperties
import com.galletro.gradle.packaging.PackagingUtil
import com.galletro.gradle.packaging.tasks.BaseABLWarTask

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
import org.gradle.api.tasks.Optional
import org.gradle.internal.nativeintegration.filesystem.FileSystem
import org.gradle.internal.reflect.Instantiator
import org.gradle.work.DisableCachingByDefault

import java.util.stream.Collectors

@DisableCachingByDefault(because = 'Not worth caching')
class OEWar extends BaseABLWarTask {
    /**
     * A shared instance of the key holder, so this class and its subclasses can write
     * AttributeKeys.Name.
     */
    public static final OEManifestProperties.AttributeKeys AttributeKeys = new OEManifestProperties.AttributeKeys()
    
    /**
     * Filled through services(). Duplicates are kept here and removed only in getFinalArgs.
     */
    @Optional
    @Input
    List<String> servicesList = new ArrayList<String>()

    @Optional
    @Input
    Boolean verbose = false
    
    /**
     * Field initialisers call the injected getObjectFactory, which Gradle implements for the
     * generated task subclass.
     */
    private final Property<String> webAppName = objectFactory.property(String.class)
    
    private final Property<File> projectLocation = objectFactory.property(File.class)

    OEWar() {
        // The archive base name follows webAppName lazily, so a name set after construction is
        // still picked up.
        this.archiveBaseName.convention(webAppName)
        this.archiveBaseName.set(webAppName)

        // Dispatches to a subclass override, if any, before that subclass's own constructor body
        // runs.
        initManifest()
    }    

    @Inject
    protected Instantiator getInstantiator() {
        throw new UnsupportedOperationException()
    }

    @Inject
    protected FileSystem getFileSystem() {
        throw new UnsupportedOperationException()
    }

    @Inject
    protected FileResolver getFileResolver() {
        throw new UnsupportedOperationException()
    }

    @Inject
    protected FileLookup getFileLookup() {
        throw new UnsupportedOperationException()
    }

    @Inject
    protected DirectoryFileTreeFactory getDirectoryFileTreeFactory() {
        throw new UnsupportedOperationException()
    }

    @Inject
    protected DocumentationRegistry getDocumentationRegistry() {
        throw new UnsupportedOperationException()
    }

    @Inject
    ObjectFactory getObjectFactory() {
        throw new UnsupportedOperationException()
    }

    @Inject
    protected PropertyFactory getPropertyFactory() {
        throw new UnsupportedOperationException()
    }

    @Inject
    FileSystemOperations getFileSystemOperations() {
        throw new UnsupportedOperationException()
    }

    @Input
    Property<String> getWebAppName() {
        return webAppName
    }

    @Optional
    @InputDirectory
    Property<File> getProjectLocation() {
        return projectLocation
    }

    /**
     * A null array is ignored, null or blank entries are skipped, and the rest are trimmed;
     * services(" a ", "", null, "b") adds "a" and "b".
     */
    void services(String... services) {
        if (services != null) {
            services.findAll { stringToCheck -> !(stringToCheck == null || stringToCheck.isBlank()) }
                    .each { service ->
                        servicesList.add(service.trim())
                    }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    //                             Incremental Build                                 //
    // ////////////////////////////////////////////////////////////////////////////////

    @Internal
    protected boolean isIncremental() {
        return false
    }

    @Internal
    protected File getGeneratedArchiveFile() {
        return new File(temporaryDir, "${webAppName.get()}.${WAR_EXTENSION}")
    }

    // ////////////////////////////////////////////////////////////////////////////////
    //                             Archive Generation                                //
    // ////////////////////////////////////////////////////////////////////////////////
    @Override
    @Internal
    Map<String, Object> getFinalArgs() {
        def finalArgs = [:]
        
        // get() fails when no project location is set; copy only calls this after checking that
        // one is present.
        finalArgs.put("srcdir", projectLocation.get().path)
        finalArgs.put("dlc", dlcHome)
        finalArgs.put("verbose", verbose)
        finalArgs.put("isIncremental", isIncremental())
        finalArgs.put("webAppName", webAppName.get())
        
        // populate services if specified
        if (!servicesList.isEmpty()) {
            // The set drops duplicates but does not keep order, so ["a","b","a"] gives "a,b" or
            // "b,a". The destdir set below is the parent of getGeneratedArchiveFile, so the ant
            // output lands where copy looks for it.
            def servicesSet = servicesList.stream().collect(Collectors.toSet())
            def services = String.join(",", servicesSet)
            finalArgs.put("services", services)
        }

        // generate the archive in a temp folder first
        finalArgs.put("destdir", generatedArchiveFile.parentFile.path)

        return finalArgs
    }

    @Override
    protected void copy() {

        // generate the archive only when a project location is set
        def prjLoc = projectLocation.getOrNull()
        // Without a project location, nothing is generated and only the manifest update and base
        // copy run.
        if (prjLoc != null) {
            // calling ant task for generation of the archive
            project.ant.ABLWebAppPackage(finalArgs)

            File tmpArchiveLocation = generatedArchiveFile
            if (tmpArchiveLocation.exists()) {
                // add the generated archive
                this.from(project.zipTree(tmpArchiveLocation))
            } else {
                throw new Exception("""Generation of the archive file failed - '${tmpArchiveLocation.path}'. Please check the logs and provide valid inputs""")
            }
        }

        // update the manifest attributes
        updateManifest()

        // Runs last so that the added sources and the updated manifest are both part of the final
        // archive.
        super.copy()
    }

    protected void initManifest() {
        Attributes attributes = manifest.attributes
        attributes.put(AttributeKeys.ABLWebApplicationName, "")
        // Default version, which updateManifest never overwrites.
        attributes.put(AttributeKeys.ABLWebApplicationVersion, "0.0.0.0")
        attributes.put(AttributeKeys.PackageType, "")
        attributes.put(AttributeKeys.BuildDate, "")
        attributes.put(AttributeKeys.OpenEdgeTool, "")
    }

    protected void updateManifest() {
        Attributes attributes = manifest.attributes
        Attributes effectiveAttributes =  manifest.effectiveManifest.attributes

        updateDate(attributes, effectiveAttributes)
        attributes.put(AttributeKeys.ABLWebApplicationName, webAppName.get())
        attributes.put(AttributeKeys.PackageType, WAR_EXTENSION)
        attributes.put(AttributeKeys.OpenEdgeTool, OEManifestProperties.OPENEDGE_TOOL)
    }

    protected void updateDate(Attributes attributes, Attributes effectiveAttributes) {
        // Reads the effective manifest, so a build date that is already set is kept; null or the
        // empty placeholder from initManifest is replaced with the current date and time.
        def date = effectiveAttributes.get(AttributeKeys.BuildDate)
        if (date == null || date == "") {
            attributes.put(AttributeKeys.BuildDate, PackagingUtil.getDateTime())
        }
    }
}
