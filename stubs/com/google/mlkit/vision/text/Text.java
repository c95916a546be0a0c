// Stand-in for ML Kit's recognized text: the full text, and its blocks (paragraphs) of lines.
package com.google.mlkit.vision.text;

import java.util.List;

public class Text {

    private final List<TextBlock> textBlocks;
    // The full text: the lines of every block, one per line.
    private final String text;

    public Text(List<TextBlock> textBlocks, String text) {
        this.textBlocks = textBlocks;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    // One block of text: its lines.
    public static class TextBlock {
        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    // One line of text.
    public static class Line {
        /**
         * Holds only the text, without the library's bounding box, corner points and elements.
         */
        private final String text;

        public Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
