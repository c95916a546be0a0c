// Stand-in for the boom menu's button class; only its builder is used.
package c.f.a.c;

public class m {

    // Describes one menu button: its icon, its label and what a tap on it does.
    public static class b_2 {
        public int icon;
        public String label;
        public j d;

        public b_2 b(int drawableRes) {
            icon = drawableRes;
            return this;
        }

        public b_2 e(String text) {
            label = text;
            return this;
        }
    }
}
