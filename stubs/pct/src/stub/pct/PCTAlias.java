/*
 * Stand-in for PCT's PCTAlias: an alias name of a database connection.
 */
package stub.pct;

public class PCTAlias {
    private String name;
    private boolean noError;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNoError(boolean noError) {
        this.noError = noError;
    }
}
