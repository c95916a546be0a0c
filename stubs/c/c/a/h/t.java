// Stand-in for the image picker's return mode: NONE returns on the done button; in single mode
// GALLERY_ONLY and ALL return as soon as an image is picked.
package c.c.a.h;

public enum t {
    NONE, GALLERY_ONLY, ALL
}
