/*
 * Shows a short toast with the message, using the owning BindCallback's Nakamap context, when run
 * from that callback's Handler.
 */
package com.melvodor.nakamap.sdk;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	final BindCallback owner;
	final String message;
	ToastRunnable(BindCallback owner, String message) {
		this.owner = owner;
		this.message = message;
	}
	@Override
	public void run() {
		Toast.makeText(owner.nakamap.context, message, Toast.LENGTH_SHORT).show();
	}
}
