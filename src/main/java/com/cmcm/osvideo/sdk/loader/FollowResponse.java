/*
 * Reads the result code of a follow reply: the ret field, 0 when absent, or -1 when the body is
 * not valid JSON. FollowActionRequest treats only 0 as success.
 */
package com.cmcm.osvideo.sdk.loader;

import org.json.JSONException;
import org.json.JSONObject;

public final class FollowResponse {
    int resultCode = 0;

    FollowResponse(FollowActionRequest request, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            this.resultCode = json.optInt("ret");
            json.optString("msg");
        } catch (JSONException e) {
            this.resultCode = -1;
            e.getLocalizedMessage();
        }
    }
}
