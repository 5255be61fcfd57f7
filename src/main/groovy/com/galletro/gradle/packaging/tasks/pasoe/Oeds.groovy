/*
 * Builds an archive with the "oeds" extension whose manifest carries its package type, build date
 * and tool, like Oear.
 */
package com.galletro.gradle.packaging.tasks.pasoe

import com.galletro.gradle.packaging.OEManifestProperties
import com.galletro.gradle.packaging.PackagingUtil
import com.galletro.gradle.packaging.tasks.BaseABLZipTaskWithManifest

import org.gradle.api.java.archives.Attributes
import org.gradle.work.DisableCachingByDefault

@DisableCachingByDefault(because = 'Not worth caching')
class Oeds extends BaseABLZipTaskWithManifest {

  static final String OEDS_EXTENSION = 'oeds'

  Oeds() {
    archiveExtension.set(OEDS_EXTENSION)
    Attributes attributes = manifest.attributes
    // Empty placeholders; copy replaces package type and tool every time.
    attributes.put(AttributeKeys.PackageType, "")
    attributes.put(AttributeKeys.BuildDate, "")
    attributes.put(AttributeKeys.OpenEdgeTool, "")
  }

  @Override
  protected void copy() {
    Attributes attributes = manifest.attributes
    // Reads the effective manifest, so a date given in the script or by a merged manifest is kept;
    // only a null or empty date is replaced with the current time.
    def date = manifest.effectiveManifest.attributes.get(AttributeKeys.BuildDate)
    if (date == null || date == "") {
      attributes.put(AttributeKeys.BuildDate, PackagingUtil.getDateTime())
    }
    attributes.put(AttributeKeys.PackageType, OEDS_EXTENSION)
    attributes.put(AttributeKeys.OpenEdgeTool, OEManifestProperties.OPENEDGE_TOOL)
    // The attributes must be set before super.copy(), because the manifest file is written lazily
    // during the copy.
    super.copy()
  }
}
