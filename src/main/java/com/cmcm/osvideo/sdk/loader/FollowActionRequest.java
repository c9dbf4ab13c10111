package com.cmcm.osvideo.sdk.loader;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.utilities.NetworkResult;

public final class FollowActionRequest extends ORequest<FollowResponse> {
    /**
     * The method and listener arguments are ignored. The super call always receives 0xffffffff and
     * null.
     */
    FollowActionRequest(int method, String url, com.android.volley.i listener) {
        super(0xffffffff, url, null);
    }

    @Override
    protected final NetworkResult<FollowResponse> parseNetworkResponse(OSPlayer response) {
        int statusCode = response.statusCode;
        if (statusCode < 200 || statusCode > 299) {
            return NetworkResult.failure(new VolleyError("Error while request, statusCode " + response.statusCode));
        }

        Object res = new String(response.data);
        FollowResponse followResponse = new FollowResponse(this, (String) res);
        // Only a JSON body whose "ret" is 0 or missing succeeds. The server's msg is not passed
        // on.
        if (followResponse.resultCode == 0) {
            return NetworkResult.success(followResponse, null);
        } else {
            VolleyError error = new VolleyError("msg");
            return NetworkResult.failure(error);
        }
    }
}
