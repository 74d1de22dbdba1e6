package com.melvodor.nakamap.sdk.util;

import android.app.Activity;
import android.view.Window;

/**
 * Window setup of the SDK's screens, applied before their content is set: no title bar.
 */
public final class ActivitySetup {

    public static void apply(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
