// Stand-in for the image picker's configuration, passed to ImagePickerActivity under the extra "l"
// (its simple name).
package c.c.a.h;

import java.io.Serializable;
import java.util.ArrayList;

public class l implements Serializable {

    // Kept as given: the mode (j); the stand-in picker always ticks several.
    public int j;
    // The most images that may be ticked.
    public int k;
    // Kept as given; the stand-in picker has no camera (q) and no folder view (m).
    public boolean q;
    public boolean m;
    // Kept as given: images to tick when the picker opens; its caller gives none.
    public ArrayList<c.c.a.k.b_2> d;
    public r b;
    public t c_4;
    // Folder title and image title, shown above the list.
    public String f;
    public String g;
    // Theme of the picker screen.
    public int l;
    // Text of the done button.
    public String h;
}
