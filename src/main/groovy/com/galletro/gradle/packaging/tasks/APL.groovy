package com.galletro.gradle.packaging.tasks

import com.galletro.gradle.packaging.OEManifestProperties
import com.galletro.gradle.packaging.PackagingUtil

import javax.inject.Inject

import org.gradle.api.file.FileSystemOperations
import org.gradle.api.internal.DocumentationRegistry
import org.gradle.api.internal.file.FileLookup
import org.gradle.api.internal.file.FileResolver
import org.gradle.api.internal.file.collections.DirectoryFileTreeFactory
import org.gradle.api.internal.provider.PropertyFactory
import org.gradle.api.java.archives.Attributes
import org.gradle.api.java.archives.ManifestException
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.bundling.ZipEntryCompression
import org.gradle.internal.nativeintegration.filesystem.FileSystem
import org.gradle.internal.reflect.Instantiator
import org.gradle.work.DisableCachingByDefault

/**
 * Builds an archive with the "apl" extension whose manifest is seeded with placeholder attributes
 * at construction and then completed, validated or defaulted just before the archive is written.
 */
@DisableCachingByDefault(because = "Not worth caching")
class APL extends BaseABLJARTask  {
  
  /**
   * Used both as the archive file extension and as the PackageType manifest value written in
   * updateManifest.
   */
  static final String DEFAULT_EXTENSION = "apl"
  /**
   * Public static instances of the OEManifestProperties value holders, exposed on the task; the
   * methods below refer to the nested types through OEManifestProperties directly rather than
   * through these fields.
   */
  public static final OEManifestProperties.AttributeKeys AttributeKeys = new OEManifestProperties.AttributeKeys()
  public static final OEManifestProperties.SignaturePolicyValues SignaturePolicy = new OEManifestProperties.SignaturePolicyValues()
  public static final OEManifestProperties.ValidationPolicyValues ValidationPolicy = new OEManifestProperties.ValidationPolicyValues()
  public static final OEManifestProperties.BuildOSValues BuildOS = new OEManifestProperties.BuildOSValues()

  /**
   * Entries are STORED, meaning they are written uncompressed. initManifest runs last so every
   * known key exists in the manifest from the moment the task is created.
   */
  APL() {
    getArchiveExtension().set(DEFAULT_EXTENSION)
    setEntryCompression(ZipEntryCompression.STORED)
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
  
  /*
	 * Gets an {@link ObjectFactory} instance.
	 */
	@Inject
	public ObjectFactory getObjectFactory() {
		throw new UnsupportedOperationException()
	}
  
  @Inject
  protected PropertyFactory getPropertyFactory() {
		throw new UnsupportedOperationException()
	}

  /**
	 * Get the {@link FileSystemOperations} service to perform filesystem operations
	 * @return FileSystemOperations
	 */
	@Inject
	public FileSystemOperations getFileSystemOperations() {
		throw new UnsupportedOperationException()
	}

  private void initManifest(){
    def attributes = manifest.attributes
    def empty = ""
    def defaultComponentVersion = "0.0.0.0"
    attributes.put(OEManifestProperties.AttributeKeys.ImplementationTitle, empty)
    attributes.put(OEManifestProperties.AttributeKeys.ImplementationVendor, empty)
    attributes.put(OEManifestProperties.AttributeKeys.ImplementationVersion, defaultComponentVersion)
    attributes.put(OEManifestProperties.AttributeKeys.ImplementationVendorID, empty)
    attributes.put(OEManifestProperties.AttributeKeys.ComponentName, empty)
    attributes.put(OEManifestProperties.AttributeKeys.PackageType, empty)
    attributes.put(OEManifestProperties.AttributeKeys.SignaturePolicy, empty)
    attributes.put(OEManifestProperties.AttributeKeys.ValidationPolicy, empty)
    attributes.put(OEManifestProperties.AttributeKeys.BuildOS, empty)
    attributes.put(OEManifestProperties.AttributeKeys.BuildDate, empty)
    attributes.put(OEManifestProperties.AttributeKeys.OpenEdgeTool, empty)
    attributes.put(OEManifestProperties.AttributeKeys.OpenEdgeVersion, empty)
  }

  /**
   * The manifest is completed here, at execution time, rather than in the constructor. This lets
   * values set during configuration take effect, and updateManifest must finish before super.copy
   * writes the archive.
   */
  @Override
  protected void copy() {
    updateManifest()
    super.copy()
  }
  
  /**
   * Values are read from the effective manifest, which also reflects manifests merged into this
   * one. Corrections are written to the task's own attributes, which feed the effective manifest.
   */
  private void updateManifest(){
    def manifestAttributes = manifest.getAttributes()
    def manifestEffectiveAttributes = manifest.effectiveManifest.getAttributes()

    // updateVendor throws a ManifestException when ImplementationVendor is still blank, for
    // example left at the "" from initManifest. That stops the build before any later attribute is
    // filled, although the title has already been set by then.
    updateTitle(manifestAttributes, manifestEffectiveAttributes)
    updateVendor(manifestEffectiveAttributes)
    updateVendorID(manifestAttributes, manifestEffectiveAttributes)
    updateComponent(manifestAttributes, manifestEffectiveAttributes)
    updateDate(manifestAttributes, manifestEffectiveAttributes)
    updateBuildOS(manifestAttributes, manifestEffectiveAttributes)
    updateOpenEdgeVersion(manifestAttributes, manifestEffectiveAttributes)
    updateSignaturePolicy(manifestAttributes, manifestEffectiveAttributes)
    updateValidationPolicy(manifestAttributes, manifestEffectiveAttributes)

    // These two attributes are overwritten unconditionally, so any value a user gives for
    // PackageType or OpenEdgeTool is replaced.
    manifestAttributes.put(OEManifestProperties.AttributeKeys.PackageType, DEFAULT_EXTENSION)
    manifestAttributes.put(OEManifestProperties.AttributeKeys.OpenEdgeTool, OEManifestProperties.OPENEDGE_TOOL)
  } 

  /**
   * A blank value gets the default with no warning. Any other value is converted to text,
   * upper-cased and looked up as an enum constant, and the constant itself is stored. For example,
   * "foo" becomes "FOO"; if no constant has that name, valueOf throws IllegalArgumentException and
   * the default is stored with a warning.
   */
  private void updateValidationPolicy(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def validationPolicy = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.ValidationPolicy)
    if(validationPolicy == null || validationPolicy == ""){
      manifestAttributes.put(OEManifestProperties.AttributeKeys.ValidationPolicy, OEManifestProperties.DEFAULT_VALIDATION_POLICY)
      return
    }
    try{
      def value = resolveValueToString(validationPolicy)
      def validationPolicyAsEnum = OEManifestProperties.ValidationPolicy.valueOf(value.toUpperCase())
      manifestAttributes.put(OEManifestProperties.AttributeKeys.ValidationPolicy, validationPolicyAsEnum)
    }catch(IllegalArgumentException ignored){
      manifestAttributes.put(OEManifestProperties.AttributeKeys.ValidationPolicy, OEManifestProperties.DEFAULT_VALIDATION_POLICY)
      logger.warn "Incompatible value provided for '${OEManifestProperties.AttributeKeys.ValidationPolicy}' attribute. Using default value"
    }
  }

  /**
   * Follows the same rules as updateValidationPolicy. A Provider that is not present resolves to
   * "", so valueOf("") fails and the default is stored with a warning.
   */
  private void updateSignaturePolicy(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def signaturePolicy = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.SignaturePolicy)
    if(signaturePolicy == null || signaturePolicy == ""){
      manifestAttributes.put(OEManifestProperties.AttributeKeys.SignaturePolicy, OEManifestProperties.DEFAULT_SIGNATURE_POLICY)
      return
    }
    try{
      def value = resolveValueToString(signaturePolicy)
      def signaturePolicyAsEnum = OEManifestProperties.SignaturePolicy.valueOf(value.toUpperCase())
      manifestAttributes.put(OEManifestProperties.AttributeKeys.SignaturePolicy, signaturePolicyAsEnum)
    }catch(IllegalArgumentException ignored){
      manifestAttributes.put(OEManifestProperties.AttributeKeys.SignaturePolicy, OEManifestProperties.DEFAULT_SIGNATURE_POLICY)
      logger.warn "Incompatible value provided for '${OEManifestProperties.AttributeKeys.SignaturePolicy}' attribute. Using default value"
    }
  }
  
  /**
   * The fallback is read from the task's extra property openedgeVersion. A non-blank user value is
   * kept as given, with no validation.
   */
  private void updateOpenEdgeVersion(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def oeVersion = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.OpenEdgeVersion)
    if(oeVersion == null || oeVersion == "") manifestAttributes.put(OEManifestProperties.AttributeKeys.OpenEdgeVersion, ext.openedgeVersion)
  }
  
  /**
   * Follows the same blank, enum-lookup and default-with-warning rules as the two policy methods.
   */
  private void updateBuildOS(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def os = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.BuildOS)
    if(os == null || os == ""){
      manifestAttributes.put(OEManifestProperties.AttributeKeys.BuildOS, OEManifestProperties.DEFAULT_BUILD_OS)
      return
    }
    try {
      def value = resolveValueToString(os)
      def osAsEnum = OEManifestProperties.BuildOS.valueOf(value.toUpperCase())
      manifestAttributes.put(OEManifestProperties.AttributeKeys.BuildOS, osAsEnum)
    } catch (IllegalArgumentException ignored){
      manifestAttributes.put(OEManifestProperties.AttributeKeys.BuildOS, OEManifestProperties.DEFAULT_BUILD_OS)
      logger.warn "Incompatible value provided for '${OEManifestProperties.AttributeKeys.BuildOS}' attribute. Using default value"
    }
  }

  /**
   * Stamps the current time from PackagingUtil only when no build date was supplied.
   */
  private void updateDate(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def date = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.BuildDate)
    if(date == null || date == "") manifestAttributes.put(OEManifestProperties.AttributeKeys.BuildDate, PackagingUtil.getDateTime())
  }

  /**
   * The archive file name Provider is used as the fallback component name.
   */
  private void updateComponent(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def component = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.ComponentName)
    if(component == null || component == "") manifestAttributes.put(OEManifestProperties.AttributeKeys.ComponentName, getArchiveFileName())
  }
  
  /**
   * A blank vendor ID is removed rather than written as an empty entry, so the finished manifest
   * omits it.
   */
  private void updateVendorID(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def vendorID = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.ImplementationVendorID)
    if(vendorID == null || vendorID == "") manifestAttributes.remove(OEManifestProperties.AttributeKeys.ImplementationVendorID)
  }

  private void updateVendor(Attributes manifestEffectiveAttributes){
    def vendor = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.ImplementationVendor)
    if(vendor == null || vendor == "") throw new ManifestException("The '${OEManifestProperties.AttributeKeys.ImplementationVendor}' attribute is required")
  }

  /**
   * A blank title falls back to the archive file name, in the same way as ComponentName.
   */
  private void updateTitle(Attributes manifestAttributes, Attributes manifestEffectiveAttributes){
    def title = manifestEffectiveAttributes.get(OEManifestProperties.AttributeKeys.ImplementationTitle)
    if(title == null || title == "") manifestAttributes.put(OEManifestProperties.AttributeKeys.ImplementationTitle, getArchiveFileName())
  }
  
  /**
   * Unwraps a Provider before converting it, so a Provider of "win" yields "win" and an absent
   * Provider yields "". Any other value is converted with toString. The update methods call this
   * only after ruling out null and "" values.
   */
  public static String resolveValueToString(def value){
    def underlyingValue = value
    if(value instanceof Provider){
      Provider provider = (Provider) value
      if(!provider.isPresent()) return ""
      underlyingValue = provider.get()
    }
    return underlyingValue.toString()
  }
}
