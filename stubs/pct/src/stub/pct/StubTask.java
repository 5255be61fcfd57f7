/*
 * Stand-in for PCT (the OpenEdge Ant tasks), which no registry serves: base of the stand-in tasks.
 * Takes any attribute (Ant hands them over in lower case) and the nested elements the plugin uses.
 */
package stub.pct;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.DynamicAttribute;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.FileSet;

public abstract class StubTask extends Task implements DynamicAttribute {
    protected final Map<String, String> attributes = new HashMap<>();
    protected final List<FileSet> filesets = new ArrayList<>();
    protected final List<DBConnection> connections = new ArrayList<>();
    protected final List<Environment.Variable> environment = new ArrayList<>();
    protected org.apache.tools.ant.types.Path propath;
    protected Profiler profiler;

    @Override
    public void setDynamicAttribute(String name, String value) {
        attributes.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    protected String attr(String name) {
        return attributes.get(name.toLowerCase(Locale.ENGLISH));
    }

    protected boolean flag(String name, boolean defaultValue) {
        String value = attr(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    protected File file(String name) {
        String value = attr(name);
        return value == null ? null : getProject().resolveFile(value);
    }

    public void addFileset(FileSet fileset) {
        filesets.add(fileset);
    }

    /** Each nested propath element adds to the one propath, as Ant's own path-like elements do. */
    public org.apache.tools.ant.types.Path createPropath() {
        if (propath == null) {
            propath = new org.apache.tools.ant.types.Path(getProject());
        }
        return propath.createPath();
    }

    public void addDBConnection(DBConnection connection) {
        connections.add(connection);
    }

    public void addPCTConnection(PCTConnection connection) {
        connections.add(connection);
    }

    public void addProfiler(Profiler profiler) {
        this.profiler = profiler;
    }

    public void addEnv(Environment.Variable variable) {
        environment.add(variable);
    }

    /** Base directory and relative path of each file of the nested filesets. */
    protected List<Path[]> sourceFiles() {
        List<Path[]> result = new ArrayList<>();
        for (FileSet fs : filesets) {
            DirectoryScanner ds = fs.getDirectoryScanner(getProject());
            for (String name : ds.getIncludedFiles()) {
                result.add(new Path[] {ds.getBasedir().toPath(), java.nio.file.Paths.get(name)});
            }
        }
        return result;
    }

    protected static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
