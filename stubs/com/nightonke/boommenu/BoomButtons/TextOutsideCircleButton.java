// Stand-in for the boom menu's button class; only its builder is used.
package com.nightonke.boommenu.BoomButtons;

public class TextOutsideCircleButton {

    // Describes one menu button: its icon, its label and what a tap on it does.
    public static class Builder {
        public int icon;
        public String label;
        /**
         * Assigned directly; the library sets it through listener().
         */
        public OnBMClickListener listener;

        public Builder normalImageRes(int drawableRes) {
            icon = drawableRes;
            return this;
        }

        public Builder normalText(String text) {
            label = text;
            return this;
        }
    }
}
