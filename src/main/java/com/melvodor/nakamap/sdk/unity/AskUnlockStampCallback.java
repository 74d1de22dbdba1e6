/*
 * Reports to Unity whether a stamp is unlocked, as JSON holding a success flag, an unlocked flag
 * and the request id. A reply is sent for every outcome, using the error string if the JSON cannot
 * be built.
 */
package com.melvodor.nakamap.sdk.unity;

import com.melvodor.nakamap.sdk.Nakamap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ask the stamp unlocked.
 * String unlocked need to result.
 */
final class AskUnlockStampCallback implements Nakamap.NakamapApiCallback {

	final String requestId;
	final String gameObjectName;
	final String callbackMethod;

	AskUnlockStampCallback(final String request, final String gameObject, final String callback) {
		requestId		= request;
		gameObjectName	= gameObject;
		callbackMethod	= callback;
	}

	@Override
	public void onResult(int code, JSONObject response) {
		String json = null;
		// A null response, or a missing field (optString gives ""), leaves unlockedStamp unequal
		// to "1", so the stamp is reported as locked.
		String unlockedStamp = response != null ? response.optString("unlocked") : null;
		try {
			if (code == SUCCESS) {
				JSONObject result = new JSONObject();
				result.put("success", "1");
					if ("1".equals(unlockedStamp)) {
						// unlock
						result.put("unlocked", "1");
					} else {
						// lock
						result.put("unlocked", "0");
					}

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
