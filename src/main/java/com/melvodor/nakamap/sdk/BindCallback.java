package com.melvodor.nakamap.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.melvodor.nakamap.sdk.client.HttpResponseCallback;
import com.melvodor.nakamap.sdk.util.ResourceUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BindCallback implements HttpResponseCallback {
	final Nakamap nakamap;
	BindCallback(Nakamap nakamap) {
		this.nakamap = nakamap;
		// The no-argument Handler binds to the Looper of the constructing thread, so this callback
		// must be created on a thread that has one, such as the main thread.
		handler = new Handler();
	}
	@Override
	public void onResponse(HttpResponse response, String content) {
		// the body may carry the bind token, so only its size is logged
		Log.v("nakamap-sdk", "content:" + (content == null ? "null" : content.length() + " chars"));
		// A missing body or response ends quietly, with no message shown to the user.
		if (content == null || response == null) {
			return;
		}
		int statusCode = response.getStatusLine().getStatusCode();
		Log.v("nakamap-sdk", "responseCode: " + statusCode);
		if (statusCode == HttpStatus.SC_OK) {
			JSONObject json = null;
			try {
				json = new JSONObject(content);
				String bindToken = json.optString("bind_token");
				// An absent key gives an empty string from optString, so nothing is launched.
				if (!TextUtils.isEmpty(bindToken)) {
					try {
						nakamap.context.startActivity(
								new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(String.format("nakamap-sso://bind?bind_token=%s&client_id=%s", bindToken, nakamap.clientID)))
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								);
					} catch (ActivityNotFoundException ex) {
						//not installed sso app
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		//already bound
		JSONObject errorJSON = null;
		try {
			errorJSON = new JSONObject(content);
			if (errorJSON.has("error")) {
				JSONArray errors = errorJSON.optJSONArray("error");
				// An "error" value that is not a JSON array returns without a toast.
				if (errors == null) {
					return;
				}
				int size = errors.length();
				for (int i = 0; i < size; i++) {
					// Only an exact, case-sensitive match of one array entry triggers the toast.
					if ("Bind already done".equals(errors.optString(i))) {
						String message = ResourceUtils.getStringResource(nakamap.context, "nakamapsdk_error_already_sso_bound");
						showToast(message);
						return;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private final Handler handler;
	private void showToast(String string) {
		handler.post(new ToastRunnable(this, string));
	}
}
