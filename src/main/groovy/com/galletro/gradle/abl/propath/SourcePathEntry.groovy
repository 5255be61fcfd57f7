/*
 * Holds one SOURCE-PATH entry: a fixed name and path, a settable output, and exclude patterns kept
 * free of duplicates; isSubPathOf compares paths so that nested entries can be found.
 */
package com.galletro.gradle.abl.propath

import java.nio.file.Paths

/**
 * A POGO to capture a single SOURCE_PATH entry for PROPATH.
 *
 */
class SourcePathEntry {

    private String name
    private String path
    String output
    List<String> excludeEntries = new ArrayList<String>()

    SourcePathEntry(String name, String path) {
        this.name = name
        this.path = path
    }

    String getName() {
        name
    }

    String getPath() {
        path
    }

    /**
     * safely adds a new exclude pattern to the list of excludedEntries
     * @param newExcludeEntry
     */
    void addExcludeEntry(String newExcludeEntry) {
        if (!excludeEntries.contains(newExcludeEntry)) {
            excludeEntries.add(newExcludeEntry)
        }
    }

    /**
     * determines if a SourcePathEntry is a sub directory of another SourcePathEntry
     * @param potentialSuperPath - perhaps
     * @return true if this source Path Entry is a functional sub-path of the potentialSuperPath
     */
    boolean isSubPathOf(SourcePathEntry potentialSuperPath) {
        //this is a functional subpath, so should be handled with a series of excluded entries.
        if (!this.path.equals(potentialSuperPath.path) && Paths.get(this.path).startsWith(Paths.get(potentialSuperPath.path))) {
            // Compared by whole path parts: "/a/src" is a sub-path of "/a", while "/ab" and equal
            // paths are not.
            return true
        } else
            return false
    }

    @Override
    String toString() {
        return "SourcePathEntry [name=" + name + ", path=" + path + ", output=" + output + ", excludeEntries=" +
                excludeEntries + "]"
    }
}
