// Stand-in for ML Kit's task runner: runs a detection job on an executor and hands back a
// play-services Task of its result.
package com.google.mlkit.common.sdkinternal;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class MLTask {
    // Runs job on executor; nothing cancels the token.
    public <T> Task<T> callAfterLoad(Executor executor, Callable<T> job, CancellationToken token) {
        return Tasks.call(executor, job);
    }
}
