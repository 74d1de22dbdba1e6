/*
 * Handles the reply to an access-token refresh. handleRefreshResponse checks, in order, for a null
 * response, a non-200 status, a null body, unparsable JSON, an "error" key and a missing
 * access_token. It saves the new token only when every check passes, then returns true. onResponse
 * stores 0 as lastRefreshedDate after any failure.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.client.HttpResponseCallback;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class RefreshTokenCallback implements HttpResponseCallback {
	final Nakamap nakamap;
    RefreshTokenCallback(Nakamap nakamap) {
    	this.nakamap = nakamap;
    }
	
	/**
	 * Returns true only after the new token has been saved. Each false return has already logged
	 * its reason.
	 */
	private boolean handleRefreshResponse(HttpResponse response, String content) {
		if (response == null) {
			Nakamap.logger.error("response null!");
			return false;
		}
		int responseCode = response.getStatusLine().getStatusCode();
		if (responseCode != HttpStatus.SC_OK) {
			Nakamap.logger.error("refresh token i/o error: ", content);
			return false;
		}
		if (content == null) {
			Nakamap.logger.error("refreshToken error1: i/o error");
			return false;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json == null) {
			Nakamap.logger.error("json parse error: " + content);
			return false;
		}
		
		// An "error" key is rejected even on a 200 status.
		if (json.has("error")) {
			Nakamap.logger.error("refreshToken error2: " + json.optString("error"));
			return false;
		}
		if (!json.has("access_token")) {
			Nakamap.logger.error("no new access_token found in response: " + json);
			return false;
		}
		String accessToken = json.optString("access_token", "");
		nakamap.saveAccessToken(accessToken);
		return true;
	}
	
	@Override
	public void onResponse(HttpResponse response, String content) {
		Nakamap.logger.info("refresshTokenFetched");
		if (!handleRefreshResponse(response, content)) {
			// A failed refresh leaves the stored refresh date at 0.
			PreferenceStore.put("lastRefreshedDate", 0L);
		}
	}//onResponse
}
