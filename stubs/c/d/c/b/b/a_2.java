// Stand-in for ML Kit's recognized text: the full text, and its blocks (paragraphs) of lines.
package c.d.c.b.b;

import java.util.List;

public class a_2 {

    public List<d_2> a;
    // The full text: the lines of every block, one per line.
    public String b;

    public a_2(List<d_2> blocks, String text) {
        a = blocks;
        b = text;
    }

    // One block of text: its lines.
    public static class d_2 {
        public List<b_2> d;

        public d_2(List<b_2> lines) {
            d = lines;
        }
    }

    // One line of text.
    public static class b_2 {
        public String a;

        public b_2(String text) {
            a = text;
        }
    }
}
