/*
 * Keeps at most one MessageDialog showing per manager. Its parameters are stored in a static
 * bundle shared by every manager, so a dialog can be shown again after a pause.
 */
package com.melvodor.nakamap.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public final class DialogManager {
    
    static final Bundle pendingParams = new Bundle();
    
    MessageDialog dialog;
    boolean resumed;
    /**
     * Bound to the Looper of the thread that creates the manager. show posts there, so the dialog
     * is built later on that thread.
     */
    private Handler handler = new Handler();
    
    public static void clearPending() {
        pendingParams.clear();
    }
    
    final void dismissCurrent() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            
            clearPending();
        }
    }
    
    public void onPause() {
        resumed = false;
        if (dialog != null) {
            dialog.dismiss();
            if (!dialog.isPersistent())
                clearPending();
        }
    }
    
    public void onResume(Context context) {
        resumed = true;
        if (!pendingParams.isEmpty()) {
            // A clone is passed because the task's dismissCurrent may clear pendingParams, which
            // would otherwise empty the very bundle being shown.
            show(context, (Bundle)pendingParams.clone());
        }
    }
    
    public void show(Context context, Bundle params) {
        handler.post(new DialogTask(this, context, params));
    }
}
