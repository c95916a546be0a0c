// Stand-in for the boom menu's button-place enum; the stand-in menu stacks its buttons in a column.
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    SC_4_1
}
