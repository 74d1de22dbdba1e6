/*
 * Blocks taps on the badge while its in-animation plays, and restores the shared click listener
 * when the animation ends.
 */
package com.melvodor.nakamap.sdk.view;

import android.view.animation.Animation;

class BadgeInListener implements Animation.AnimationListener {

    final NakamapBadgeView badgeView;
    
    BadgeInListener(NakamapBadgeView view) {
        badgeView = view;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        badgeView.setOnClickListener(badgeView.clickListener);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Clearing the listener here keeps a tap during the animation from starting the
        // out-animation.
        badgeView.setOnClickListener(null);
    }

}
