/*
 * Stand-in for PCT's PCTConnection data type: same as DBConnection.
 */
package stub.pct;

public class PCTConnection extends DBConnection {
}
