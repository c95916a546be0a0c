// Stand-in for ML Kit's component registry: hands out the text recognizer's factory.
package c.d.c.a.d;

import c.d.a.b.i.j.e4;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;

public class i_2 {

    private static final i_2 INSTANCE = new i_2();

    private final TextRecognizerImpl.a_2 recognizerFactory =
            new TextRecognizerImpl.a_2(new c.d.c.b.b.c.a_2(), new d_2(), new e4());

    public static i_2 b() {
        return INSTANCE;
    }

    // The one component: the text recognizer's factory.
    public <T> T a(Class<T> type) {
        return type.cast(recognizerFactory);
    }
}
