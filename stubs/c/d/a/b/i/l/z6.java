// Stand-in for the Play services vision barcode engine's settings: the ZXing engine needs none.
package c.d.a.b.i.l;

public class z6 {
}
