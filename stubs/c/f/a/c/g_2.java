// Stand-in for the boom menu's button-place enum; the stand-in menu stacks its buttons in a column.
package c.f.a.c;

public enum g_2 {
    SC_4_1
}
