/*
 * Stand-in for the PAS for OpenEdge PaarGeneration Ant task (not served): writes
 * <destdir>/<services>.paar holding the files of the service's folder <srcdir>/<services> and a
 * service descriptor.
 */
package stub.ablwebapp;

import java.io.File;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class PaarGeneration extends Task {
    private File srcdir;
    private File destdir;
    private String services;

    public void setSrcdir(File srcdir) { this.srcdir = srcdir; }

    public void setDestdir(File destdir) { this.destdir = destdir; }

    public void setServices(String services) { this.services = services; }

    public void setDlc(String dlc) { }

    public void setVerbose(String verbose) { }

    @Override
    public void execute() {
        if (services == null || destdir == null) {
            throw new BuildException("services and destdir are mandatory");
        }
        File serviceDir = new File(srcdir, services);
        if (!serviceDir.isDirectory()) {
            throw new BuildException("Service '" + services + "' has no folder: " + serviceDir);
        }
        File archive = new File(destdir, services + ".paar");
        Archives.zip(archive, serviceDir, services + "/", Map.of(services + ".service", "name=" + services + "\ntype=REST\n"));
        log("Service archive written: " + archive);
    }
}
