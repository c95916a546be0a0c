// Stand-in for the image picker's return mode, kept in the config; the stand-in picker returns on
// its done button.
package c.c.a.h;

public enum t {
    NONE, GALLERY_ONLY, ALL
}
