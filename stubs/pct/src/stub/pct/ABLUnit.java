/*
 * Stand-in for PCT's ABLUnit (the ABL runtime is not served): for each test file of the nested
 * filesets, each method or procedure marked @Test is a test case; it fails when its body calls
 * Assert:Fail, Assert:IsTrue(false), Assert:IsFalse(true) or Assert:Equals on two different
 * literals. Writes results.xml (JUnit style) into destDir; haltOnFailure fails the task.
 */
package stub.pct;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;

public class ABLUnit extends StubTask {
    private static final Pattern NAME = Pattern.compile("(?i)^(?:METHOD|PROCEDURE)\\b.*?(\\w+)\\s*(?:\\(|:)");
    private static final Pattern FAIL = Pattern.compile("(?i)^(?:OpenEdge\\.Core\\.)?Assert:(?:Fail\\b|IsTrue\\(\\s*false\\s*\\)|IsFalse\\(\\s*true\\s*\\))");
    private static final Pattern EQUALS = Pattern.compile("(?i)^(?:OpenEdge\\.Core\\.)?Assert:Equals\\(\\s*(\"[^\"]*\"|[\\w.-]+)\\s*,\\s*(\"[^\"]*\"|[\\w.-]+)\\s*\\)");

    @Override
    public void execute() {
        File destDir = file("destDir") != null ? file("destDir") : getProject().getBaseDir();
        StringBuilder suites = new StringBuilder();
        int tests = 0;
        int failures = 0;
        try {
            for (Path[] entry : sourceFiles()) {
                String rel = entry[1].toString();
                AblSource abl = new AblSource(Files.readString(entry[0].resolve(entry[1]), StandardCharsets.UTF_8));
                if (abl.error != null) {
                    throw new BuildException(rel + " (line " + abl.errorLine + "): " + abl.error);
                }
                StringBuilder cases = new StringBuilder();
                int fileTests = 0;
                int fileFailures = 0;
                List<AblSource.Statement> sts = abl.statements;
                for (int i = 0; i < sts.size(); i++) {
                    if (!sts.get(i).text.toUpperCase(Locale.ENGLISH).startsWith("@TEST") || i + 1 >= sts.size()) {
                        continue;
                    }
                    Matcher name = NAME.matcher(sts.get(i + 1).text);
                    String testName = name.find() ? name.group(1) : "line" + sts.get(i + 1).line;
                    String failure = null;
                    for (int j = i + 2; j < sts.size() && !sts.get(j).text.toUpperCase(Locale.ENGLISH).startsWith("END"); j++) {
                        String text = sts.get(j).text;
                        Matcher eq = EQUALS.matcher(text);
                        if (FAIL.matcher(text).find() || (eq.find() && !eq.group(1).equalsIgnoreCase(eq.group(2)))) {
                            failure = text + " (line " + sts.get(j).line + ")";
                            break;
                        }
                    }
                    fileTests++;
                    cases.append("    <testcase name=").append(json(testName)).append(" classname=").append(json(rel));
                    if (failure == null) {
                        cases.append("/>\n");
                    } else {
                        fileFailures++;
                        cases.append(">\n      <failure message=").append(json(failure.replace("\"", "'"))).append("/>\n    </testcase>\n");
                    }
                }
                tests += fileTests;
                failures += fileFailures;
                suites.append("  <testsuite name=").append(json(rel)).append(" tests=\"").append(fileTests)
                        .append("\" failures=\"").append(fileFailures).append("\">\n").append(cases).append("  </testsuite>\n");
            }
            PCTCompile.write(new File(destDir, "results.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuites tests=\""
                    + tests + "\" failures=\"" + failures + "\">\n" + suites + "</testsuites>\n");
        } catch (IOException e) {
            throw new BuildException(e);
        }
        log(tests + " test(s), " + failures + " failure(s)");
        if (failures > 0 && flag("haltOnFailure", false)) {
            throw new BuildException(failures + " test(s) failed");
        }
    }
}
