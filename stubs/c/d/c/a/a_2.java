// Stand-in for ML Kit's exception: a message and an ML Kit status code (3 invalid argument,
// 13 internal, 14 unavailable).
package c.d.c.a;

public class a_2 extends Exception {

    public final int code;

    public a_2(String message, int code) {
        super(message);
        this.code = code;
    }
}
