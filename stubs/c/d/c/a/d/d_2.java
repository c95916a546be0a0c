// Stand-in for ML Kit's executor selector: supplies the default background executor.
package c.d.c.a.d;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class d_2 {

    public Supplier<Executor> a = () -> AsyncTask.THREAD_POOL_EXECUTOR;
}
