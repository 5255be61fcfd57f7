/*
 * Stand-in for PCT's DBConnection data type: a database connection with id/refid and aliases.
 * The stand-in database is the file <dbName>.db (see PCTCreateBase), found from dbName, resolved
 * against the project's base directory, or from dbDir.
 */
package stub.pct;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.ant.DynamicAttribute;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class DBConnection extends DataType implements DynamicAttribute {
    private final Map<String, String> attributes = new HashMap<>();
    private final List<PCTAlias> aliases = new ArrayList<>();

    @Override
    public void setDynamicAttribute(String name, String value) {
        attributes.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public void addPCTAlias(PCTAlias alias) {
        aliases.add(alias);
    }

    /** The connection this element stands for, following a refid. */
    public DBConnection resolve(Project project) {
        return isReference() ? getCheckedRef(DBConnection.class, "DBConnection", project) : this;
    }

    public String getDbName() {
        return attributes.get("dbname");
    }

    public List<PCTAlias> getAliases() {
        return aliases;
    }

    public File getDatabaseFile(Project project) {
        String dbName = getDbName();
        if (dbName == null) {
            return null;
        }
        String dbDir = attributes.get("dbdir");
        File base = dbDir != null ? project.resolveFile(dbDir) : null;
        File db = base != null ? new File(base, dbName) : project.resolveFile(dbName);
        return new File(db.getPath().endsWith(".db") ? db.getPath() : db.getPath() + ".db");
    }
}
