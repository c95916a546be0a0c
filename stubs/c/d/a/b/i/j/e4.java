// Stand-in for ML Kit's telemetry logger; it is only handed on to the recognizer and logs nothing.
package c.d.a.b.i.j;

public class e4 {
}
