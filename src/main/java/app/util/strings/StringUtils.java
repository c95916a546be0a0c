/*
 * Stateless static helpers in three groups. Some append PointF objects to a raw list and return a
 * point or a sum. Some join strings and numbers, directly or through StringBuilder, and some do
 * small float or int arithmetic. One logs a fragment at debug level. No helper depends on another.
 */
package app.util.strings;

import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import c.d.b.h.d.b_2;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {

    /**
     * Adds (x, y) to the list, then returns a separate new point (returnX, returnY).
     */
    public static PointF addPointReturnPoint(float x, float y, ArrayList pointList, float returnX, float returnY) {
        pointList.add(new PointF(x, y));
        return new PointF(returnX, returnY);
    }

    /**
     * For example, with a = 1.5 and b = 2, this appends the point and returns 3.5.
     */
    public static float addPointReturnSum(float x, float y, ArrayList pointList, float a, float b) {
        pointList.add(new PointF(x, y));
        return a + b;
    }

    /**
     * The first point is appended before the second.
     */
    public static void addTwoPoints(float x1, float y1, ArrayList list, float x2, float y2) {
        list.add(new PointF(x1, y1));
        list.add(new PointF(x2, y2));
    }

    public static float addPointsReturnSum(float x1, float y1, ArrayList list, float x2, float y2, float a, float b) {
        list.add(new PointF(x1, y1));
        list.add(new PointF(x2, y2));
        return a + b;
    }

    public static void addPoint(float x, float y, ArrayList list) {
        list.add(new PointF(x, y));
    }

    /**
     * Passes success followed by ocrOutput to b; a null string shows up as "null" in the text.
     */
    public static void postConcatenated(String success, String ocrOutput, b_2 reqResult) {
        String result;
        result = success + ocrOutput;
        reqResult.b(result);
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder stringBuilder){
        // Each part uses that object's toString, with a space added in front.
        stringBuilder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String appendIntAndString(StringBuilder strB, int num, String text) {
        strB.append(num);
        strB.append(text);
        return strB.toString();
    }

    public static String appendTwoStrings(StringBuilder strB, String text1, String text2) {
        strB.append(text1);
        strB.append(text2);
        return strB.toString();
    }

    public static String appendParserPosition(XmlPullParser pullParser, StringBuilder strB, String text1) {
        strB.append(pullParser.getPositionDescription());
        strB.append(text1);
        return strB.toString();
    }

    /**
     * length only sets the initial capacity; the result can be longer or shorter.
     */
    public static String buildPair(int length, String a, String b) {
        return new StringBuilder(length).append(a).append(b).toString();
    }

    public static String buildTriple(int length, String a, String b, String c) {
        return new StringBuilder(length).append(a).append(b).append(c).toString();
    }

    /**
     * For example, ("page ", 3, " of") with any capacity gives "page 3 of".
     */
    public static String buildMixed4(int length, String one, int two, String three) {
        return new StringBuilder(length).append(one).append(two).append(three).toString();
    }

    public static String buildMixed5(int length, String one, int two, String three, int four) {
        return new StringBuilder(length).append(one).append(two).append(three).append(four).toString();
    }

    public static String concatInt(String prefix, int index) {
        return prefix + index;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilderOf(String prefix) {
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder buildQuad(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    /**
     * a is only the capacity and is never appended: (16, "x", 5) returns "x5".
     */
    public static String buildIntStringInt(int a, String b, int c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    /**
     * A null s becomes "null", so (null, 2) returns 6.
     */
    public static int stringLengthPlus(String s, int plus) {
        return String.valueOf(s).length() + plus;
    }

    /**
     * For example, a = 2, b = 3, scale = 2 and total = 20 give 20 − 10 = 10.
     */
    public static float computeInverseOffset(float a, float b, float scale, float total) {
        return total - (a + b) * scale;
    }

    /**
     * For example, (5, 1, 2, 3) gives (5 − 1) × 2 + 3 = 11.
     */
    public static float computeScaledOffset(float value, float offset, float scale, float total) {
        return (value - offset) * scale + total;
    }

    /**
     * Multiplies before integer division: (7, 3, 4, 1) gives 21 / 4 = 5, plus 1 = 6. A scale of 0
     * throws ArithmeticException.
     */
    public static int computeScaledIndex(int total, int count, int scale, int offset) {
        return (total * count / scale) + offset;
    }

    public static String concatFragment(String prefix, Fragment fragment, String newFragment) {
        return prefix + fragment + newFragment;
    }

    /**
     * The builder is returned without calling toString, so callers can keep appending.
     */
    public static StringBuilder buildMixedBuilder(String prefix, int num, String middle, int num2, String suffix) {
        return new StringBuilder().append(prefix).append(num).append(middle).append(num2).append(suffix);
    }

    /**
     * The fragment is appended to the caller's builder, which stays changed after the log call.
     */
    public static void logFragment(StringBuilder sb, Fragment fragment, String tag) {
        sb.append(fragment);
        Log.d(tag, sb.toString());
    }


}
