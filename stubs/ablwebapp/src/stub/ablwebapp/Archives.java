/*
 * Stand-in helper for the PAS for OpenEdge packaging Ant tasks (not served): writes a zip archive
 * of a folder's files plus generated entries.
 */
package stub.ablwebapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;

public final class Archives {
    private Archives() {
    }

    public static void zip(File archive, File srcDir, String prefix, Map<String, String> generated) {
        if (srcDir == null || !srcDir.isDirectory()) {
            throw new BuildException("Source folder not found: " + srcDir);
        }
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
             Stream<Path> walk = Files.walk(srcDir.toPath())) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(prefix + srcDir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
            for (Map.Entry<String, String> entry : generated.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }
}
