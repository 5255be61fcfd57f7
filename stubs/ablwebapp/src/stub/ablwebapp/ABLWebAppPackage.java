/*
 * Stand-in for the PAS for OpenEdge ABLWebAppPackage Ant task (not served): writes
 * <destdir>/<webAppName>.war (.zip when isIncremental) holding the files of srcdir under
 * WEB-INF/openedge/ and a WEB-INF/web.xml naming the web application and its services.
 */
package stub.ablwebapp;

import java.io.File;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ABLWebAppPackage extends Task {
    private File srcdir;
    private File destdir;
    private String webAppName;
    private String services = "";
    private boolean isIncremental;

    public void setSrcdir(File srcdir) { this.srcdir = srcdir; }

    public void setDestdir(File destdir) { this.destdir = destdir; }

    public void setWebAppName(String webAppName) { this.webAppName = webAppName; }

    public void setServices(String services) { this.services = services; }

    public void setIsIncremental(boolean isIncremental) { this.isIncremental = isIncremental; }

    public void setDlc(String dlc) { }

    public void setVerbose(String verbose) { }

    @Override
    public void execute() {
        if (webAppName == null || destdir == null) {
            throw new BuildException("webAppName and destdir are mandatory");
        }
        File archive = new File(destdir, webAppName + (isIncremental ? ".zip" : ".war"));
        StringBuilder xml = new StringBuilder("<web-app display-name=\"" + webAppName + "\">\n");
        for (String service : services.split(",")) {
            if (!service.isBlank()) {
                xml.append("  <service name=\"").append(service.trim()).append("\"/>\n");
            }
        }
        Archives.zip(archive, srcdir, "WEB-INF/openedge/", Map.of("WEB-INF/web.xml", xml + "</web-app>\n"));
        log("Web application archive written: " + archive);
    }
}
