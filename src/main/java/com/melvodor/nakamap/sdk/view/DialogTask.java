/*
 * Replaces the current dialog with one built from its bundle when the manager is resumed, and
 * records the bundle as pending either way.
 */
package com.melvodor.nakamap.sdk.view;

import android.content.Context;
import android.os.Bundle;

class DialogTask implements Runnable {
    final DialogManager manager;
    final Context context;
    final Bundle bundle;
    
    DialogTask(DialogManager manager, Context context, Bundle params) {
        this.manager = manager;
        this.context = context;
        this.bundle = params;
    }
    
    @Override
    public void run() {
        // When a dialog was showing, this also clears the pending params before this bundle's keys
        // are added below.
        manager.dismissCurrent();
        if (manager.resumed) {
            manager.dialog = new MessageDialog(context, bundle);
            manager.dialog.show();
        }
        // Kept while paused too, so that onResume shows it.
        DialogManager.pendingParams.putAll(bundle);
    }
}
