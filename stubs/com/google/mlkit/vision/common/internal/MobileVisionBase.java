// Stand-in for ML Kit's detector base: a closed flag, and a runner that runs a detection job on
// an executor and hands back a play-services Task of its result.
package com.google.mlkit.vision.common.internal;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MobileVisionBase {

    // Set once the detector is closed.
    public final AtomicBoolean b = new AtomicBoolean();
    public final Runner c_4 = new Runner();
    public final Cancel d = new Cancel();
    // The executor the jobs run on.
    public final Executor e;

    public MobileVisionBase(Executor executor) {
        e = executor;
    }

    // The detection of one image, called on the executor.
    public abstract c.d.c.b.b.a_2 run(c.d.c.b.a.a_2 image) throws Exception;

    public static class Runner {
        // Runs job on executor; nothing cancels the token.
        public <T> Task<T> a(Executor executor, Callable<T> job, CancellationToken token) {
            return Tasks.call(executor, job);
        }
    }

    public static class Cancel {
        public final CancellationTokenSource source = new CancellationTokenSource();
        public final CancellationToken a = source.getToken();
    }
}
