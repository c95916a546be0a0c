/*
 * Holds three name-keyed caches (getter methods, setter methods and primitive classes) that it
 * receives rather than builds. Subclasses supply the block operations: createNested makes a child
 * parcel, beginBlock and endBlock bracket a keyed section, and findKey seeks one.
 */
package parcel.offsets;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of a parcel that is written and read in keyed blocks. The method caches are shared with
 * every nested parcel made from it.
 */
public abstract class KeyedParcel {
    public final ArrayMap<String, Method> getterMap;
    public final ArrayMap<String, Method> setterMap;
    public final ArrayMap<String, Class> primitiveMap;

    public KeyedParcel(ArrayMap<String, Method> getterMap, ArrayMap<String, Method> setterMap, ArrayMap<String, Class> primitiveMap) {
        this.getterMap = getterMap;
        this.setterMap = setterMap;
        this.primitiveMap = primitiveMap;
    }

    public abstract KeyedParcel createNested();

    public abstract void endBlock();

    public abstract void beginBlock(int key);

    public abstract boolean findKey(int key);
}
