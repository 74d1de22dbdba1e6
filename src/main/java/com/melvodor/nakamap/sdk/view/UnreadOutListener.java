/*
 * First half of the new-message animation. Taps are blocked when it starts; when it ends, the
 * count is refreshed and the in-animation starts.
 */
package com.melvodor.nakamap.sdk.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.util.ResourceUtils;

class UnreadOutListener implements Animation.AnimationListener {
    final NakamapBadgeView badgeView;

    UnreadOutListener(NakamapBadgeView view) {
        badgeView = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final Nakamap sdk = Nakamap.sharedClient();
        // The count is read from the shared client at this point, so a value that changed during
        // the animation is still shown.
        badgeView.setBadgeValue(sdk.badgeValue());

        final Animation inAnimation = AnimationUtils.loadAnimation(badgeView.getContext(),
                (Integer) ResourceUtils.getResource("anim", "nakamapsdk_badge_unread_in"));
        inAnimation.setAnimationListener(new UnreadInListener(this));
        badgeView.startAnimation(inAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        badgeView.setOnClickListener(null);
    }
}
