// Stand-in for the image picker's return mode, kept in the config; the stand-in picker returns on
// its done button.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE, GALLERY_ONLY, ALL
}
