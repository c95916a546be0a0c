/*
 * Called after each barcode update; the hosting Context implements it.
 */
package app.barcode.overlay;

public interface RefreshListener {
    void refresh();
}
