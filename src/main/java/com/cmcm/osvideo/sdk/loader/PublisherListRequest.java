/*
 * Parses a publisher listing reply into a list of Publisher objects. It fails with a VolleyError
 * on a non-2xx status, a nonzero ret, a missing data array or malformed JSON. When the request was
 * made for the product's own id, the parsed ids are also merged into FollowManager's followed list
 * and saved.
 */
package com.cmcm.osvideo.sdk.loader;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PublisherListRequest extends ORequest<List<Publisher>> {

    /**
     * Holds the publisher id the listing was asked for, which is compared with the product id to
     * decide whether to update the follow cache.
     */
    private String userId = null;

    public PublisherListRequest(String url, String userId) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
        this.userId = userId;
    }

    @Override
    protected final Response<List<Publisher>> parseNetworkResponse(NetworkResponse response) {
        int statusCode = response.statusCode;
        if (statusCode < 200 || statusCode > 299) {
            return Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }

        try {
            String res = new String(response.data);
            JSONObject json = new JSONObject(res);
            int code = json.optInt("ret");
            // The server's msg text becomes the error message, so ret 1 fails with whatever msg
            // holds.
            if (code != 0) {
                VolleyError error = new VolleyError(json.optString("msg"));
                return Response.error(error);
            }
            List<Publisher> publishers = new ArrayList<>();
            JSONArray data = json.optJSONArray("data");
            // A reply with ret 0 but no data array is an error, while an empty array yields an
            // empty list.
            if (data == null) {
                VolleyError error = new VolleyError("No data");
                return Response.error(error);
            }
            for ( int i = 0; i< data.length(); i++){
                JSONObject tem = (JSONObject) data.get(i);
                Publisher publisher = Publisher.parse(tem);
                publishers.add(publisher);
            }

            // the current user's own list refreshes the local follow cache
            if (userId != null && userId.equals(VideoSDKManager.getInstance().getProductId())) {
                for (Publisher publisher:
                        publishers) {
                    String id = publisher.getId();
                    // Ids are merged, not replaced: ids already cached stay, and one save is
                    // posted after the loop.
                    FollowManager.addFollowedId(id, false);
                }
                FollowManager.saveFollowCache();
            }

            // Passing null means Volley gets no cache entry.
            return Response.success(publishers, null);
        } catch (JSONException e) {
            VolleyError error = new VolleyError("msg");
            return Response.error(error);
        }
    }
}
