/*
 * Writes keyed, size-prefixed blocks into a Parcel and scans such blocks back by key. beginBlock
 * records where a block starts and writes a placeholder size and the key, and endBlock (also run
 * by the next beginBlock) goes back to patch in the real size. findKey walks from readPos to
 * endPos, jumping from block to block by each stored size. createNested starts a child at the
 * current data position that shares this one's parcel and reflection maps.
 */
package parcel.offsets;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class SizedParcelWriter extends KeyedParcel {
    public final Parcel parcel;
    public final String indent;
    public final int startPos;
    public final int endPos;
    public final SparseIntArray offsets = new SparseIntArray();
    public int blockStart = -1;
    public int readPos = 0;
    public int currentKey = -1;

    public SizedParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public SizedParcelWriter(Parcel writeParcel, int start, int end, String indent, ArrayMap<String, Method> getterMap, ArrayMap<String, Method> setterMap, ArrayMap<String, Class> primitiveMap) {
        super(getterMap, setterMap, primitiveMap);
        this.parcel = writeParcel;
        this.startPos = start;
        this.endPos = end;
        this.readPos = start;
        this.indent = indent;
    }

    @Override
    public KeyedParcel createNested() {
        // The child's bound is this endPos while readPos is still at startPos; otherwise it is
        // readPos, the end of the block findKey last read.
        final SizedParcelWriter sizedParcelReader = new SizedParcelWriter(this.parcel, this.parcel.dataPosition(), this.readPos == this.startPos ? this.endPos : this.readPos, this.indent + "  ", this.getterMap, this.setterMap, this.primitiveMap);
        return sizedParcelReader;
    }

    @Override
    public void endBlock() {
        if (this.blockStart >= 0) {
            final int sizeStartPos = this.offsets.get(this.blockStart);
            final int pos = this.parcel.dataPosition();
            this.parcel.setDataPosition(sizeStartPos);
            // The size covers the 8-byte header too. A block begun at 100 that ends at 120 stores
            // 20, which findKey adds to readPos to reach the next block.
            this.parcel.writeInt(pos - sizeStartPos);
            this.parcel.setDataPosition(pos);
        }
    }

    @Override
    public void beginBlock(final int key) {
        this.endBlock();
        this.blockStart = key;
        this.offsets.put(key, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }

    @Override
    public boolean findKey(final int key) {
        while (this.readPos < this.endPos) {
            if (this.currentKey == key) {
                return true;
            }
            String currentKeyStr = String.valueOf(this.currentKey);
            String expectedKeyStr = String.valueOf(key);
            // Keys compare as decimal strings, so a scan over blocks in that order stops once it
            // passes the wanted key; "10" sorts before "9".
            if (currentKeyStr.compareTo(expectedKeyStr) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.readPos);
            final int size = this.parcel.readInt();
            this.currentKey = this.parcel.readInt();
            this.readPos += size;
        }
        return this.currentKey == key;
    }
}
