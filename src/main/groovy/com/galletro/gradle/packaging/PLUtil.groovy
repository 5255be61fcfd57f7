/*
 * Helpers for unpacking PL archives through Ant's PLFileSet and for wiring a Gradle artifact
 * transform over "pl" artifacts. registerExtractPLTransform uses the Boolean attribute from
 * getTransformedAttribute to mark every "pl" artifact as untransformed. It then registers
 * ExtractPLTransform to turn those artifacts into transformed ones, handing it the PCT
 * configuration's files as its antDependencies parameter. It needs the "pl" artifact type already
 * declared and a non-empty PCT configuration.
 */
package com.galletro.gradle.packaging

import com.galletro.gradle.abl.proversion.DLCDependenciesHandler

import groovy.ant.AntBuilder

import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.type.ArtifactTypeDefinition
import org.gradle.api.attributes.Attribute

class PLUtil {

    static final String PL_CONFIGURATION_NAME = "pl"
    static final String PL_SOURCE_CONFIGURATION_NAME = "plSource"
    static final String PL_ARTIFACT_TYPE = "pl"

    private PLUtil () {
        throw new IllegalStateException("PL Utility class")
    }

    static void extractPL(Map plFileSetArgs, Map copyArgs, AntBuilder ant) {
        ant.copy([*:Collections.emptyMap(), *:copyArgs]) {
            ant.PLFileSet(plFileSetArgs)
        }
    }

    /**
     * Same as the overload above, but takes the Ant builder that Gradle exposes on a project,
     * which is a different type.
     */
    static void extractPL(Map plFileSetArgs, Map copyArgs, org.gradle.api.AntBuilder ant) {
        ant.copy([*:Collections.emptyMap(), *:copyArgs]) {
            ant.PLFileSet(plFileSetArgs)
        }
    }

    static String getFilenameWithoutExtension(String filename) {
        if (filename == null) {
            return null
        }
        // Only the last dot counts: "a.b.pl" gives "a.b", a name without a dot comes back
        // unchanged, and ".pl" gives an empty string.
        int index = filename.lastIndexOf(".")
        return (index > -1) ? filename.substring(0, index) : filename
    }

    static void registerExtractPLTransform(final Configuration sourceConf, Project target) {
        Configuration pct = target.configurations.findByName(DLCDependenciesHandler.PCT)
        // Reading pct.files resolves the configuration; if it is missing or empty, registration is
        // skipped with only a warning.
        if (pct == null || pct.files.isEmpty()) {
            target.logger.warn("[WARNING] Not registering transform for '${sourceConf.name}' as PCT dependency not found")
            return
        }

        def transformed = getTransformedAttribute(target)
        def artifactType = ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE

        // getByName throws if the "pl" artifact type has not been registered.
        def plArtifact = target.dependencies.artifactTypes.getByName(PL_ARTIFACT_TYPE)
        // Defaulting the attribute to false makes plain pl artifacts match the transform's from
        // side.
        plArtifact.attributes.attribute(transformed, false)

        // Turns untransformed "pl" artifacts into transformed ones, using the PCT files as Ant dependencies
        target.dependencies.registerTransform(ExtractPLTransform) {
            from.attribute(transformed, false).attribute(artifactType, PL_ARTIFACT_TYPE)
            to.attribute(transformed, true).attribute(artifactType, PL_ARTIFACT_TYPE)
            parameters {
                antDependencies = target.files(pct.files)
            }
        }
    }

    static Attribute getTransformedAttribute(Project target) {
        // Attributes with the same name and type are equal, so repeated calls yield matching keys.
        def transformed = Attribute.of("transformed", Boolean)
        target.dependencies.attributesSchema.attribute(transformed)
        return transformed
    }
}
