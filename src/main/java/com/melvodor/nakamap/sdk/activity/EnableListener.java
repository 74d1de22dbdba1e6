/*
 * Watches the chat content's slide-out animation: at its start it disables the chat and drops the
 * badge's click handler, and at its end it enables the badge view.
 */
package com.melvodor.nakamap.sdk.activity;

import android.view.animation.Animation;

class EnableListener implements Animation.AnimationListener {
    final NakamapActivity activity;

    EnableListener(NakamapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.badgeView.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.chatController.setEnabled(false);
        activity.badgeView.setOnClickListener(null);
    }
}
