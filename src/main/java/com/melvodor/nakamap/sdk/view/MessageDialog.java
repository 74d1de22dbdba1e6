/*
 * Wraps an AlertDialog built from a parameter bundle. Mode 1 is a message with OK and optional
 * Cancel buttons; mode 2 is a list from an array resource. A click broadcasts the bundle's action,
 * if any, with the index and nested params. Any click or cancel clears the pending params.
 */
package com.melvodor.nakamap.sdk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.util.ResourceUtils;

public final class MessageDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    private final Dialog dialog;
    private final String action;
    private final Bundle params;
    private boolean shown;
    private boolean persistent;
    
	MessageDialog(final Context context, final Bundle params) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A bundle without a mode defaults to 1. Any value other than 1 or 2 throws
		// IllegalStateException.
		final int mode = params.getInt("mode", 1);
		final int keysResourceId = params.getInt("keysResouceId", 0);
		boolean defPersistent = false;
		
		switch (mode) {
		case 1:
			builder.setMessage(params.getString("message"))
					.setPositiveButton(
							ResourceUtils.getStringResource(context, "nakamapsdk_ok"),
							this);
			if (params.getBoolean("cancelable", false)) {
				builder.setNegativeButton(
						ResourceUtils.getStringResource(context, "nakamapsdk_cancel"),
						this);
			}
			// Message dialogs default to persistent, so DialogManager.onPause keeps their params
			// for re-showing. List dialogs default to not persistent unless the bundle says
			// otherwise.
			defPersistent = true;
			break;
		case 2:
			builder.setItems(keysResourceId, this);
			break;
		default:
			throw new IllegalStateException("unkown dialog mode: " + mode);
		}

		persistent = params.getBoolean("persistent", defPersistent);
		
		action = params.getString("action");
		
		builder.setOnCancelListener(this);
		dialog = builder.create();
		
		this.params = params;
 	}
	
	public void show() {
	    // The shown flag makes repeated show calls, and repeated dismiss calls, no-ops.
	    if (!shown) {
            dialog.show();
            shown = true;
	    }
	}
	public void dismiss() {
	    if (shown) {
    	    dialog.dismiss();
    	    shown = false;
	    }
	}
	public boolean isPersistent() {
	    return persistent;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		DialogManager.clearPending();
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (action != null) {
			final Bundle bundleParams = params.getBundle("params");
			// which is -1 or -2 for the positive or negative button, or the chosen row index in a
			// list dialog.
			NakamapBroadcastManager.getInstance(this.dialog.getContext()).
			    sendBroadcast(new Intent(action).putExtra("which", which).putExtra("params", bundleParams));
		}
		
		DialogManager.clearPending();
	}
}
