/*
 * Holds the ABL compiler settings for a Gradle build and turns them into a flat map of option
 * names to values. Each feature (listing, xref, debug list, preprocessing and the rest) is a
 * nested option object that a same-named closure method configures. optionMap merges the base
 * options with each nested object's map in a fixed order. The three output directories may hold a
 * path, a file or a closure, and are resolved against the project only when read. The two
 * protected overrides decide which fields reach the Ant task and under which PCT attribute name.
 */
package com.galletro.gradle.abl.config

import com.galletro.gradle.abl.build.ABLConfigAttributes
import com.galletro.gradle.abl.build.PCTAttributesMap

import groovy.transform.AutoClone

import java.nio.file.Paths

import org.gradle.api.Project
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Nested
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputDirectory

@AutoClone
class CompileOptions extends BaseABLOptions implements Cloneable {
    
    private static final long serialVersionUID = 0L

    /**
     * Field names that excludeFromAntProperties always rejects; the debug list and preprocess
     * directories are decided case by case there instead.
     */
    private static final Set<String> EXCLUDE_FROM_ANT_PROPERTIES = Set.of(
            "project",
            ABLConfigAttributes.MULTI_COMPILE,
            ABLConfigAttributes.STRICT_OPTIONS,
            ABLConfigAttributes.LISTING,
            ABLConfigAttributes.XCODE_KEY,
            ABLConfigAttributes.XREF,
            ABLConfigAttributes.XREF_XML,
            ABLConfigAttributes.XREF_STRING,
            ABLConfigAttributes.STREAM_IO,
            ABLConfigAttributes.LANGUAGES,
            ABLConfigAttributes.DEBUG_LIST,
            ABLConfigAttributes.PREPROCESS,
            ABLConfigAttributes.V6_FRAME,
            ABLConfigAttributes.MIN_SIZE
    )

    /**
     * Each BooleanOption is built with the PCT attribute name looked up for its enabled key, and
     * starts disabled.
     */
    @Nested
    BooleanOption multiCompile = new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.MULTI_COMPILE_ENABLED],
            false)

    @Nested
    StrictOptions strictOptions = new StrictOptions()

    @Nested
    BooleanOption listing = new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.LISTING_ENABLED],
            false)

    @Input
    @Optional
    String xcodeKey

    @Nested
    BooleanOption xref = new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.XREF_ENABLED],
            false)

    /**
     * Typed Object so it can hold a string, file or closure; getXrefDir resolves whichever it
     * holds through project.file.
     */
    @OutputDirectory
    @Optional
    Object xrefDir

    @Nested
    BooleanOption xrefXml = new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.XREF_XML_ENABLED],
            false)

    @Nested
    XrefStringOptions xrefString = new XrefStringOptions()

    @Nested
    BooleanOption streamIO = new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.STREAM_IO_ENABLED],
            false)

    @Nested
    LanguagesOptions languages = new LanguagesOptions()

    @Nested
    BooleanOption debugList =  new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.DEBUG_LIST_ENABLED],
            false)

    @OutputDirectory
    @Optional
    Object debugListDir

    @Nested
    BooleanOption preprocess = new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.PREPROCESS_ENABLED],
            false)

    @OutputDirectory
    @Optional
    Object preprocessDir

    @Nested
    V6FrameOptions v6Frame = new V6FrameOptions()

    @Nested
    BooleanOption minSize = new BooleanOption(
            PCTAttributesMap.PCT_COMPILE_OPTIONS[ABLConfigAttributes.MIN_SIZE_ENABLED],
            false)

    @Input
    @Optional
    String outputType

    /**
     * Needed both to resolve the output directories and to apply the configuration closures, which
     * is why the constructor requires it.
     */
    private Project project
    public static final String XREF_DIR = "xref"
    public static final String DEBUG_LIST_DIR = "debugList"
    public static final String PREPROCESS_DIR = "preprocess"

    CompileOptions(Project project) {
        this.project = project
    }

    void setDefaultValues() {
        // The closures delay reading buildDir until a getter runs, so a build directory changed
        // later in the script is still used; with buildDir /w/build this yields /w/build/xref.
        xrefDir = { Paths.get(project.buildDir.path, XREF_DIR).toString() }
        debugListDir = { Paths.get(project.buildDir.path, DEBUG_LIST_DIR).toString() }
        preprocessDir = { Paths.get(project.buildDir.path, PREPROCESS_DIR).toString() }
    }

    /**
     * Returns the full path of the directory where XREF files will be created if it is not undefined.
     *
     * @return the directory as a String.
     */
    String getXrefDir() {
        String result
        // An unset directory stays null instead of resolving to the project directory itself.
        if (xrefDir == null) {
            result = null
        } else {
            // project.file resolves a relative path against the project directory and evaluates a
            // closure before resolving its result.
            result = project.file(xrefDir).path
        }
        return result
    }

    /**
     * Returns the full path of the directory where DEBUG-LIST files will be created if it is not undefined.
     *
     * @return the directory as a String.
     */
    String getDebugListDir() {
        String result
        if (debugListDir == null) {
            result = null
        } else {
            result = project.file(debugListDir).path
        }
        return result
    }

    /**
     * Returns the full path of the directory where files containing the output from preprocessing will
     * be created if it is not undefined.
     *
     * @return the directory as a String.
     */
    String getPreprocessDir() {
        String result
        if (preprocessDir == null) {
            result = null
        } else {
            result = project.file(preprocessDir).path
        }
        return result
    }

    void multiCompile(Closure cfg) {
        // project.configure runs the closure with the nested object as its delegate, so
        // assignments inside the block set that object's fields.
        project.configure(multiCompile, cfg)
    }

    void strictOptions(Closure cfg) {
        project.configure(strictOptions, cfg)
    }

    void listing(Closure cfg) {
        project.configure(listing, cfg)
    }

    void xref(Closure cfg) {
        project.configure(xref, cfg)
    }

    void xrefXml(Closure cfg) {
        project.configure(xrefXml, cfg)
    }

    void xrefString(Closure cfg) {
        project.configure(xrefString, cfg)
    }

    void streamIO(Closure cfg) {
        project.configure(streamIO, cfg)
    }

    void languages(Closure cfg) {
        project.configure(languages, cfg)
    }  

    void debugList(Closure cfg) {
        project.configure(debugList, cfg)
    }

    void preprocess(Closure cfg) {
        project.configure(preprocess, cfg)
    }

    void v6Frame(Closure cfg) {
        project.configure(v6Frame, cfg)
    }

    void minSize(Closure cfg) {
        project.configure(minSize, cfg)
    }

    @Override
    Map<String, Object> optionMap() {
        // Later putAll calls overwrite earlier keys, so if two nested objects emit the same name,
        // the one merged last wins.
        Map<String, Object> map = super.optionMap()
        
        map.putAll(multiCompile.optionMap())
        map.putAll(strictOptions.optionMap())
        map.putAll(listing.optionMap())
        map.putAll(xref.optionMap())
        map.putAll(xrefXml.optionMap())
        map.putAll(xrefString.optionMap())
        map.putAll(streamIO.optionMap())
        map.putAll(languages.optionMap())
        map.putAll(debugList.optionMap())
        map.putAll(preprocess.optionMap())
        map.putAll(v6Frame.optionMap())
        map.putAll(minSize.optionMap())

        return map
    }

    @Override
    protected boolean excludeFromAntProperties(String fieldName) {
        if (ABLConfigAttributes.DEBUG_LIST_DIR.equalsIgnoreCase(fieldName)) {
            // The Elvis operator treats a null enabled flag as false, so the directory reaches Ant
            // only when debug listing is turned on.
            return !(debugList.enabled ?: false)
        } else if (ABLConfigAttributes.PREPROCESS_DIR.equalsIgnoreCase(fieldName)) {
            // Same rule as the debug list directory: without preprocessing enabled, its directory
            // is left out.
            return !(preprocess.enabled ?: false)
        } else {
            return EXCLUDE_FROM_ANT_PROPERTIES.contains(fieldName)
        }
    }

    @Override
    protected String getAntPropertyName(String fieldName) {
        // Every field that reaches this point must have a PCT mapping; an unmapped name stops the
        // build rather than passing an unknown attribute on.
        String pctFieldName = PCTAttributesMap.PCT_COMPILE_OPTIONS[fieldName]
        if (pctFieldName == null) {
            throw new Exception("Couldn't find an ANT property corresponding to property '${fieldName}'")
        }
        return pctFieldName
    }
}
