/*
 * Parses a .propath at construction and flattens its entries into an ordered list of resolved path
 * strings, plus a separate list of source-directory entries with their output and exclude rules.
 * The constructors set the variables and provider before init, which walks each child element,
 * filters it by platform, and then does one of two things: container ids are expanded through a
 * lazily created StandardPathProvider, and other known kinds are resolved through PropathUtil.
 * Exclude rules for nested source directories are added last. All work happens once in the
 * constructor, and the getters return the lists built then.
 */
package com.galletro.gradle.abl.propath

import groovy.xml.slurpersupport.GPathResult
import groovy.xml.slurpersupport.NodeChild

/**
 * The resolver transforms all the entries in a .propath to a flat list of
 * resolved propath paths.
 */
class PropathResolver {

    // current platform
    private static final String PLATFORM = System.getProperty("os.name").toLowerCase()

    // .propath provider
    private PropathProvider propathProvider

    // propath variables to resolve environment specific paths
    private PropathVariables propathVariables

    // standard path provider to resolve the paths of container entries
    private StandardPathProvider standardPathProvider

    // the resolved propath paths
    private List<String> propathPaths = new ArrayList<String>()

    // the list of source path entries (required for exclude and output rules)
    private List<SourcePathEntry> sourcePaths = new ArrayList<SourcePathEntry>()

    /**
     * Initializes a propath resolver with the default .propath location
     * 
     * @param propathVariables Contains variables from the current environment.
     */
    PropathResolver(PropathVariables propathVariables) {
        this.propathVariables = propathVariables
        this.propathProvider = new PropathProvider()

        // init must run after both fields are set, because resolution reads the provider's content
        // and the variables.
        init()
    }
    
    /**
     * Initializes a propath resolver with the custom .propath location
     * 
     * @param dotPropathLocation Custom .propath location
     * @param propathVariables Contains variables from the current environment.
     */
    PropathResolver(String dotPropathLocation, PropathVariables propathVariables) {
        this.propathVariables = propathVariables
        this.propathProvider = new PropathProvider(dotPropathLocation)

        init()
    }

    /**
     * Initializes the propath resolver. 
     * Retrieves the .propath contents and resolves it to a flat list of paths.
     * It also keeps a list of source path entries.
     */
    private void init() {
        groovy.xml.slurpersupport.GPathResult propathContent = propathProvider.getPropathContent()
        
        // A null content leaves both lists empty instead of failing.
        if(propathContent != null) {
            resolvePropathEntries(propathContent)
            // Must follow resolvePropathEntries, since nesting can only be checked once every
            // source entry has been collected.
            fixNestedSourcePathEntries()
        }
    }

    /**
     * Iterates over all propath entries in the .propath file.
     *
     * @param entries the entries to resolve.
     */
    private void resolvePropathEntries(groovy.xml.slurpersupport.GPathResult entries) {
        // Children are handled in document order, so the flat propath keeps the file's order, with
        // container paths expanded in place.
        entries.children().each {propathentry ->
            resolvePropathEntry((NodeChild) propathentry)
        }
    }

    /**
     * Resolves a single propath entry. 
     *
     * @param propathentry the entry to resolve
     */
    private void resolvePropathEntry(groovy.xml.slurpersupport.NodeChild propathentry) {
        // get the attributes of the entry
        Map attributes = propathentry.attributes()

        // Every entry needs a platform attribute; without one, the toLowerCase call below throws
        // on null.
        String platform = attributes.get("platform")

        // Case-insensitive substring match against os.name: "All" matches everywhere, and
        // "Windows" matches an os.name such as "Windows 10" because "windows 10" contains
        // "windows".
        boolean allowedOnThisPlatform = PropathConstants.ALL_PLATFORMS.toLowerCase().equals(platform.toLowerCase()) || PLATFORM.contains(platform.toLowerCase())

        // ignore entries that are not within the current platform
        if(allowedOnThisPlatform) {
            String kind = attributes.get("kind")
            String path = attributes.get("path")

            // Stays null for containers and for unlisted kinds such as "res" or "includeTooling",
            // which keeps them out of the source-path branch below.
            String resolvedPath = null

            // The container check must come first, because "con" is also in PROPATH_ENTRY_KINDS
            // and would otherwise be resolved as a plain path.
            if(PropathConstants.CONTAINER.equals(kind)) {
                // we have found a container: add its resolved paths to the propathPaths
                List<String> containerEntries = getResolvedStandardPathsByContainerId(path)
                propathPaths.addAll(containerEntries)    
            }
            // ignore entries that do not exist in this list
            else if(PropathConstants.PROPATH_ENTRY_KINDS.contains(kind)) {
                // resolve the path by replacing variables
                resolvedPath = PropathUtil.getResolvedPath(path, propathVariables, platform)
                // add the resolved path to the .propath
                propathPaths.add(resolvedPath)
            }

            // handle source paths specifically because they might require a filter and a output location
            if(PropathConstants.SOURCE_DIRECTORY.equals(kind) && resolvedPath != null) {
                String sourcePathName = PropathUtil.getSourcePathName(resolvedPath, propathVariables.ROOT)

                // keep the source path separately in an list of source paths
                SourcePathEntry sourcePath = new SourcePathEntry(sourcePathName, resolvedPath)

                // output and excluding are optional; when absent, the entry keeps whatever
                // defaults SourcePathEntry has.
                String output = attributes.get("output")

                // check if an output location is specified. If so, resolve it and keep it as an attribute of the sourcepath entry
                if(output != null) {
                    // Resolved with the same variables and platform as the source path itself.
                    String resolvedOutput = PropathUtil.getResolvedPath(output, propathVariables, platform)

                    sourcePath.setOutput(resolvedOutput)
                }

                String excluding = attributes.get("excluding")

                // The exclude pattern is resolved relative to this source path and the ROOT
                // variable, giving one or more entries.
                if(excluding != null) {
                    // resolve excluding
                    List<String> excludeEntries = PropathUtil.getResolvedExcludeEntries(excluding, resolvedPath, propathVariables.ROOT, platform)
                    sourcePath.setExcludeEntries(excludeEntries)
                }

                // Every src entry with a resolved path is recorded, whether or not it has output
                // or excludes.
                sourcePaths.add(sourcePath)
            }
        }
    }

    /**
     * Fixes nested source paths by adding an exclude rule for each nested path
     * to the source path that contains it.
     */
    private void fixNestedSourcePathEntries () {
        // for each source path, check if there is another source path within the same directory
        for(potentialSubPath in sourcePaths) {
            
            // Checks every ordered pair, including an entry against itself, so a directory nested
            // two levels deep gets an exclude in each enclosing source path. For sources "/p/src"
            // and "/p/src/gen", "/p/src" gains the rule "gen/".
            for(potentialSuperPath in sourcePaths) {
                
                // if the current potentialSubPath is a subpath of the current potentialSuperPath, add it to the exclude list
                if(potentialSubPath.isSubPathOf(potentialSuperPath)) {
                    
                    // get the relative path from the potential super path to the subpath and add that to the excludes of the super 
                    String relativeExcludePath = PropathUtil.getRelativePath(potentialSuperPath.getPath(), potentialSubPath.getPath())

                    // append a trailing slash, to prevent the rule excluding anything that starts with the excludeEntry
                    potentialSuperPath.addExcludeEntry(relativeExcludePath + "/")
                }
            }
        }
    }

    /**
     * Gets the resolved standard paths of a container
     *
     * @param containerId the id of the container
     * @return the resolved paths of the container
     */
    private List<String> getResolvedStandardPathsByContainerId(String containerId) {
        // Built only when the first container entry appears, then reused for later containers.
        if(standardPathProvider == null) {
            // lazy initialization of the standard path provider
            standardPathProvider = new StandardPathProvider(propathVariables)
        }
        return standardPathProvider.getResolvedStandardPathsById(containerId)
    }

    /**
     * Returns the internal list itself, in document order with containers expanded.
     */
    List<String> getPropathPaths() {
        return propathPaths
    }

    /**
     * Source entries in document order, with the nesting excludes already added.
     */
    List<SourcePathEntry> getSourcePaths() {
        return sourcePaths
    }
}
