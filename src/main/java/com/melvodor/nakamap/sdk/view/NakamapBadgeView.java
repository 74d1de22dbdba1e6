/*
 * Badge view showing the shared Nakamap client's unread count. While attached, it listens for
 * logout, new-message and token broadcasts and keeps the unread observer running; detaching
 * unregisters it and stops the observer. Gaining window focus plays an in-animation. A tap plays
 * an out-animation that opens the Nakamap activity, and helper listeners disable taps while
 * animations run.
 */
package com.melvodor.nakamap.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.ApiClient;
import com.melvodor.nakamap.sdk.util.Logger;
import com.melvodor.nakamap.sdk.util.ResourceUtils;

final public class NakamapBadgeView extends RelativeLayout {
	
	/**
	 * Shared by the package's badge helpers; for example, BadgeReceiver logs each action through
	 * it.
	 */
	static final Logger logger = new Logger("nakamap-sdk [badgeview]");

	private final BroadcastReceiver receiver = new BadgeReceiver(this);
	
	/**
	 * Kept as a field so the animation listeners can detach this same listener and later reattach
	 * it.
	 */
	final View.OnClickListener clickListener = new BadgeClickListener(this);
	
	public NakamapBadgeView(Context context) {
        this(context, null);
    }
	
	public NakamapBadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NakamapBadgeView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
	    final int layout = (Integer) ResourceUtils.getResource("layout", "nakamapsdk_badge_view");
	    
	    // setup badge
	    final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(layout, this, true);
	    
	    // set badge value
	    final Nakamap sdk = Nakamap.sharedClient();
	    // The count is set during construction, so the view shows the client's current value
	    // before it is attached.
	    setBadgeValue(sdk.badgeValue());
    }
	
	final void applyTransition() {
	    // Requires an Activity context. BadgeOutListener calls this right after startActivity.
	    final Activity activity = (Activity) getContext();
	    activity.overridePendingTransition((Integer) ResourceUtils.getResource("anim",
	            "nakamapsdk_activity_pending_transition_in"),
	            (Integer) ResourceUtils.getResource("anim",
	                    "nakamapsdk_activity_pending_transition_out"));
	}
	
	void playUnreadOutAnimation() {
	    final Animation outAnimation = AnimationUtils.loadAnimation(
                getContext(), (Integer) ResourceUtils.getResource("anim", "nakamapsdk_badge_unread_out"));
	    outAnimation.setAnimationListener(new UnreadOutListener(this));
	    startAnimation(outAnimation);
	}
	
	/**
	 * Also runs from onDetachedFromWindow and from a badge tap, so the observer can be stopped
	 * more than once.
	 */
	public void destroy() {
	    // stop unread observer
	    final Nakamap sdk = Nakamap.sharedClient();
	    sdk.stopUnreadObserver();
	}
	
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    logger.debug("onAttachedToWindow");
	    
	    // filter
	    final IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(NakamapActivity.LOGOUT_ACTION);
	    intentFilter.addAction(Nakamap.RECEIVED_NEW_MESSAGE);
	    intentFilter.addAction(ApiClient.ACTION_ACCESS_TOKEN_FETCHED);
	    
	    // broadcast
	    final NakamapBroadcastManager broadcastManager = NakamapBroadcastManager.getInstance(getContext());
	    // Registered here and unregistered in onDetachedFromWindow, so broadcasts reach the badge
	    // only while it is in a window.
	    broadcastManager.registerReceiver(receiver, intentFilter);
	    
	    // start unread observer
	    final Nakamap sdk = Nakamap.sharedClient();
        sdk.startUnreadObserver();
        
        // valid badge value
        if (Nakamap.isSignedIn()) {
            final TextView textView = (TextView) findViewById(
                    (Integer) ResourceUtils.getResource("id", "nakamapsdk_badge_unread_groups_text"));
            // A signed-in user's badge showing "!" is reset to "0". Any other text is left as it
            // is.
            if (textView.getText().equals("!")) {
                setBadgeValue("0");
            }
        }
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    logger.debug("onDetachedFromWindow");

	    // cancel broadcast
	    NakamapBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	    destroy();
	    super.onDetachedFromWindow();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    super.onWindowFocusChanged(hasWindowFocus);
	    
	    if (hasWindowFocus) {        
	        // Plays on every focus gain, not just the first, and BadgeInListener blocks taps until
	        // it ends.
	        final Animation inAnimation = AnimationUtils.loadAnimation(
	                getContext(), (Integer) ResourceUtils.getResource("anim", "nakamapsdk_badge_in"));
	        inAnimation.setAnimationListener(new BadgeInListener(this));
	        startAnimation(inAnimation);
	    }
	}
	
	/**
	 * This method sets value to unread badge count.
	 * @param value set to badge count
	 */
	public void setBadgeValue(String value) {
	    // set value
        final TextView textView = (TextView) findViewById(
                (Integer) ResourceUtils.getResource("id", "nakamapsdk_badge_unread_groups_text"));
        // The TextView is looked up by resource id on each call, so this works only once the badge
        // layout has been inflated in the constructor.
        textView.setText(value);
	}
}
