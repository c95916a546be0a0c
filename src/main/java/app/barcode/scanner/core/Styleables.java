package app.barcode.scanner.core;

import com.taltarix.scanapp.R;

/**
 * Attribute arrays of the app's custom views, in the index order the views read them.
 */
public final class Styleables {
    public static final int[] SingleFingerView = R.styleable.SingleFingerView;
}
