// Stand-in for ML Kit's text recognizer options: the executor to run on, or null for the default.
package c.d.c.b.b;

import java.util.concurrent.Executor;

public class b_2 {

    public Executor a;
}
