/*
 * Watches the badge's slide-out animation and, once it ends, finishes the activity and then sets
 * the exit transition, which has to come right after finish to apply.
 */
package com.melvodor.nakamap.sdk.activity;

import android.view.animation.Animation;

class FinishListener implements Animation.AnimationListener {
    final NakamapActivity activity;

    FinishListener(NakamapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.finish();
        activity.applyExitTransition();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
