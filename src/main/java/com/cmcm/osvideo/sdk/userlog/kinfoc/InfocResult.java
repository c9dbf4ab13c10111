package com.cmcm.osvideo.sdk.userlog.kinfoc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The infoc server's reply, {"status":1} when it took the events.
 */
public final class InfocResult {

    public int status;

    /**
     * Null when the reply is not such a JSON object.
     */
    public static InfocResult parse(String reply) {
        try {
            InfocResult result = new InfocResult();
            // A missing or non-numeric status also throws JSONException and so gives null.
            result.status = new JSONObject(reply).getInt("status");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
