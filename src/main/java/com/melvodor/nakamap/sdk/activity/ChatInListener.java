/*
 * Watches the chat content's slide-in animation and keeps the chat's web view manager disabled
 * from its start to its end, so it takes no input mid-animation.
 */
package com.melvodor.nakamap.sdk.activity;

import android.view.animation.Animation;

class ChatInListener implements Animation.AnimationListener {
    final NakamapActivity activity;

    ChatInListener(NakamapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.chatController.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.chatController.setEnabled(false);
    }
}
