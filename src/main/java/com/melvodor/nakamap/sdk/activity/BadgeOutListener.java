/*
 * Watches the badge's slide-in animation: the badge has no click handler while it plays, and once
 * it ends it gets a BadgeClickListener so a tap hides the chat.
 */
package com.melvodor.nakamap.sdk.activity;

import android.view.animation.Animation;

class BadgeOutListener implements Animation.AnimationListener {
    final NakamapActivity activity;

    BadgeOutListener(NakamapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.badgeView.setOnClickListener(new BadgeClickListener(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.badgeView.setOnClickListener(null);
    }
}
