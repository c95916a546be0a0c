/*
 * Robolectric tests of two library pieces. SizedParcelWriter writes keyed blocks into a Parcel,
 * and a second instance reads them back, seeking forward by key. ViewPagerInsetsListener hands
 * window insets to every ViewPager page and reports the smallest result.
 */
package parcel.offsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import viewpager.insets.ViewPagerInsetsListener;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void keyedBlocksAreFoundAgainAndAPassedKeyIsGivenUp() {
        Parcel parcel = Parcel.obtain();
        SizedParcelWriter writer = new SizedParcelWriter(parcel);
        // Keys go in ascending order, each block holding one int of key × 100, and a single
        // endBlock closes the writing.
        for (int key : new int[]{1, 2, 5, 7}) {
            writer.beginBlock(key);
            parcel.writeInt(key * 100);
        }
        writer.endBlock();

        parcel.setDataPosition(0);
        // A new instance over the same parcel, rewound to 0, reads the blocks back; findKey leaves
        // the parcel positioned at that block's data.
        SizedParcelWriter reader = new SizedParcelWriter(parcel);
        assertTrue(reader.findKey(2));
        assertEquals(200, parcel.readInt());
        assertTrue(reader.findKey(5));
        assertEquals(500, parcel.readInt());
        // 3 sorts before 5, which the reader has already passed.
        assertFalse(reader.findKey(3));
        parcel.recycle();
    }

    @Test
    public void everyPageGetsTheInsetsAndTheSmallestIsReported() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        List<WindowInsetsCompat> received = new ArrayList<>();
        // The first page takes 15 off the top inset and the second takes nothing, so the two
        // results differ only in their top.
        for (int consumedTop : new int[]{15, 0}) {
            View page = new View(pager.getContext());
            // Each listener records the insets it was given before returning its own reduced copy.
            ViewCompat.setOnApplyWindowInsetsListener(page, (v, insets) -> {
                received.add(insets);
                Insets i = insets.getSystemWindowInsets();
                return insets.replaceSystemWindowInsets(i.left, i.top - consumedTop, i.right, i.bottom);
            });
            pager.addView(page);
        }
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(5, 20, 6, 30)).build();

        ViewCompat.setOnApplyWindowInsetsListener(pager, new ViewPagerInsetsListener(pager));
        WindowInsetsCompat result = ViewCompat.dispatchApplyWindowInsets(pager, insets);

        // The listener hands both pages the pager's insets before the platform goes on to them.
        assertEquals(20, received.get(0).getSystemWindowInsetTop());
        assertEquals(20, received.get(1).getSystemWindowInsetTop());
        // The pager reports the smallest top of the pages' results, min(20 − 15, 20 − 0) = 5,
        // while left, right and bottom pass through unchanged.
        assertEquals(Insets.of(5, 5, 6, 30), result.getSystemWindowInsets());
    }
}
