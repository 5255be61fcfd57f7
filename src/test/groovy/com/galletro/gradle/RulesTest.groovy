/*
 * Tests that each copy the example project into a fresh temporary directory, load it through
 * Launcher, then either break one input or add a task and check what happens. Some tests assert on
 * loaded task state such as propath, excludes or finalArgs. Others run a task and read the JSON or
 * XML result file it writes. Failures are checked on the innermost cause, so a message or type
 * assertion is not hidden by the exception wrappers that Launcher adds.
 */
package com.galletro.gradle

import com.galletro.gradle.launcher.Launcher
import com.galletro.gradle.oedb.BackupDB
import com.galletro.gradle.oedb.LoadDBSchema
import com.galletro.gradle.abl.tasks.ABLCompile
import com.galletro.gradle.abl.tasks.ABLRun
import com.galletro.gradle.packaging.tasks.APL
import groovy.json.JsonSlurper
import org.gradle.api.Project
import org.gradle.api.java.archives.ManifestException
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static com.galletro.gradle.JobsTest.copyExample
import static org.junit.jupiter.api.Assertions.*

/** The rules and error paths that the plugin's jobs rest on. */
class RulesTest {

    // JUnit injects a new directory for every test, so no test sees files another test copied or
    // built.
    @TempDir
    File dir

    // The copy must come first, because loading reads the copied build and .propath files.
    Project example() {
        copyExample(dir)
        return Launcher.load(dir)
    }

    /** Runs the task and returns the failure, or fails when the task succeeds. */
    static Throwable failure(Project project, String task) {
        return rootCause(assertThrows(Throwable) { Launcher.run(project, [task]) })
    }

    // Follows the cause chain to its innermost exception. The `e.cause != e` check stops the loop
    // on an exception that names itself as its cause.
    static Throwable rootCause(Throwable e) {
        while (e.cause != null && e.cause != e) {
            e = e.cause
        }
        return e
    }

    @Test
    void missingDlcFailsNamingThePath() {
        copyExample(dir)
        // DLC is a JVM-wide system property that later tests read, so it is saved here and
        // restored in the finally block.
        String dlc = System.getProperty('DLC')
        String missing = new File(dir, 'no-dlc').path
        System.setProperty('DLC', missing)
        try {
            Throwable e = rootCause(assertThrows(Throwable) { Launcher.load(dir) })
            assertTrue(e.message.contains("DLC path '${missing}' does not exist"), e.message)
        } finally {
            System.setProperty('DLC', dlc)
        }
    }

    @Test
    void sourceEntryInsideBuildDirIsRefused() {
        copyExample(dir)
        File propath = new File(dir, '.propath')
        // Moves the src propath entry under build, which loading must reject.
        propath.text = propath.text.replace('@{ROOT}/src', '@{ROOT}/build/src')
        Throwable e = rootCause(assertThrows(Throwable) { Launcher.load(dir) })
        assertTrue(e.message.contains('cannot be a subpath of build directory'), e.message)
    }

    @Test
    void rootWithDollarSignResolvesLiterally() {
        // Points the root at a subfolder whose name contains "$1". The test expects the root to
        // appear literally as the first propath entry, not treated as a replacement pattern.
        dir = new File(dir, 'shop$1')
        def task = example().tasks.getByName('compileAbl-root-src')
        assertEquals(new File(dir, 'src').canonicalPath, task.propath.files[0].path)
    }

    @Test
    void onlyNestedSourceEntriesAreExcluded() {
        copyExample(dir)
        File propath = new File(dir, '.propath')
        String src = '<propathentry kind="src" path="@{ROOT}/src" env="all" platform="All"/>'
        // Adds src/gen, which is nested inside src, and srcgen, which only shares its text prefix.
        // Expecting just 'gen/' shows that nesting is judged by path segments, not by string
        // prefix.
        propath.text = propath.text.replace(src, src + src.replace('/src', '/src/gen') + src.replace('/src', '/srcgen'))
        ['src/gen', 'srcgen'].each { new File(dir, it).mkdirs() }
        def task = Launcher.load(dir).tasks.getByName('compileAbl-root-src')
        assertEquals(['gen/'] as Set, task.excludes)
    }

    @Test
    void jsonOutputWithoutXrefDirStillWritesResult() {
        Project project = example()
        project.abl.compileOptions.xrefDir = null
        project.tasks.create('jsonCompile', ABLCompile) {
            source 'src'
            // Uses its own rcode directory so it does not share output with the example's compile
            // task.
            rcodeDir = 'build/rcode2'
            compileOptions { outputType = 'json' }
        }
        Launcher.run(project, ['jsonCompile'])
        // With xrefDir cleared, the result is still written to build/temp under a name taken from
        // the task.
        assertEquals(2, new JsonSlurper().parse(new File(dir, 'build/temp/jsonCompile-result.json')).compiledFiles)
    }

    @Test
    void compileHandsPctOnlyTheOptionsThatWereSet() {
        Project project = example()
        def task = project.tasks.getByName('compileAbl-root-src')
        Map args = task.finalArgs
        // listing from abl { }, xref and outputType from build.config, directories from defaults
        assertEquals(['baseDir', 'destDir', 'dlcHome', 'keepXref', 'listing', 'outputType', 'tempDir', 'xrefDir'] as Set,
                args.keySet())
        assertEquals(true, args.listing)
        assertEquals(new File(dir, 'build/rcode').path, args.destDir)
        // an option set on the task overrides the extension's value
        task.compileOptions { listing { enabled = false } }
        assertEquals(false, task.finalArgs.listing)
    }

    @Test
    void standardContainerResolvesUnderDlc() {
        def task = example().tasks.getByName('compileAbl-root-src')
        // Canonical paths are used on both sides, so prefix comparison is not fooled by relative
        // paths or links.
        String dlc = new File(System.getProperty('DLC')).canonicalPath
        List<String> paths = task.propath.files*.path
        assertEquals(new File(dir, 'src').canonicalPath, paths[0])
        // The size check keeps every() from passing on an empty list.
        assertTrue(paths.size() > 1 && paths.drop(1).every { it.startsWith(dlc) }, paths.toString())
    }

    @Test
    void compileErrorFailsTaskAndIsCounted() {
        Project project = example()
        // The unterminated string makes this file fail to compile.
        new File(dir, 'src/broken.p').text = 'MESSAGE "unterminated.\n'
        failure(project, 'compileAbl-root-src')
        // The result file is still written even though the task fails.
        def result = new JsonSlurper().parse(new File(dir, 'build/xref/project-result.json'))
        assertEquals(1, result.errorFiles)
        assertEquals(2, result.compiledFiles)
    }

    @Test
    void aplWithoutVendorFails() {
        Project project = example()
        project.tasks.create('bareApl', APL) { from 'src' }
        assertTrue(failure(project, 'bareApl') instanceof ManifestException)
    }

    @Test
    void loadSchemaWithoutConnectionFails() {
        Project project = example()
        project.tasks.create('bareLoad', LoadDBSchema) { source 'schema' }
        failure(project, 'bareLoad')
    }

    @Test
    void backupOfMissingDatabaseFails() {
        Project project = example()
        project.tasks.create('badBackup', BackupDB) {
            database = 'build/db/missing'
            backupFile = 'build/backup/missing.bck'
        }
        failure(project, 'badBackup')
        // A failed backup must not leave a partial backup file behind.
        assertFalse(new File(dir, 'build/backup/missing.bck').exists())
    }

    @Test
    void runOfMissingProcedureFails() {
        Project project = example()
        project.tasks.create('badRun', ABLRun) {
            procedure = 'missing.p'
            propath 'src'
        }
        failure(project, 'badRun')
    }

    @Test
    void failingUnitTestIsReported() {
        Project project = example()
        new File(dir, 'test/FailingTest.cls').text = '''CLASS FailingTest:
    @Test.
    METHOD PUBLIC VOID testFails():
        Assert:Equals("a", "b").
    END METHOD.
END CLASS.
'''
        // Not wrapped in assertThrows, because a failing unit test is reported in the results file
        // rather than failing the run.
        Launcher.run(project, ['unitTests'])
        def results = new XmlSlurper().parse(new File(dir, 'build/test-results/results.xml'))
        // The XML attributes are read as text, so the counts are compared as strings.
        assertEquals('3', results.@tests.text())
        assertEquals('1', results.@failures.text())
    }
}
