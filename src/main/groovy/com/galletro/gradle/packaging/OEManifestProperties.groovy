/*
 * Manifest attribute names and values of the OpenEdge packages (APL, WAR, service zip, PAAR, OEAR,
 * OEDS): the attribute keys, the allowed signature and validation policies and build operating
 * systems (as enums and as value holders for build scripts), and the defaults.
 */
package com.galletro.gradle.packaging

/**
 * Holds only static constants, enums and nested holder classes, so nothing here needs an instance.
 */
class OEManifestProperties {

    /**
     * Oeds writes this value under OpenEdge-Tool every time it builds an archive.
     */
    static final String OPENEDGE_TOOL = "ABL Gradle plugin"

    /**
     * Each default is the first constant of its enum, the most permissive or unrestricted choice.
     */
    static final ValidationPolicy DEFAULT_VALIDATION_POLICY = ValidationPolicy.NONE
    static final SignaturePolicy DEFAULT_SIGNATURE_POLICY = SignaturePolicy.NONE
    static final BuildOS DEFAULT_BUILD_OS = BuildOS.ANY

    /**
     * The constant names are the exact texts written into manifests, because the *Values holders
     * derive their strings from name().
     */
    enum ValidationPolicy { NONE, WARN, ENFORCE }

    enum SignaturePolicy { NONE, OPTIONAL, REQUIRED }

    enum BuildOS { ANY, WINDOWS, UNIX }

    /**
     * The keys are exact manifest attribute names. BaseABLZipTaskWithManifest exposes an instance
     * of this class, so build scripts can write AttributeKeys.PackageType.
     */
    static class AttributeKeys {
        static final String ImplementationTitle = "Implementation-Title"
        static final String ImplementationVendor = "Implementation-Vendor"
        static final String ImplementationVersion = "Implementation-Version"
        static final String ImplementationVendorID = "Implementation-Vendor-Id"
        static final String ComponentName = "Component-Name"
        /**
         * Oeds fills this key with its archive extension, "oeds".
         */
        static final String PackageType = "Package-Type"
        static final String SignaturePolicy = "Signature-Policy"
        static final String ValidationPolicy = "Validation-Policy"
        static final String BuildOS = "Build-OS"
        /**
         * Oeds fills this key at copy time unless the build script has already given a non-empty
         * value.
         */
        static final String BuildDate = "Build-Date"
        static final String OpenEdgeTool = "OpenEdge-Tool"
        static final String OpenEdgeVersion = "OpenEdge-Version"
        static final String ABLWebApplicationName = "ABL-WebApplication-Name"
        static final String ABLWebApplicationVersion = "ABL-WebApplication-Version"
        static final String ABLApplicationName = "ABL-Application-Name"
        static final String ABLApplicationVersion = "ABL-Application-Version"
        static final String ABLServiceName = "ABL-Service-Name"
        static final String ABLServiceVersion = "ABL-Service-Version"
        static final String ABLServiceType = "ABL-Service-Type"
    }

    /**
     * String forms for build scripts; renaming an enum constant changes the text these write as
     * well.
     */
    static class SignaturePolicyValues {
        static final String NONE = SignaturePolicy.NONE.name()
        static final String OPTIONAL = SignaturePolicy.OPTIONAL.name()
        static final String REQUIRED = SignaturePolicy.REQUIRED.name()
    }

    static class ValidationPolicyValues {
        static final String NONE = ValidationPolicy.NONE.name()
        static final String WARN = ValidationPolicy.WARN.name()
        static final String ENFORCE = ValidationPolicy.ENFORCE.name()
    }

    static class BuildOSValues {
        static final String ANY = BuildOS.ANY.name()
        static final String WINDOWS = BuildOS.WINDOWS.name()
        static final String UNIX = BuildOS.UNIX.name()
    }
}
