/*
 * Fetches a user profile and parses the JSON body into a UserProfile, mapping a bad status, an
 * empty body, a nonzero ret, a null parse result or malformed JSON to a VolleyError.
 */
package com.cmcm.osvideo.sdk.loader;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.loader.bean.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

final class UserProfileRequest extends ORequest<UserProfile>  {

    public UserProfileRequest(String url) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
    }
    @Override
    protected final Response<UserProfile> parseNetworkResponse(NetworkResponse response) {

        if (response.statusCode < 200 || response.statusCode > 299) {
            return Response.error(new VolleyError(
                    "Error while request, statusCode " + response.statusCode));
        }
        String jsonString = new String(response.data);
        if (TextUtils.isEmpty(jsonString)) {
            return Response.error(new VolleyError("Error parsing result, jsonString is empty"));
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // optInt gives 0 when ret is missing, so a body without ret is treated as success.
            int ret = jsonObject.optInt("ret");
            String msg = jsonObject.optString("msg");
            if (ret != 0) {
                return Response.error(new VolleyError(msg));
            }

            UserProfile data = UserProfile.parse(jsonObject);
            if (data == null) {
                return Response.error(new VolleyError("data is null"));
            }

            // The null cache entry means Volley stores no cache entry for this response.
            return Response.success(data, null);
        } catch (JSONException e) {
            // A body that is not a JSON object lands here, with the parse exception wrapped as the
            // cause.
            return Response.error(new VolleyError(e));
        }

    }
}
