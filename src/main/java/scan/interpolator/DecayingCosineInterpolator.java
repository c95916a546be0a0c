/*
 * Animation timing curve that starts at 0 and oscillates around 1, with each swing scaled down by
 * e^(-t/decay).
 */
package scan.interpolator;

import android.view.animation.Interpolator;

public class DecayingCosineInterpolator implements Interpolator {

    /**
     * These are defaults only; the one constructor overwrites both.
     */
    public double decay = 1.0;
    public double frequency = 10;

    public DecayingCosineInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    // Damped cosine: 1 - e^(-t / decay) * cos(frequency * t)
    @Override
    public float getInterpolation(float paramFloat) {
        return (float) (-1.0D * Math.pow(Math.E, (-paramFloat / decay))
                * Math.cos(frequency * paramFloat) + 1.0d);
    }
}
