/*
 * Stand-in for PCT's Profiler element: profiler on/off and its output directory.
 */
package stub.pct;

public class Profiler {
    private boolean enabled;
    private String outputDir;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public String getOutputDir() {
        return outputDir;
    }
}
