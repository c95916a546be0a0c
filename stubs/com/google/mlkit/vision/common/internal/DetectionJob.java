// Stand-in for ML Kit's detection job: runs the detector on one input image.
package com.google.mlkit.vision.common.internal;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;

import java.util.concurrent.Callable;

public class DetectionJob implements Callable<Text> {

    public final MobileVisionBase detector;
    public final InputImage image;

    public DetectionJob(MobileVisionBase detector, InputImage image) {
        this.detector = detector;
        this.image = image;
    }

    @Override
    public Text call() throws Exception {
        return detector.run(image);
    }
}
