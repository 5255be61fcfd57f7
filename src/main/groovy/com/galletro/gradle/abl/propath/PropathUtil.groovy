/*
 * Resolves PROPATH path strings into forward-slashed paths and exclude patterns, and parses
 * propath XML through a slurper with secure processing turned on. getResolvedPath checks
 * relativeness on the raw path, converts backslashes, substitutes each @{NAME} from a
 * PropathVariables map and prefixes relative results with "..". getResolvedExcludeEntries and
 * getSourcePathName both start from getRelativePath of the source path against the root. All
 * methods are static and keep no state.
 */
package com.galletro.gradle.abl.propath

import groovy.xml.XmlSlurper
import groovy.xml.slurpersupport.GPathResult
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.xml.XMLConstants

class PropathUtil {

    /**
     * Substitute a variable in the path string with a specific value.
     * @param variable name eg. DLC
     * @param value value eg. c:/dlc
     * @param path path string containing variable eg. @{DLC}/gradle/wrapper/dists
     * @return
     */
    static String substituteVariable(String variable, String value, String path) {
        // The name goes into the regex unquoted, so variable DLC gives @\{DLC\}, which matches
        // "@{DLC}" and "@{dlc}" alike because the pattern is case-insensitive. The value is
        // quoted, so backslashes and dollar signs in it are kept as they are.
        String subst = '@\\{' + variable + '\\}'
        return Pattern.compile(subst, Pattern.CASE_INSENSITIVE).matcher(path).replaceAll(Matcher.quoteReplacement(value))
    }

    /**
     * Checks if a path provided is a relative path.
     * The path is relative if the platform is the all platforms value and the path does not start with @.
     * @param path the path
     * @param platform the OS platform
     * @return
     */
    static Boolean isRelativePath(String path, String platform) {
        // Platform must be non-null; only an all-platforms path that does not start with a
        // variable reference such as "@{DLC}" counts as relative, so every platform-specific path
        // is treated as absolute.
        if (PropathConstants.ALL_PLATFORMS.equalsIgnoreCase(platform.toLowerCase()) && !path.startsWith('@')) {
            return true
        } else {
            return false
        }
    }

    /**
     * convert windows path separator to linx single separator.
     * @param path the path string
     * @return the converted path
     */
    static String getForwardSlashed(String path) {
        return path == null ? null : path.replace('\\', '/')
    }

    /**
     * get the resolved path of a path by replacing any variables and checkign relativeness
     * @param originalPath original path string specified in propath
     * @param propathVariables variables for this propath file
     * @param platform platform for this propath file
     * @return
     */
    static String getResolvedPath(String originalPath, PropathVariables propathVariables, String platform) {
        // Relativeness is decided before substitution, because replacing "@{DLC}" removes the
        // leading @ that marks the path as not relative.
        Boolean relative = isRelativePath(originalPath, platform)
        String resolvedPath = getForwardSlashed(originalPath)

        propathVariables.forEach { String key, String v ->
            resolvedPath = substituteVariable(key, v, resolvedPath)
        }
        if (relative)
            resolvedPath = getResolvedRelativePath(resolvedPath)
        return resolvedPath
    }

    static String getResolvedRelativePath(String path) {
        // Example: "/src/app" becomes "../src/app"; no separator is added, so "src" would become
        // "..src".
        return '..' + path
    }

    /**
     * Get resolved excludeEntries as specified in the propath. Any variables will be substituted.
     * and relativeness considered. This routine returns a new set of exclude entries that will be 
     * refactored to a source path sub entry.
     *  
     * @param excluding the "\u00A6" separated exclude entries
     * @param sourcePath the path to the source path entry
     * @param rootLocation the root location
     * @param platform the specified platform of the propath file
     * @return
     */
    static List<String> getResolvedExcludeEntries(String excluding, String sourcePath, String rootLocation, String platform) {
        List<String> resolvedEntries = new ArrayList<String>()
        // Entries are separated by the broken bar character U+00A6, escaped so the regex matches
        // it literally.
        String[] excludedArray = excluding.split("\\\u00A6")
        excludedArray.each { entry ->
           if (!entry.startsWith("/")) {
               entry = '/' + entry
           }
           // Every entry now starts with "/", so this holds exactly when the platform is the
           // all-platforms value; otherwise every entry is skipped and the result is empty.
           if (PropathUtil.isRelativePath(entry, platform)) {
                String[] resolvedEntry = entry.split('/', 3)
                //[0] is all platforms
                //[1] is root
                //[2] is pattern
                String pattern = resolvedEntry[2]
                
                String sourcePathRelativeToRoot = PropathUtil.getRelativePath(rootLocation, sourcePath)
                
                String newPattern = null
                
                if (sourcePathRelativeToRoot.length() == 0) {
                    newPattern=pattern
                } else {
                    newPattern=pattern.substring(sourcePathRelativeToRoot.length())
                    if (newPattern != '/') {
                        newPattern = newPattern.substring(1)
                    }
                }
                    
                resolvedEntries.add(newPattern)
            } 
            //entries that are not relative are skipped
        }
        return resolvedEntries
    }

    /**
     * get the path of file relative to base path
     * @param base the base path
     * @param path the path name
     * @return
     */
    static String getRelativePath(String base, String path) {
        // Callers treat an empty result as the path being the base itself and a ".." in it as the
        // path lying outside the base.
        if (base == null) {
            throw new GroovyRuntimeException("Base path cannot be null")
        }    
        if (path == null) {
            throw new GroovyRuntimeException("Path cannot be null")
        }    
        File baseFile = new File(base)
        File pathFile = new File(path)
        return baseFile.relativePath(pathFile)
    }

    /**
     * Extract the name of the source path entry root name from the location of the root location and the path to the source path
     * @param sourcePath the path to the SOURCE-PATH entry
     * @param rootLocation the project root directory
     * @return
     */
    static String getSourcePathName(String sourcePath, String rootLocation) {
        String relPath = getRelativePath(rootLocation, sourcePath)
        if (relPath.contains("..")) {
            throw new Exception("Source path is not a subpath of project root")
        }
        String name = 'root'
        if (!relPath.isEmpty()) {
            // Example: root "/proj" and source path "/proj/src/main" give "src/main" and the name
            // "root-src-main"; the root itself gives "root".
            name += "-" + relPath.replace('/', '-')
        }
        return name
    }
    
    /**
     * Read an XML file and return the content as GPathResult (XmlParser can be used instead) 
     * @param file
     * @return
     */
    static GPathResult readXMLFileContentFromFile(File file) {
        XmlSlurper slurper = getXMLSlurper()
        return slurper.parse(file)
    }
    
    /**
     * Read an XML file from a Resource and return the content as GPathResult (XmlParser can be used instead)
     * @param resource the resource name
     * @return
     */
    static GPathResult readXMLFileContentFromResource(String resource) {
        // The resource must be findable by this class's class loader, as the stream is used
        // without a null check; withStream closes it after parsing and returns the parsed result.
        def input = PropathUtil.getClassLoader().getResourceAsStream(resource)
        input.withStream {
            XmlSlurper slurper = getXMLSlurper()
            return slurper.parse(input)
        }
    }
    
    static XmlSlurper getXMLSlurper() {
        XmlSlurper slurper = new XmlSlurper()
        slurper.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true)
        return slurper
    }
}
