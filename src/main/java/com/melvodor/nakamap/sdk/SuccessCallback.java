/*
 * Generic reply handler for calls whose only outcome is success or failure. It reports
 * NETWORK_ERROR for a null response, RESPONSE_ERROR for a body that is not a JSON object, and
 * SUCCESS with {"success":"1"} for status 200. Otherwise it forwards the status and parsed body to
 * Nakamap.notifyResult. Unlike the per-call handlers, it logs nothing.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.nakamap.sdk.client.HttpResponseCallback;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

final class SuccessCallback implements HttpResponseCallback {

    final Nakamap.NakamapApiCallback callback;

    SuccessCallback(final Nakamap.NakamapApiCallback callback) {
        super();

        this.callback = callback;
    }

    @Override
    public void onResponse(final HttpResponse response, final String content) {
        if (response == null) {
            this.callback.onResult(Nakamap.NakamapApiCallback.NETWORK_ERROR, null);

        } else {
            final int statusCode = response.getStatusLine().getStatusCode();

            JSONObject json = null;

            // Parsing comes first, so a 200 reply still needs a JSON object body to reach SUCCESS.
            try {
                json = new JSONObject(content);

            } catch (final Exception e) {
                this.callback.onResult(Nakamap.NakamapApiCallback.RESPONSE_ERROR, null);
                return;
            }

            switch (statusCode) {
            case 200:
                final JSONObject result = new JSONObject();
                try {
                    result.put("success", "1");

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                this.callback.onResult(Nakamap.NakamapApiCallback.SUCCESS, result);
                break;

            default:
                Nakamap.notifyResult(this.callback, statusCode, json);

                break;
            }
        }
    }
}
