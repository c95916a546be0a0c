// Stand-in for the boom menu's piece-place enum: how many pieces (buttons) the menu lays out.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    DOT_4_1(4);

    private final int pieces;

    PiecePlaceEnum(int pieces) {
        this.pieces = pieces;
    }

    // The number of pieces, and so of buttons the menu is built with.
    public int pieceNumber() {
        return pieces;
    }
}
