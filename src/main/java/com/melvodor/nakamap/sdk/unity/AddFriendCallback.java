/*
 * Reports the outcome of an add-friends request to a Unity object's method as JSON carrying the
 * request id, so the script can pair the reply with its request. A reply is sent on success, on
 * failure and on a JSON error alike.
 */
package com.melvodor.nakamap.sdk.unity;

import com.melvodor.nakamap.sdk.Nakamap;

import org.json.JSONException;
import org.json.JSONObject;

final class AddFriendCallback implements Nakamap.NakamapApiCallback {

	final String requestId;
	final String gameObjectName;
	final String callbackMethod;

	AddFriendCallback(final String request, final String gameObject, final String callback) {
		requestId		= request;
		gameObjectName	= gameObject;
		callbackMethod	= callback;
	}

	@Override
	public void onResult(int code, JSONObject response) {
		String json = null;
		try {
			// Only the interface's SUCCESS code yields success "1". Every other code yields "0",
			// and the response body is not read.
			if (code == SUCCESS) {
				JSONObject result = new JSONObject();
				result.put("success", "1");

				JSONObject jsonResult = new JSONObject();
				jsonResult.put("result", result);
				jsonResult.put("id", requestId);
				json = jsonResult.toString();
			} else {
				JSONObject result = new JSONObject();
				result.put("success", "0");

				JSONObject jsonResult = new JSONObject();
				jsonResult.put("result", result);
				jsonResult.put("id", requestId);
				json = jsonResult.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = NakamapBridge.errorResponse(requestId);
		}
		NakamapBridge.sendUnityMessage(gameObjectName, callbackMethod, json);
	}
}
