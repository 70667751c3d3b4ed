// Stand-in for the support library's animation helper (support-compat 25), which recyclerview-v7 25.4.0
// (the only one served) calls and support-compat 26.1.0 no longer holds: DefaultItemAnimator calls only this.
package android.support.v4.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorCompatHelper {
    private AnimatorCompatHelper() {
    }

    /** Puts the view's property animator back on the default interpolator. */
    public static void clearInterpolator(View view) {
        view.animate().setInterpolator(new ValueAnimator().getInterpolator());
    }
}
