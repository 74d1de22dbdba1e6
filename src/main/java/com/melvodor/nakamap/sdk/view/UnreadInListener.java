/*
 * Reattaches the badge's shared click listener when the unread in-animation ends, ending the tap
 * block that UnreadOutListener began.
 */
package com.melvodor.nakamap.sdk.view;

import android.view.animation.Animation;

class UnreadInListener implements Animation.AnimationListener {

    /**
     * Held to reach the badge through the out-listener that started this animation.
     */
    final UnreadOutListener unreadOutListener;
    
    UnreadInListener(UnreadOutListener listener) {
        unreadOutListener = listener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        unreadOutListener.badgeView.setOnClickListener(unreadOutListener.badgeView.clickListener);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
    }

}
