/*
 * Click handler set on the badge once its slide-in ends; a click starts the hide animations, which
 * finish the activity.
 */
package com.melvodor.nakamap.sdk.activity;

import android.view.View;

class BadgeClickListener implements View.OnClickListener {
    final BadgeOutListener listener;

    BadgeClickListener(BadgeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.activity.hideBadge();
    }
}
