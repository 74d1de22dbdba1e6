package com.melvodor.nakamap.sdk;

import com.melvodor.nakamap.sdk.client.HttpResponseCallback;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiCallbackAdapter implements HttpResponseCallback {
	final Nakamap.NakamapApiCallback callback;
	ApiCallbackAdapter(Nakamap.NakamapApiCallback callback) {
		this.callback = callback;
	}
	@Override
	public void onResponse(HttpResponse response, String content) {
		// NETWORK_ERROR means no HTTP response was received.
		if (response == null) {
			// no response at all
			callback.onResult(Nakamap.NakamapApiCallback.NETWORK_ERROR, null);
			return;
		}
		
		int statusCode = response.getStatusLine().getStatusCode();

		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (Exception e) {
			// body is not valid JSON
			callback.onResult(Nakamap.NakamapApiCallback.RESPONSE_ERROR, null);
			return;
		}

		// A 200 reports SUCCESS with {"success":"1"}, whatever the JSON held. Other statuses pass
		// the parsed body to notifyResult.
		if (HttpStatus.SC_OK == statusCode) {
			JSONObject result = new JSONObject();
			try {
				result.put("success", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onResult(Nakamap.NakamapApiCallback.SUCCESS, result);
		} else {
			Nakamap.notifyResult(callback, statusCode, json);
		}
	}
}
