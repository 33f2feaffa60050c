/*
 * Parses the Graph response for the user's likes and appends each entry's id, as a string, to the
 * shared liked-ids list in RSFacebookManager. It then notifies RSFacebookManager. That
 * notification fires on success, on request error and on parse failure alike, but only a JSON
 * failure sets the failed flag.
 */
package com.bradaza.cywjavalib;

import com.facebook.Request;
import com.facebook.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetUserLikesCallback implements Request.Callback {
    final GetUserLikesRunnable runnable;

    GetUserLikesCallback(GetUserLikesRunnable getUserLikesRunnable) {
        runnable = getUserLikesRunnable;
    }

    @Override
    public void onCompleted(Response response) {
        if (response.getError() == null) {
            JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
            try {
                JSONArray data = innerJSONObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    Long id = data.getJSONObject(i).getLong("id");
                    // The list is created lazily on the first id, so an empty data array leaves it
                    // null. Ids added before a parse failure stay in the list.
                    if (RSFacebookManager.getLikedIds() == null) {
                        RSFacebookManager.setLikedIds(new ArrayList<String>());
                    }
                    RSFacebookManager.getLikedIds().add(id.toString());

                }
            } catch (JSONException e) {
                e.printStackTrace();
                RSFacebookManager.setLikesLoadFailed(true);
            }

        }
        RSFacebookManager.GetUserLikesRequestCallBack();
    }
}
