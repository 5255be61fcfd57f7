/*
 * Stand-in for PCT's PCTCreateBase (the OpenEdge database utilities are not served): creates the
 * stand-in database <destDir>/<dbName>.db (a text file listing its tables) with its data extent
 * <dbName>.d1, and loads the .df files of schemaFile (comma separated) into it.
 */
package stub.pct;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;

public class PCTCreateBase extends StubTask {

    @Override
    public void execute() {
        String dbName = attr("dbName");
        if (dbName == null) {
            throw new BuildException("dbName is mandatory");
        }
        File destDir = file("destDir") != null ? file("destDir") : getProject().getBaseDir();
        File db = new File(destDir, dbName + ".db");
        try {
            PCTCompile.write(db, "# stand-in OpenEdge database " + dbName + "\n");
            PCTCompile.write(new File(destDir, dbName + ".d1"), "");
            if (attr("schemaFile") != null) {
                for (String schema : attr("schemaFile").split(",")) {
                    PCTLoadSchema.load(db, getProject().resolveFile(schema.trim()));
                }
            }
        } catch (IOException e) {
            throw new BuildException(e);
        }
        log("Database created: " + db);
    }
}
