package c.a.a.a.e.edit;

import android.animation.Animator;

import com.android.inder.scanapp.feature.edit.EditActivity;

/**
 * Keeps activity.actionsEnabled false while an animation runs and true once it finishes.
 */
public class EditAnimatorListener implements Animator.AnimatorListener {
    public final EditActivity activity;

    public EditAnimatorListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override public void onAnimationStart(Animator animator) {
        activity.actionsEnabled = false;
    }

    @Override public void onAnimationEnd(Animator animator) {
        activity.actionsEnabled = true;
    }

    /**
     * A cancelled Animator still gets onAnimationEnd, which sets the flag.
     */
    @Override public void onAnimationCancel(Animator animator) {
        // Do nothing.
    }

    @Override public void onAnimationRepeat(Animator animator) {
        // Do nothing.
    }
}
