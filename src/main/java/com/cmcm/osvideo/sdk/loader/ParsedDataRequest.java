package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.loader.bean.UserProfile;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.utilities.NetworkResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a user profile response. A non-2xx status, an empty body, a nonzero "ret" or a JSON error
 * each become a failure.
 */
final class ParsedDataRequest extends ORequest<UserProfile>  {

    public ParsedDataRequest(String url) {
        super(-1, url, null);
    }
    @Override
    protected final NetworkResult<UserProfile> parseResponse(OSPlayer oPlayer) {

        if (oPlayer.statusCode < 200 || oPlayer.statusCode > 299) {
            return NetworkResult.failure(new VolleyError(
                    "Error while request, statusCode " + oPlayer.statusCode));
        }
        // The body bytes are decoded with the platform default charset.
        String jsonString = new String(oPlayer.data);
        if (TextUtils.isEmpty(jsonString)) {
            return NetworkResult.failure(new VolleyError("Error parsing result, jsonString is empty"));
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // A missing "ret" reads as 0 and counts as success. On failure, the server's "msg"
            // becomes the error text.
            int ret = jsonObject.optInt("ret");
            String msg = jsonObject.optString("msg");
            if (ret != 0) {
                return NetworkResult.failure(new VolleyError(msg));
            }

            UserProfile data = UserProfile.parse(jsonObject);
            if (data == null) {
                return NetworkResult.failure(new VolleyError(jsonObject.optString("data is null")));
            }

            return NetworkResult.success(data, null);
        } catch (JSONException e) {
            return NetworkResult.failure(new VolleyError(e));
        }

    }
}
