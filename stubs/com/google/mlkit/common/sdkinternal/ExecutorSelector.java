// Stand-in for ML Kit's executor selector: supplies the default background executor.
package com.google.mlkit.common.sdkinternal;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class ExecutorSelector {

    public Supplier<Executor> executorProvider = () -> AsyncTask.THREAD_POOL_EXECUTOR;
}
