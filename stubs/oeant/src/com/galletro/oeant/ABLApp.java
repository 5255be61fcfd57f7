/*
 * Stand-in for the PAS for OpenEdge ABLApp Ant task (oeant jar of the DLC, not served): exports an
 * ABL application from its instance folder as <destdir>/<appName>.oear, holding the instance's
 * files and an application descriptor.
 */
package com.galletro.oeant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ABLApp extends Task {
    private String appName;
    private File instanceDir;
    private File destdir;

    public void setAppName(String appName) { this.appName = appName; }

    public void setInstanceDir(File instanceDir) { this.instanceDir = instanceDir; }

    public void setDestdir(File destdir) { this.destdir = destdir; }

    public void setFullExport(boolean fullExport) { }

    public void setHomeDir(String homeDir) { }

    @Override
    public void execute() {
        if (appName == null || destdir == null || instanceDir == null || !instanceDir.isDirectory()) {
            throw new BuildException("appName, destdir and an existing instanceDir are mandatory");
        }
        File archive = new File(destdir, appName + ".oear");
        destdir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
             Stream<Path> walk = Files.walk(instanceDir.toPath())) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(instanceDir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("tlr/" + appName + ".app"));
            zip.write(("name=" + appName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new BuildException(e);
        }
        log("ABL application exported: " + archive);
    }
}
