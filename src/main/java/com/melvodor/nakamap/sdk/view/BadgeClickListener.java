/*
 * Handles a tap on the badge by playing its out-animation, whose listener then opens the Nakamap
 * activity.
 */
package com.melvodor.nakamap.sdk.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvodor.nakamap.sdk.util.ResourceUtils;

class BadgeClickListener implements View.OnClickListener {

    final NakamapBadgeView badgeView;
    
    BadgeClickListener(NakamapBadgeView view) {
        badgeView = view;
    }
    
    @Override
    public void onClick(View v) {
        final Animation outAnimation = AnimationUtils.loadAnimation(
                badgeView.getContext(), (Integer) ResourceUtils.getResource("anim", "nakamapsdk_badge_out"));
        outAnimation.setAnimationListener(new BadgeOutListener(this));
        badgeView.startAnimation(outAnimation);
        
        // Runs right after startAnimation returns and before the animation ends, so the unread
        // observer stops while the badge is still animating.
        badgeView.destroy();
    }
}
