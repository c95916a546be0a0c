// Stand-in for ML Kit's detection job: runs the detector on one input image.
package c.d.c.b.a.b;

import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Callable;

public class e_2 implements Callable<c.d.c.b.b.a_2> {

    public final MobileVisionBase detector;
    public final c.d.c.b.a.a_2 image;

    public e_2(MobileVisionBase detector, c.d.c.b.a.a_2 image) {
        this.detector = detector;
        this.image = image;
    }

    @Override
    public c.d.c.b.b.a_2 call() throws Exception {
        return detector.run(image);
    }
}
