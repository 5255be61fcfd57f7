/*
 * Loads a .propath XML file once, at construction, and keeps its parsed GPath tree for callers
 * such as the resolver. Both constructors go through init; the no-argument one passes the bare
 * name ".propath", which a File resolves against the JVM working directory. Any read failure is
 * rethrown as a plain Exception naming the location, so construction fails.
 */
package com.galletro.gradle.abl.propath

import groovy.xml.slurpersupport.GPathResult

/**
 * The propath provider reads and obtains the propath contents from a specified location.
 */
class PropathProvider {

    /**
     * the gpath of the contents of the propath file
     */
    private groovy.xml.slurpersupport.GPathResult propathContent

    /**
     * Propath provider.
     * Initializes the propath content from the default location: .propath.
     *
     */
    PropathProvider() {
        init(PropathConstants.PROPATH_NAME)
    }

    /**
     * Propath provider. 
     *
     * @param dotPropathLocation The location of the .propath.
     */
    PropathProvider(String dotPropathLocation) {
        init(dotPropathLocation)
    }

    /**
     * Initializes the propath provider.
     *
     * @param dotPropathLocation location where to find .propath
     * @throws Exception if reading of the .propath fails
     */
    private void init(String dotPropathLocation) throws Exception {
        try {
            propathContent = PropathUtil.readXMLFileContentFromFile(new File(dotPropathLocation))
        }
        catch(Exception ex) {
            // Only the cause's message is carried over, appended on a new line after the location.
            throw new Exception("Failed to read the propath file: " + dotPropathLocation + "\n" + ex.getMessage())
        }
    }

    /**
     * @return the contents of the propath file
     */
    GPathResult getPropathContent() {
        return propathContent
    }
}
