// Stand-in for the boom menu's piece-place enum: how many pieces (buttons) the menu lays out.
package c.f.a.n;

public enum d_2 {
    DOT_4_1(4);

    private final int pieces;

    d_2(int pieces) {
        this.pieces = pieces;
    }

    // The number of pieces, and so of buttons the menu is built with.
    public int f() {
        return pieces;
    }
}
