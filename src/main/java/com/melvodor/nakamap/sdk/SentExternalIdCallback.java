/*
 * Sets the "sentExternalId" flag in PreferenceStore only when the server answers status 200; a
 * null response or any other status leaves the flag as it was and notifies nobody.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.client.HttpResponseCallback;

import org.apache.http.HttpResponse;

final class SentExternalIdCallback implements HttpResponseCallback {
    SentExternalIdCallback() {
        super();
    }
    
    

    @Override
    public void onResponse(HttpResponse response, String content) {
        if (response != null) {
            final int statusCode = response.getStatusLine().getStatusCode();
            
            if (statusCode == 200) {
                PreferenceStore.put("sentExternalId", true);
            }
        }
    }

}
