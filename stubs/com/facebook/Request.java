// Stand-in for Facebook Graph API requests, answered from an in-memory graph that a test fills:
// GET answers the object stored at the path, or an error when it is absent or nobody is signed
// in; POST stores the parameters as a new object under the path and answers its id; DELETE
// removes the object. Each request is written to the log under "FacebookGraphStandIn".
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    static final String TAG = "FacebookGraphStandIn";
    private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
    private static int nextId = 1000;

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    /** Stores an object in the graph, as Facebook's servers would hold it. */
    public static void putGraphObject(String graphPath, JSONObject object) {
        graph.put(normalize(graphPath), object);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = normalize(graphPath);
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                GraphObject me = response.getGraphObject();
                callback.onCompleted(me == null ? null : GraphObject.Factory.create(me.getInnerJSONObject()), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        users.add(GraphObject.Factory.create(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    /** The app-scoped id of the signed-in user; without a session given, the active one asks. */
    public static Request newCustomAudienceThirdPartyIdRequest(Session session, Context context, Callback callback) {
        return new Request(session != null ? session : Session.getActiveSession(),
                "me/custom_audience_third_party_id", null, HttpMethod.GET, callback);
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        return new RequestAsyncTask(requests).execute();
    }

    public RequestAsyncTask executeAsync() {
        return executeBatchAsync(this);
    }

    public Response executeAndWait() {
        Response response = answer();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private static String normalize(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private Response answer() {
        Map<String, String> sent = new TreeMap<String, String>();
        for (String key : parameters.keySet()) {
            sent.put(key, String.valueOf(parameters.get(key)));
        }
        Log.i(TAG, method + " " + graphPath + " " + sent);
        // Without an open session every request fails here, whereas the Graph API also answers
        // app-token requests and some public paths without a signed-in user.
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookException("Not signed in"));
        }
        try {
            switch (method) {
            case POST:
                // Ids count up from 1000 and are shared by all paths. The new object is kept under
                // path/id, so a GET of the bare path still finds only what putGraphObject stored,
                // unlike Graph edges, which list the items created under them.
                String id = String.valueOf(nextId++);
                JSONObject stored = new JSONObject(sent).put("id", id);
                graph.put(graphPath + "/" + id, stored);
                return new Response(GraphObject.Factory.create(new JSONObject().put("id", id)), null);
            case DELETE:
                if (graph.remove(graphPath) == null) {
                    return new Response(null, new FacebookException("Unknown object " + graphPath));
                }
                return new Response(GraphObject.Factory.create(new JSONObject().put("success", true)), null);
            default:
                JSONObject found = graph.get(graphPath);
                if (found == null) {
                    return new Response(null, new FacebookException("Unknown path " + graphPath));
                }
                return new Response(GraphObject.Factory.create(found), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookException(e.getMessage()));
        }
    }
}
