/*
 * Registers Progress Compilation Tools (PCT) and PASOE packaging Ant tasks on a Gradle project,
 * taking their jars from the DLC install directory or from Maven Central. The PCT path creates or
 * reuses the "pct" configuration, adds a dependency to it, then passes that configuration's
 * classpath to ABLAntUtil so Ant can define the tasks. The configuration must exist before the
 * dependency is added, and the dependency must be added before the classpath is read. Packaging
 * tasks instead scan DLC folders for jars by name and register only when something was found.
 */
package com.galletro.gradle.abl.proversion

import com.galletro.gradle.common.ABLAntUtil
import com.galletro.gradle.common.ConfigUtil

import groovy.io.FileType

import java.nio.file.Paths

import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration

class DLCDependenciesHandler {
  public static final String PCT = "pct"
  private static final String PCT_VERSION = "PCT_VERSION"

  static final String DLC_DIR_CONTAINING_ANT_LIBS = "java/ant-libs"
  static final List<String> DLC_DIR_CONTAINING_JARS =  ["java", "java/ext", "java/oe"]

  // List of ant tasks required to deploy war, paar.
  static final List<String> WAR_AND_PAAR_ANT_TASK_DEPENDENCIES = ["ant-ablwebapp",
                                                               "1padapters-idl",
                                                               "1padapters-util",
                                                               "commons-logging",
                                                               "jettison",
                                                               "xmlschema-core"
  ]
  static final List<String> OEAR_ANT_TASK_DEPENDENCIES = ["oeant"]

  private Project project
  private String dlcHome

  DLCDependenciesHandler(Project project, String dlcHome) {
    this.project = project
    this.dlcHome = dlcHome
  }

  public void addPctDependencies() {
    addPctConfiguration()
    addPctDependency()
    addPctTasksAndTypes()
  }

  public void addPctDependenciesFromMaven(String version) {
    addPctConfiguration()
    addPctDependencyFromMaven(version)
    addPctTasksAndTypes()
  }

  /**
   * Only re-registers the Ant tasks from whatever the pct configuration already holds, so it
   * relies on an earlier add method having created that configuration.
   */
  public void resetPctDependencies() {
    addPctTasksAndTypes()
  }

  private void addPctConfiguration() {
    // maybeCreate returns the existing configuration if present, so calling the add methods more
    // than once does not create a second "pct" configuration.
    Configuration pct = project.configurations.maybeCreate(PCT)
    pct.setDescription("Progress Compilation Tools")
  }

  private void addPctDependency() {
    String pctVersion = getPctVersionPropertyValue()
    // A non-empty PCT_VERSION takes precedence over the PCT.jar bundled under DLC; an empty string
    // counts as unset.
    if (pctVersion != null && !pctVersion.isEmpty()) {
      // a configured PCT version is taken from Maven
      addPctDependencyFromMaven(pctVersion)
      return
    }
    def pctJarPath = Paths.get(dlcHome, "pct", "PCT.jar")

    project.dependencies {
      pct project.files(pctJarPath)
    }
  }

  private void addPctDependencyFromMaven(String pctVersionMaven) {
    project.repositories {
      mavenCentral()
    }

    project.dependencies {
      pct "eu.rssw.pct:pct:${pctVersionMaven}"
    }
  }

  private void addPctTasksAndTypes() {
    // Reading asPath resolves the configuration's files, which is why the dependency is added
    // before this call.
    ABLAntUtil.addPctTasksAndTypes(project.ant, project.configurations.pct.asPath)
  }

  public String getPctVersionPropertyValue() {
    return ConfigUtil.getDefaultValue(project, PCT_VERSION)
  }

  public void addPASOEPackageDependencies() {
    addWarAndPaarAntTaskDependencies()
    addOEARAntTaskDependencies()
  }

  private void addWarAndPaarAntTaskDependencies() {
    // collect list of jars to add to ant classpath.
    List listOfJars = getListOfJars(WAR_AND_PAAR_ANT_TASK_DEPENDENCIES, dlcHome)
    // With no matching jars, no Ant tasks are registered and only the debug line is logged.
    if (!listOfJars.isEmpty()) {
      String classpathToAddToAnt = project.files(listOfJars).asPath
      ABLAntUtil.addWarAndPaarAntTasksAndTypes(project.ant, classpathToAddToAnt)
    }

    //debug for convenience
    project.logger.debug("War And Paar Ant Task Dependencies:  ${listOfJars}")
  }

  private void addOEARAntTaskDependencies() {
    List listOfJars = getListOfJars(OEAR_ANT_TASK_DEPENDENCIES, dlcHome)
    if (!listOfJars.isEmpty()) {
      String classpathToAddToAnt = project.files(listOfJars).asPath
      ABLAntUtil.addOEARAntTasksAndTypes(project.ant, classpathToAddToAnt)
    }

    //debug for convenience
    project.logger.debug("OEAR Ant Task Dependencies:  ${listOfJars}")
  }
  
  /**
   * Every jar in java/ant-libs is taken regardless of name. In java, java/ext and java/oe a file
   * is kept only if its whole name matches one of the given names followed by ".*.jar", e.g.
   * "jettison-1.3.jar" matches "jettison".
   */
  private static List<File> getListOfJars(List<String> jarNames, String dlcHome) {
    List result = []

    // check in ant-libs folder first, taking every jar.
    def antLibsDir = new File(dlcHome, DLC_DIR_CONTAINING_ANT_LIBS)
    if (antLibsDir.exists()) {
      antLibsDir.eachFileMatch(FileType.FILES, ~".*.jar") { file -> result.add(file) }
    }

    // check in all the below folders
    DLC_DIR_CONTAINING_JARS.each { relDir ->
      def dir = new File(dlcHome, relDir)
      //check if dir exists
      if (!dir.exists()) return null

      // The return null above only ends this closure call, so a missing folder is skipped and the
      // loop goes on to the next one.
      dir.eachFile(FileType.FILES) { file ->
      if (jarNames.any { file.name  ==~ ~"${it + ".*.jar"}"}) result.add(file)
      }
    }
    return result
  }
}
