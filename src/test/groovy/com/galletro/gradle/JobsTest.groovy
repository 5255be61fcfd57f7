/*
 * End-to-end tests of the plugin's jobs, each running tasks of the example project through
 * Launcher. Every test copies the example into its own temporary folder, loads it, runs tasks in
 * dependency order, then checks files under build/. Some tests load without running tasks, add a
 * task or a dependency to the loaded project, and then run it. The checks cover compiling, running
 * procedures and unit tests, creating, loading and backing up a database, libraries, and the
 * packaged archives with their manifests.
 */
package com.galletro.gradle

import com.galletro.gradle.abl.tasks.ABLRun
import com.galletro.gradle.launcher.Launcher
import com.galletro.gradle.oedb.LoadDBSchema
import groovy.json.JsonSlurper
import org.gradle.api.Project
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.util.zip.ZipFile

import static org.junit.jupiter.api.Assertions.*

/** One test per job of the plugin, each running the example project's tasks on the stand-in DLC. */
class JobsTest {

    // JUnit gives each test a fresh folder, so no test sees another test's output.
    @TempDir
    File dir

    /** Copies the example project to a temporary folder and runs the given tasks there. */
    static Project runExample(File dir, String... tasks) {
        // With no task names, the project is only loaded and evaluated, so a caller can add tasks
        // before running anything.
        copyExample(dir)
        Project project = Launcher.load(dir)
        Launcher.run(project, tasks as List)
        return project
    }

    static void copyExample(File dir) {
        // Leaves out build and userHome, so output from earlier runs inside the example folder
        // never leaks into a test.
        new AntBuilder().copy(todir: dir) { fileset(dir: 'example', excludes: 'build/**,userHome/**') }
    }

    static List<String> entries(File archive) {
        // withCloseable closes the archive even when reading fails; the entry names are collected
        // before it closes.
        new ZipFile(archive).withCloseable { zip -> zip.entries().collect { it.name } }
    }

    @Test
    void compilesSourcesAndWritesResultJson() {
        runExample(dir, 'build')
        assertTrue(new File(dir, 'build/rcode/hello.r').file)
        assertTrue(new File(dir, 'build/rcode/app/Greeter.r').file)
        def result = new JsonSlurper().parse(new File(dir, 'build/temp/compileAbl-result.json'))
        // 2 counts hello.p and app/Greeter.cls, the two r-code files checked above.
        assertEquals(2, result.compiledFiles)
        assertEquals(0, result.errorFiles)
    }

    @Test
    void runsProcedureWithParameterEnvironmentAndProfiler() {
        runExample(dir, 'runHello')
        assertEquals(['Hello, World!', 'From Gradle.'], new File(dir, 'build/hello.txt').readLines())
        assertTrue(new File(dir, 'build/profiler/hello.p.prof').text.contains('PUT'))
    }

    @Test
    void runsProcedureFoundInFirstOfTwoPropathParts() {
        Project project = runExample(dir)
        // common is created empty, so hello.p can be found only in src, the first of the two
        // propath parts.
        new File(dir, 'common').mkdirs()
        project.tasks.create('runTwoParts', ABLRun) {
            procedure = 'hello.p'
            propath 'src', 'common'
            arguments parameter: 'Both'
        }
        Launcher.run(project, ['runTwoParts'])
        assertEquals('Hello, Both!', new File(dir, 'build/hello.txt').readLines()[0])
    }

    @Test
    void runsUnitTests() {
        runExample(dir, 'unitTests')
        def results = new XmlSlurper().parse(new File(dir, 'build/test-results/results.xml'))
        // XML attributes are read as text, hence the string '2'.
        assertEquals('2', results.@tests.text())
        assertEquals('0', results.@failures.text())
    }

    @Test
    void createsLoadsAndBacksUpDatabase() {
        runExample(dir, 'backupDb')
        String db = new File(dir, 'build/db/sports.db').text
        assertTrue(db.contains('TABLE Customer'))
        assertTrue(new File(dir, 'build/backup/sports.bck').length() > 0)
    }

    @Test
    void loadsSchemaThroughConnectionFromBuildConfig() {
        Project project = runExample(dir, 'createDb')
        project.tasks.create('loadByRef', LoadDBSchema) {
            // Launcher.run executes the sports task before loadByRef because of this dependency.
            dependsOn 'sports'
            source 'schema'
            // The connection gives only a reference id, and the test then checks that the schema
            // load still reached the database.
            dbConnectionReferenceId 'sports'
        }
        Launcher.run(project, ['loadByRef'])
        assertTrue(new File(dir, 'build/db/sports.db').text.contains('TABLE Customer'))
    }

    @Test
    void buildsAndExtractsLibrary() {
        runExample(dir, 'extractLibrary')
        assertEquals(['app/Greeter.cls', 'hello.p'] as Set, entries(new File(dir, 'build/lib/app.pl')) as Set)
        assertTrue(new File(dir, 'build/extracted/app/Greeter.cls').file)
        // The library contains hello.p, but the extraction writes only app/Greeter.cls.
        assertFalse(new File(dir, 'build/extracted/hello.p').exists())
    }

    @Test
    void resolvesLibraryDependencyToExtractedFolder() {
        Project project = runExample(dir, 'library')
        // The dependency is added after evaluation. Resolving compilePropathSource then gives
        // exactly one folder holding the library's files.
        project.dependencies.add('implementationAblSource', project.files('build/lib/app.pl'))
        List<File> folders = project.configurations.getByName('compilePropathSource').files as List
        assertEquals(1, folders.size())
        assertTrue(new File(folders[0], 'hello.p').file)
        assertTrue(new File(folders[0], 'app/Greeter.cls').file)
    }

    @Test
    void packagesAplWithManifest() {
        runExample(dir, 'apl')
        // The archive is named after the project, which Launcher.load names after the temporary
        // folder.
        File apl = new File(dir, "build/distributions/${dir.name}.apl")
        def manifest = new ZipFile(apl).withCloseable { zip ->
            new java.util.jar.Manifest(zip.getInputStream(zip.getEntry('META-INF/MANIFEST.MF'))).mainAttributes
        }
        assertEquals('Example Inc.', manifest.getValue('Implementation-Vendor'))
        assertEquals('apl', manifest.getValue('Package-Type'))
        assertTrue(entries(apl).contains('app/Greeter.cls'))
    }

    @Test
    void packagesPasoeArchives() {
        Project project = runExample(dir)
        // Creates pasoe/stock with an empty handlers file before the packaging tasks run.
        new File(dir, 'pasoe/stock').mkdirs()
        new File(dir, 'pasoe/stock/stock.handlers').text = ''
        Launcher.run(project, ['war', 'svcZip', 'paar', 'oear', 'oeds'])
        assertTrue(entries(new File(dir, 'build/tmp/war/orders.war')).contains('WEB-INF/web.xml'))
        assertTrue(new File(dir, 'build/tmp/svcZip/orders.zip').file)
        assertEquals(['orders/orders.handlers', 'orders.service'] as Set,
                entries(new File(dir, 'build/tmp/paar/orders.paar')).findAll { !it.startsWith('META-INF/') } as Set)
        assertTrue(entries(new File(dir, 'build/tmp/oear/example.oear')).any { it.endsWith('openedge.properties') })
        // The manifest entry comes from BaseABLZipTaskWithManifest, and sports.df comes from the
        // task's own content.
        assertTrue(entries(new File(dir, 'build/distributions/example.oeds')).containsAll(['META-INF/MANIFEST.MF', 'sports.df']))
    }
}
