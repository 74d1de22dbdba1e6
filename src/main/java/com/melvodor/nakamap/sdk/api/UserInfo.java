package com.melvodor.nakamap.sdk.api;

import org.json.JSONObject;

/**
 * The signed-in user, as /1/me returns it.
 */
public final class UserInfo {
    public final String id;

    private UserInfo(String id) {
        this.id = id;
    }

    public static UserInfo fromJson(JSONObject json) {
        return new UserInfo(json.optString("id", null));
    }
}
