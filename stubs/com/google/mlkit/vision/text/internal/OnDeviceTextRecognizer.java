// Stand-in for ML Kit's on-device text recognition engine: hands the image file to Debian's
// tesseract and builds the blocks (paragraphs, split at blank lines) and lines from its output.
package com.google.mlkit.vision.text.internal;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OnDeviceTextRecognizer {

    public Text recognize(InputImage image) throws Exception {
        // Needs a tesseract program on the PATH, which the library's recognizer does not.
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
            throw new MlKitException("tesseract failed with exit code " + exit, 13);
        }

        List<Text.TextBlock> blocks = new ArrayList<>();
        List<Text.Line> lines = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // tesseract ends its page with a form feed.
        for (String line : output.replace("\f", "").split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(new Text.Line(line));
                text.append(text.length() == 0 ? "" : "\n").append(line);
            } else if (!lines.isEmpty()) {
                blocks.add(new Text.TextBlock(lines));
                lines = new ArrayList<>();
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new Text.TextBlock(lines));
        }
        return new Text(blocks, text.toString());
    }
}
