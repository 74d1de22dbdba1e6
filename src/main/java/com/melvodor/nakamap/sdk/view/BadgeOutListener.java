/*
 * Opens the Nakamap activity once the badge's out-animation finishes.
 */
package com.melvodor.nakamap.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.Animation;

import com.melvodor.nakamap.sdk.activity.NakamapActivity;

class BadgeOutListener implements Animation.AnimationListener {
    
    final BadgeClickListener clickListener;
    
    BadgeOutListener(BadgeClickListener listener) {
        clickListener = listener;
    }

    /**
     * Casts the badge's context to Activity, so the badge must be created with an Activity context
     * or a ClassCastException is thrown here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // start nakamap activity
        final Activity activity = (Activity) clickListener.badgeView.getContext();
        Intent intent = new Intent(clickListener.badgeView.getContext(), NakamapActivity.class);
        activity.startActivity(intent);
        // Must follow startActivity, since overridePendingTransition only affects the transition
        // that was just started.
        clickListener.badgeView.applyTransition();
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
    }

}
