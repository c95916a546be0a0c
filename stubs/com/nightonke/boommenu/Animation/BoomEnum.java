// Stand-in for the boom menu's opening-animation enum; the stand-in menu opens without animation.
package com.nightonke.boommenu.Animation;

public enum BoomEnum {
    PARABOLA_1
}
