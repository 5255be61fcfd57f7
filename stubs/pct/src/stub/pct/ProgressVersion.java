/*
 * Stand-in for PCT's ProgressVersion: reads the version line of $DLC/version
 * ("OpenEdge Release 12.8.3 ...") and sets the properties named by its attributes.
 */
package stub.pct;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;

public class ProgressVersion extends StubTask {
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)([A-Z]?)\\.?(\\d*)");

    @Override
    public void execute() {
        File versionFile = new File(file("dlcHome"), "version");
        String line;
        try {
            line = Files.readAllLines(versionFile.toPath()).get(0);
        } catch (IOException | IndexOutOfBoundsException e) {
            throw new BuildException("Cannot read " + versionFile, e);
        }
        Matcher m = VERSION.matcher(line);
        if (!m.find()) {
            throw new BuildException("No version in " + versionFile + ": " + line);
        }
        boolean modern = Integer.parseInt(m.group(1)) >= 11;
        set("majorVersion", m.group(1));
        set("minorVersion", m.group(2));
        set("revision", modern ? m.group(4) : m.group(3));
        set("patchLevel", modern ? "" : m.group(4));
    }

    private void set(String attribute, String value) {
        if (attr(attribute) != null) {
            getProject().setNewProperty(attr(attribute), value);
        }
    }
}
