// Stand-in for ML Kit's detector base: a closed flag, the task runner, the cancellation source of
// its jobs and the executor they run on.
package com.google.mlkit.vision.common.internal;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.mlkit.common.sdkinternal.MLTask;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Has no close method, unlike the library's Closeable base, so nothing here sets closed.
 */
public abstract class MobileVisionBase {

    // Set once the detector is closed.
    public final AtomicBoolean closed = new AtomicBoolean();
    public final MLTask task = new MLTask();
    public final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
    // The executor the jobs run on.
    public final Executor executor;

    public MobileVisionBase(Executor executor) {
        this.executor = executor;
    }

    // The detection of one image, called on the executor.
    public abstract Text run(InputImage image) throws Exception;
}
