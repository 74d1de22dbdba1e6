/*
 * Routes the broadcasts that the badge registers for. A fetched access token starts the unread
 * observer. A new message plays the unread animation that refreshes the count. A logout resets the
 * count from the shared client.
 */
package com.melvodor.nakamap.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.ApiClient;

class BadgeReceiver extends BroadcastReceiver {
    
    final NakamapBadgeView badgeView;
    
    BadgeReceiver(NakamapBadgeView view) {
        super();
        badgeView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NakamapBadgeView.logger.verbose("nakamap-sdk", "[actoion] " + action);
        if (ApiClient.ACTION_ACCESS_TOKEN_FETCHED.equals(action)) {
            // start unread observer
            final Nakamap sdk = Nakamap.sharedClient();
            sdk.startUnreadObserver();
        } else if (Nakamap.RECEIVED_NEW_MESSAGE.equals(action)) {
            // The count is not set here. UnreadOutListener sets it when the out-animation ends, so
            // the number changes between the out and in animations.
            badgeView.playUnreadOutAnimation();
        } else if (NakamapActivity.LOGOUT_ACTION.equals(intent.getAction())) {
            final Nakamap sdk = Nakamap.sharedClient();
            badgeView.setBadgeValue(sdk.badgeValue());
        }

    }
}
