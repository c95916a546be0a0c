// Stand-in for the outside result sink that StringUtils.postConcatenated hands its joined text to.
package c.d.b.h.d;

public interface b_2 {
    void b(String result);
}
