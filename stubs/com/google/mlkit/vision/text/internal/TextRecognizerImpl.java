// Stand-in for ML Kit's text recognizer: runs its engine (tesseract) on the detector's executor.
package com.google.mlkit.vision.text.internal;

import com.google.android.gms.internal.mlkit_vision_text.TelemetryLogger;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.MobileVisionBase;
import com.google.mlkit.vision.text.Text;

import java.util.concurrent.Executor;

public class TextRecognizerImpl extends MobileVisionBase {

    public final OnDeviceTextRecognizer engine;
    public final TelemetryLogger logger;

    public TextRecognizerImpl(OnDeviceTextRecognizer engine, Executor executor, TelemetryLogger logger) {
        super(executor);
        this.engine = engine;
        this.logger = logger;
    }

    @Override
    public Text run(InputImage image) throws Exception {
        return engine.recognize(image);
    }

    // What a recognizer is built from: the engine, the executor selector and the logger.
    public static class Factory {
        public final OnDeviceTextRecognizer engine;
        public final ExecutorSelector executorSelector;
        public final TelemetryLogger logger;

        public Factory(OnDeviceTextRecognizer engine, ExecutorSelector executorSelector, TelemetryLogger logger) {
            this.engine = engine;
            this.executorSelector = executorSelector;
            this.logger = logger;
        }
    }
}
