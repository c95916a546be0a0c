// Stand-in for the image picker's picked image: the absolute path of one image file.
package c.c.a.k;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class b_2 implements Parcelable, Serializable {

    // The absolute path of the image file.
    public String d;

    public b_2(String path) {
        d = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(d);
    }

    public static final Creator<b_2> CREATOR = new Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel in) {
            return new b_2(in.readString());
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };
}
