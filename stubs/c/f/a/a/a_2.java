// Stand-in for the boom menu's opening-animation enum; the stand-in menu opens without animation.
package c.f.a.a;

public enum a_2 {
    PARABOLA_1
}
