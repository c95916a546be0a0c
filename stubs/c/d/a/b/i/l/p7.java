// Stand-in for the Play services vision barcode engine. ZXing (in c.d.a.b.o.e.b_2) decodes in
// process and needs no download, so the engine is always operational.
package c.d.a.b.i.l;

import android.content.Context;

public class p7 {
    public p7(Context context, z6 settings) {
    }

    /** Whether the engine can detect. */
    public boolean a() {
        return true;
    }
}
