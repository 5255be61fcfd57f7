/*
 * Builds an OpenEdge application archive (.oear) as a Gradle zip task. The constructor creates six
 * copy specs, each under a fixed top-level folder, and each accessor hands out a fresh child of
 * one of them so callers can add content per folder. At execution, copy() runs the Ant ABLApp task
 * only when an instance directory is set, then merges the archive it writes to temporaryDir into
 * this zip. It then stamps the manifest and hands off to the base class. ablAppName feeds both the
 * archive base name and the manifest, so it must be set before the task runs.
 */
package com.galletro.gradle.packaging.tasks.pasoe

import com.galletro.gradle.packaging.OEManifestProperties
import com.galletro.gradle.packaging.PackagingUtil
import com.galletro.gradle.packaging.tasks.BaseABLZipTaskWithManifest

import org.gradle.api.Action
import org.gradle.api.file.CopySpec
import org.gradle.api.file.FileSystemOperations
import org.gradle.api.internal.DocumentationRegistry
import org.gradle.api.internal.file.FileLookup
import org.gradle.api.internal.file.FileResolver
import org.gradle.api.internal.file.collections.DirectoryFileTreeFactory
import org.gradle.api.internal.file.copy.CopySpecInternal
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
import org.gradle.util.internal.ConfigureUtil
import org.gradle.work.DisableCachingByDefault

import javax.inject.Inject

@DisableCachingByDefault(because = 'Not worth caching')
class Oear extends BaseABLZipTaskWithManifest {

  static final String OEAR_EXTENSION = 'oear'

  /**
   * Gradle supplies these getters' bodies through injection; the throwing body runs only if the
   * task is created outside Gradle's instantiation.
   */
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

  /**
   * Each is a direct child of the root spec, pinned to one folder in the constructor and never
   * replaced.
   */
  private final CopySpecInternal tlr
  private final CopySpecInternal openedge
  private final CopySpecInternal bin
  private final CopySpecInternal conf
  private final CopySpecInternal webapps
  private final CopySpecInternal instance

  private final Property<String> ablAppName
  private final Property<File> instanceDirectory

  Oear() {
    super()
    ablAppName = objectFactory.property(String.class)
    instanceDirectory = objectFactory.property(File.class)

    archiveExtension.set(OEAR_EXTENSION)
    // Links the name lazily, so with no version or classifier set, ablAppName "Sports" yields
    // Sports.oear.
    archiveBaseName.set(ablAppName)
    // The convention applies only if the explicit value set above is later unset.
    archiveBaseName.convention(ablAppName)

    conf        = getRootSpec().addChild().into('conf')
    openedge    = getRootSpec().addChild().into('openedge')
    tlr         = getRootSpec().addChild().into('tlr')
    webapps     = getRootSpec().addChild().into('webapps')
    bin         = getRootSpec().addChild().into('bin')
    instance    = getRootSpec().addChild().into('instance')

    // Runs last so the manifest exists with placeholders before any user configuration can
    // override them.
    initManifest()
  }

  private void initManifest() {
    Attributes attributes = manifest.attributes
    attributes.put(AttributeKeys.ABLApplicationName, "")
    attributes.put(AttributeKeys.ABLApplicationVersion, "0.0.0.0")
    attributes.put(AttributeKeys.PackageType, "")
    attributes.put(AttributeKeys.BuildDate, "")
    attributes.put(AttributeKeys.OpenEdgeTool, "")
  }

  @Override
  protected String getManifestDirectoryInArchive() {
    // Places the manifest under conf, beside the files added through conf().
    return "conf"
  }

  @Input
  Property<String> getAblAppName() {
    return ablAppName
  }

  @Optional @InputDirectory
  Property<File> getInstanceDirectory() {
    return instanceDirectory
  }

  @Internal
  CopySpec getConf() {
    // Every call adds a new child spec, so repeated calls give separate specs that all copy into
    // conf.
    conf.addChild()
  }

  /**
   * Both overloads configure a new child and return it, so each block gets its own from/include
   * settings.
   */
  CopySpec conf(Closure configureClosure) {
    return ConfigureUtil.configure(configureClosure, getConf())
  }

  CopySpec conf(Action<? super CopySpec> configureAction) {
    CopySpec spec = getConf()
    configureAction.execute(spec)
    return spec
  }

  @Internal
  CopySpec getOpenedge() {
    openedge.addChild()
  }

  CopySpec openedge(Closure configureClosure) {
    return ConfigureUtil.configure(configureClosure, getOpenedge())
  }

  CopySpec openedge(Action<? super CopySpec> configureAction) {
    CopySpec spec = getOpenedge()
    configureAction.execute(spec)
    return spec
  }

  @Internal
  CopySpec getTlr() {
    tlr.addChild()
  }

  CopySpec tlr(Closure configureClosure) {
    return ConfigureUtil.configure(configureClosure, getTlr())
  }

  CopySpec tlr(Action<? super CopySpec> configureAction) {
    CopySpec spec = getTlr()
    configureAction.execute(spec)
    return spec
  }

  @Internal
  CopySpec getWebapps() {
    webapps.addChild()
  }

  CopySpec webapps(Closure configureClosure) {
    return ConfigureUtil.configure(configureClosure, getWebapps())
  }

  CopySpec webapps(Action<? super CopySpec> configureAction) {
    CopySpec spec = getWebapps()
    configureAction.execute(spec)
    return spec
  }

  @Internal
  CopySpec getBin() {
    bin.addChild()
  }

  CopySpec bin(Closure configureClosure) {
    return ConfigureUtil.configure(configureClosure, getBin())
  }

  CopySpec bin(Action<? super CopySpec> configureAction) {
    CopySpec spec = getBin()
    configureAction.execute(spec)
    return spec
  }

  @Internal
  CopySpec getInstance() {
    instance.addChild()
  }

  CopySpec instance(Closure configureClosure) {
    return ConfigureUtil.configure(configureClosure, getInstance())
  }

  CopySpec instance(Action<? super CopySpec> configureAction) {
    CopySpec spec = getInstance()
    configureAction.execute(spec)
    return spec
  }

  @Internal
  protected File getGeneratedArchiveFile() {
    // ABLApp gets this file's parent as destdir, so this name must match the file that task writes
    // there.
    return new File(temporaryDir, "${ablAppName.get()}.${OEAR_EXTENSION}")
  }

  @Override
  Map<String, Object> getFinalArgs() {
    def finalArgs = [:]
    finalArgs.put("appName",ablAppName.get())
    // get() throws when unset, so this is only called from copy() after the null check.
    finalArgs.put("instanceDir",instanceDirectory.get().path)
    finalArgs.put("fullExport",fullExport)
    // The PASOE home is taken under dlcHome at servers/pasoe.
    finalArgs.put("homeDir",new File(dlcHome,"servers/pasoe").path)
    finalArgs.put("destdir",generatedArchiveFile.parentFile.path)

    return finalArgs
  }

  /**
   * Defaults to true and is passed to ABLApp unchanged.
   */
  @Optional
  @Input
  Boolean fullExport = true

  @Override
  protected void copy() {
    def instanceDirFile = instanceDirectory.getOrNull()
    if (instanceDirFile != null) {
      // ABLApp writes the exported application archive into temporaryDir, named after ablAppName.
      project.ant.ABLApp(getFinalArgs())

      def tmpArchiveLocation = generatedArchiveFile

      // Adds the generated archive's entries to the root spec; zipTree is read lazily when the
      // archive is written.
      from(project.zipTree(tmpArchiveLocation))
    }
    // Must run before super.copy() so the stamped attributes go into the written manifest.
    updateManifest()

    super.copy()
  }

  /**
   * Update the manifest to contain the current date if the date was not provided by the user
   */
  protected void updateManifest() {
    Attributes attributes = manifest.attributes
    // The effective manifest includes merged manifests, so a BuildDate from any of them counts as
    // provided.
    Attributes effectiveAttributes = manifest.effectiveManifest.attributes

    updateDate(attributes,effectiveAttributes)
    attributes.put(AttributeKeys.ABLApplicationName, ablAppName.get())
    attributes.put(AttributeKeys.PackageType, OEAR_EXTENSION)
    attributes.put(AttributeKeys.OpenEdgeTool, OEManifestProperties.OPENEDGE_TOOL)
  }

  private void updateDate(Attributes attributes, Attributes effectiveAttributes) {
    def date = effectiveAttributes.get(AttributeKeys.BuildDate)

    // The "" placeholder from initManifest counts as missing, so an unset date becomes the current
    // time.
    if (date == null || date == "") {
      attributes.put(AttributeKeys.BuildDate, PackagingUtil.getDateTime())
    }
  }
}
