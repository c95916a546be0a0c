// Stand-in for ML Kit's text recognizer: runs its engine (tesseract) on the detector's executor.
package com.google.mlkit.vision.text.internal;

import c.d.a.b.i.j.e4;
import c.d.c.a.d.d_2;
import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Executor;

public class TextRecognizerImpl extends MobileVisionBase {

    // The default options: no executor of their own.
    public static final c.d.c.b.b.b_2 g = new c.d.c.b.b.b_2();

    public final c.d.c.b.b.c.a_2 engine;
    public final e4 logger;

    public TextRecognizerImpl(c.d.c.b.b.c.a_2 engine, Executor executor, e4 logger) {
        super(executor);
        this.engine = engine;
        this.logger = logger;
    }

    @Override
    public c.d.c.b.b.a_2 run(c.d.c.b.a.a_2 image) throws Exception {
        return engine.recognize(image);
    }

    // What a recognizer is built from: the engine, the executor selector and the logger.
    public static class a_2 {
        public final c.d.c.b.b.c.a_2 a;
        public final d_2 b;
        public final e4 c;

        public a_2(c.d.c.b.b.c.a_2 engine, d_2 executorSelector, e4 logger) {
            a = engine;
            b = executorSelector;
            c = logger;
        }
    }
}
