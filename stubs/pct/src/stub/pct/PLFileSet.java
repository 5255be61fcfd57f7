/*
 * Stand-in for PCT's PLFileSet: the entries of a library (a zip archive here, see PCTLibrary),
 * selected by includes/excludes, as Ant's ZipFileSet reads them.
 */
package stub.pct;

import org.apache.tools.ant.types.ZipFileSet;

public class PLFileSet extends ZipFileSet {
}
