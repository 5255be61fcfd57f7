/*
 * Stand-in for PCT's PCTLibrary: writes the files of the nested filesets into destFile, a
 * library that here is a zip archive (read back by PLFileSet).
 */
package stub.pct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;

public class PCTLibrary extends StubTask {

    @Override
    public void execute() {
        File destFile = file("destFile");
        if (destFile == null) {
            throw new BuildException("destFile is mandatory");
        }
        destFile.getParentFile().mkdirs();
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destFile))) {
            for (Path[] entry : sourceFiles()) {
                zip.putNextEntry(new ZipEntry(entry[1].toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(entry[0].resolve(entry[1])));
                zip.closeEntry();
                count++;
            }
        } catch (IOException e) {
            throw new BuildException(e);
        }
        log(count + " file(s) added to " + destFile);
    }
}
