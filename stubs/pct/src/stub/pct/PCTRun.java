/*
 * Stand-in for PCT's PCTRun (the ABL runtime is not served): finds the procedure on the propath
 * (then under baseDir) and runs the little of it that a stand-in can: OUTPUT TO "file" / OUTPUT
 * CLOSE, and DISPLAY, MESSAGE and PUT statements, whose string literals (with SESSION:PARAMETER
 * replaced by the parameter attribute and OS-GETENV("NAME") by the nested env values) are written
 * to the current output. With an enabled Profiler, writes <outputDir>/<procedure>.prof listing
 * each statement run with its line.
 */
package stub.pct;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.tools.ant.BuildException;

public class PCTRun extends StubTask {

    @Override
    public void execute() {
        String procedure = attr("procedure");
        if (procedure == null) {
            throw new BuildException("procedure is mandatory");
        }
        File baseDir = file("baseDir") != null ? file("baseDir") : getProject().getBaseDir();
        File source = find(procedure, baseDir);
        AblSource abl;
        try {
            abl = new AblSource(Files.readString(source.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new BuildException(e);
        }
        if (abl.error != null) {
            throw new BuildException(procedure + " (line " + abl.errorLine + "): " + abl.error);
        }
        String parameter = attr("parameter") == null ? "" : attr("parameter");
        File output = null;
        StringBuilder profile = new StringBuilder();
        for (AblSource.Statement st : abl.statements) {
            profile.append(st.line).append('\t').append(st.text.split("\\s+")[0]).append(System.lineSeparator());
            String upper = st.text.toUpperCase(Locale.ENGLISH);
            if (upper.startsWith("OUTPUT TO")) {
                output = new File(baseDir, AblSource.literals(st.text).get(0));
                output.getParentFile().mkdirs();
                write(output, "", StandardOpenOption.TRUNCATE_EXISTING);
            } else if (upper.startsWith("OUTPUT CLOSE")) {
                output = null;
            } else if (upper.startsWith("DISPLAY") || upper.startsWith("MESSAGE") || upper.startsWith("PUT")) {
                String expression = st.text.replaceAll("(?i)SESSION:PARAMETER", quote(parameter));
                for (org.apache.tools.ant.types.Environment.Variable variable : environment) {
                    expression = expression.replaceAll("(?i)OS-GETENV\\(\\s*\"" + java.util.regex.Pattern.quote(variable.getKey())
                            + "\"\\s*\\)", java.util.regex.Matcher.quoteReplacement(quote(variable.getValue())));
                }
                String text = String.join("", AblSource.literals(expression));
                if (output == null) {
                    log(text);
                } else {
                    write(output, text + System.lineSeparator(), StandardOpenOption.APPEND);
                }
            } else if (upper.startsWith("QUIT") || upper.startsWith("RETURN")) {
                break;
            }
        }
        if (profiler != null && profiler.isEnabled() && profiler.getOutputDir() != null) {
            File dir = getProject().resolveFile(profiler.getOutputDir());
            dir.mkdirs();
            write(new File(dir, source.getName() + ".prof"), profile.toString(), StandardOpenOption.TRUNCATE_EXISTING);
        }
    }

    private static String quote(String value) {
        return "\"" + value.replace("\"", "~\"") + "\"";
    }

    private File find(String procedure, File baseDir) {
        List<File> dirs = new ArrayList<>();
        if (propath != null) {
            for (String entry : propath.list()) {
                dirs.add(new File(entry));
            }
        }
        dirs.add(baseDir);
        for (File dir : dirs) {
            File candidate = new File(dir, procedure);
            if (candidate.isFile()) {
                return candidate;
            }
        }
        throw new BuildException("** \"" + procedure + "\" was not found on the propath " + dirs);
    }

    private static void write(File file, String text, StandardOpenOption mode) {
        try {
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }
}
