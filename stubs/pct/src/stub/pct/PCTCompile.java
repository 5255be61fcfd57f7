/*
 * Stand-in for PCT's PCTCompile (the OpenEdge ABL compiler is not served): for each source file of
 * the nested filesets, checks what AblSource can see and writes a stand-in r-code file (.r) under
 * destDir at the same relative path; with keepXref, xmlXref, listing, debugListing and preprocess
 * it writes those outputs into their directories; with outputType json it writes
 * project-result.json into xrefDir. Files with errors fail the task unless failOnError is false.
 */
package stub.pct;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class PCTCompile extends StubTask {

    @Override
    public void execute() {
        File destDir = file("destDir");
        if (destDir == null) {
            throw new BuildException("destDir is mandatory");
        }
        File xrefDir = file("xrefDir") != null ? file("xrefDir") : new File(destDir, ".pct");
        List<String> errors = new ArrayList<>();
        int compiled = 0;
        try {
            for (Path[] entry : sourceFiles()) {
                String rel = entry[1].toString();
                String source = Files.readString(entry[0].resolve(entry[1]), StandardCharsets.UTF_8);
                AblSource abl = new AblSource(source);
                if (abl.error != null) {
                    log("Error compiling " + rel + " (line " + abl.errorLine + "): " + abl.error);
                    errors.add("{\"fileName\":" + json(rel) + ",\"lineNumber\":" + abl.errorLine
                            + ",\"message\":" + json(abl.error) + "}");
                    continue;
                }
                compiled++;
                String base = rel.replaceFirst("\\.[^./\\\\]*$", "");
                write(new File(destDir, base + ".r"), "R-CODE " + rel + " " + abl.statements.size() + " statements\n");
                StringBuilder words = new StringBuilder();
                StringBuilder numbered = new StringBuilder();
                for (AblSource.Statement st : abl.statements) {
                    words.append(rel).append(' ').append(st.line).append(' ').append(st.text.split("\\s+")[0].toUpperCase()).append('\n');
                }
                String[] lines = source.split("\n", -1);
                for (int i = 0; i < lines.length; i++) {
                    numbered.append(String.format("%5d %s%n", i + 1, lines[i]));
                }
                if (flag("keepXref", false)) {
                    write(new File(xrefDir, rel + ".xref"), words.toString());
                }
                if (flag("xmlXref", false)) {
                    write(new File(xrefDir, rel + ".xref.xml"), "<Cross-reference source=" + json(rel) + " statements=\"" + abl.statements.size() + "\"/>\n");
                }
                if (flag("listing", false)) {
                    write(new File(destDir, rel + ".lis"), numbered.toString());
                }
                if (flag("debugListing", false) && file("debugListingDir") != null) {
                    write(new File(file("debugListingDir"), rel + ".dbg"), numbered.toString());
                }
                if (flag("preprocess", false) && file("preprocessDir") != null) {
                    write(new File(file("preprocessDir"), rel + ".preprocess"), source);
                }
            }
            if ("json".equalsIgnoreCase(attr("outputType"))) {
                write(new File(xrefDir, "project-result.json"), "{\"compiledFiles\":" + compiled + ",\"errorFiles\":" + errors.size()
                        + ",\"errors\":[" + String.join(",", errors) + "],\"warnings\":[]}\n");
            }
        } catch (IOException e) {
            throw new BuildException(e);
        }
        log(compiled + " file(s) compiled, " + errors.size() + " with errors");
        if (!errors.isEmpty() && flag("failOnError", true)) {
            throw new BuildException(errors.size() + " file(s) failed to compile");
        }
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
