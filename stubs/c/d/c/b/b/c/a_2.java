// Stand-in for ML Kit's on-device text recognition engine: hands the image file to Debian's
// tesseract and builds the blocks (paragraphs, split at blank lines) and lines from its output.
package c.d.c.b.b.c;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class a_2 {

    public c.d.c.b.b.a_2 recognize(c.d.c.b.a.a_2 image) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("tesseract", image.file.getAbsolutePath(), "stdout");
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int exit = process.waitFor();
        if (exit != 0) {
            throw new c.d.c.a.a_2("tesseract failed with exit code " + exit, 13);
        }

        List<c.d.c.b.b.a_2.d_2> blocks = new ArrayList<>();
        List<c.d.c.b.b.a_2.b_2> lines = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // tesseract ends its page with a form feed.
        for (String line : output.replace("\f", "").split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(new c.d.c.b.b.a_2.b_2(line));
                text.append(text.length() == 0 ? "" : "\n").append(line);
            } else if (!lines.isEmpty()) {
                blocks.add(new c.d.c.b.b.a_2.d_2(lines));
                lines = new ArrayList<>();
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new c.d.c.b.b.a_2.d_2(lines));
        }
        return new c.d.c.b.b.a_2(blocks, text.toString());
    }
}
