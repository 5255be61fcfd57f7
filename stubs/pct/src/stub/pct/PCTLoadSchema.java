/*
 * Stand-in for PCT's PCTLoadSchema: loads the .df files of srcFile and of the nested filesets into
 * the stand-in database found through the nested PCTConnection (see PCTCreateBase): each
 * ADD TABLE of a .df adds a "TABLE <name>" line. Fails without a connection or a database.
 */
package stub.pct;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;

public class PCTLoadSchema extends StubTask {
    private static final Pattern ADD_TABLE = Pattern.compile("(?im)^ADD TABLE \"([^\"]+)\"");

    @Override
    public void execute() {
        if (connections.isEmpty()) {
            throw new BuildException("PCTLoadSchema needs a database connection");
        }
        File db = connections.get(0).resolve(getProject()).getDatabaseFile(getProject());
        if (db == null || !db.isFile()) {
            throw new BuildException("Database not found: " + db);
        }
        try {
            if (attr("srcFile") != null) {
                load(db, file("srcFile"));
            }
            for (Path[] entry : sourceFiles()) {
                load(db, entry[0].resolve(entry[1]).toFile());
            }
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }

    static void load(File db, File df) throws IOException {
        Matcher m = ADD_TABLE.matcher(Files.readString(df.toPath(), StandardCharsets.ISO_8859_1));
        StringBuilder tables = new StringBuilder();
        while (m.find()) {
            tables.append("TABLE ").append(m.group(1)).append('\n');
        }
        Files.writeString(db.toPath(), tables, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
    }
}
