// Stand-in for ML Kit's text recognizer options: the executor to run on, or null for the default.
package com.google.mlkit.vision.text;

import java.util.concurrent.Executor;

public class TextRecognizerOptions {

    // The default options: no executor of their own.
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private Executor executor;

    public Executor getExecutor() {
        return executor;
    }
}
