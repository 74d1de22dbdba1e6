/*
 * Handles the OK button of the page-load error dialog by broadcasting the dismiss-error action
 * through the SDK's broadcast manager and then closing the dialog.
 */
package com.melvodor.nakamap.sdk.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.api.Actions;

class ErrorDialogClickListener implements android.content.DialogInterface.OnClickListener {
    
    final NakamapWebViewClient client;
    final WebView view;
    
    ErrorDialogClickListener(NakamapWebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The view's context only serves to reach the broadcast manager; the dialog's own context
        // is not used.
        NakamapBroadcastManager.getInstance(view.getContext()).sendBroadcastSync(
                new Intent(Actions.ACTION_DISMISS_ERROR));
        
        dialog.dismiss();
    }
}
