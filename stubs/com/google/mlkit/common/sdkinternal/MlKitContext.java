// Stand-in for ML Kit's component registry: hands out the text recognizer's factory.
package com.google.mlkit.common.sdkinternal;

import com.google.android.gms.internal.mlkit_vision_text.TelemetryLogger;
import com.google.mlkit.vision.text.internal.OnDeviceTextRecognizer;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;

public class MlKitContext {

    private static final MlKitContext INSTANCE = new MlKitContext();

    private final TextRecognizerImpl.Factory recognizerFactory =
            new TextRecognizerImpl.Factory(new OnDeviceTextRecognizer(), new ExecutorSelector(), new TelemetryLogger());

    public static MlKitContext getInstance() {
        return INSTANCE;
    }

    // The one component: the text recognizer's factory.
    public <T> T get(Class<T> type) {
        // Any other type throws ClassCastException; the library resolves each registered type.
        return type.cast(recognizerFactory);
    }
}
