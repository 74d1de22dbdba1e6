/*
 * Handles the reply to the current-user fetch. A 200 reply with JSON is parsed into UserInfo and
 * stored on the Nakamap instance. It then broadcasts OPEN_ACTION with a route URL built from the
 * client ID and the current access token. Other statuses only log the server's "error" field.
 */
package com.melvodor.nakamap.sdk;

import android.content.Intent;

import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.UserInfo;
import com.melvodor.nakamap.sdk.client.HttpResponseCallback;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

class MeFetchCallback implements HttpResponseCallback {
	final Nakamap nakamap;
	MeFetchCallback(Nakamap nakamap) {
		this.nakamap = nakamap;
	}
	@Override
	public void onResponse(HttpResponse response, String content) {
		Nakamap.logger.info("fetchedMeResponse");
		if (content == null) {
			Nakamap.logger.error("response null!");
			return;
		}
		
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null) {
			Nakamap.logger.error("json parse error: " + content);
			return;
		}
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// The assignment is made under the Nakamap instance's monitor, matching any code that
			// locks the same object.
			synchronized (nakamap) {
				nakamap.userInfo = UserInfo.fromJson(json);
			}
			Nakamap.logger.info("ok");
			final NakamapBroadcastManager manager = NakamapBroadcastManager.getInstance(nakamap.getContext());
			manager.sendBroadcast(new Intent(NakamapActivity.OPEN_ACTION)
					.putExtra("url", NakamapUrls.resolveRoute(nakamap.clientID, Nakamap.accessToken())));
		} else {
			if (json != null) {
				String error = json.optString("error");
				// optString returns an empty string, not null, for an absent key, so this logs on
				// every non-200 JSON reply.
				if (error != null) {
					Nakamap.logger.error("access_token error: " + error);
				}
			}
		}
	}
}
