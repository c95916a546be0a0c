// Stand-in for the boom menu's button click listener.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    // Called with the index of the tapped button.
    void onBoomButtonClick(int index);
}
