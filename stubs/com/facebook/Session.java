// Stand-in for the Facebook SDK 3.x session and its sign-in. Opening with login UI starts the
// login screen for a result; onActivityResult opens the session with the asked permissions on
// RESULT_OK, or fails it. An opened token is cached in SharedPreferences and reopens without UI.
// Asking for new permissions goes through the same screen. State changes reach the callbacks
// posted to the main looper. Each step is written to the log under "FacebookSessionStandIn".
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {
    static final String TAG = "FacebookSessionStandIn";
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    static final String CACHE = "com.facebook.SessionStandIn";

    private static Session activeSession;

    private final Context context;
    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private List<String> askedPermissions;
    private StatusCallback requestCallback;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }
    }

    private Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        return open(activity, activity, allowLoginUI, permissions, callback);
    }

    /**
     * The fragment is ignored here: login starts only when the context is an Activity, and goes
     * through that Activity, while the SDK starts login from the fragment.
     */
    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
            StatusCallback callback) {
        return open(context, context instanceof Activity ? (Activity) context : null, allowLoginUI, null, callback);
    }

    public static Session openActiveSessionFromCache(Context context) {
        return open(context, null, false, null, null);
    }

    /**
     * An open active session is reused; otherwise a cached token opens a new one without UI, and
     * without one the login screen opens when allowed. Else nothing opens and null is returned.
     */
    private static Session open(Context context, Activity activity, boolean allowLoginUI, List<String> asked,
            StatusCallback callback) {
        Session session = activeSession != null && activeSession.isOpened() ? activeSession : new Session(context);
        String token = cache(context).getString("token", null);
        if (session.isOpened() || token != null || (allowLoginUI && activity != null)) {
            if (callback != null) {
                session.callbacks.add(callback);
            }
            setActiveSession(session);
        }
        if (session.isOpened()) {
            return session;
        }
        if (token != null) {
            session.state = SessionState.CREATED_TOKEN_LOADED;
            String kept = cache(context).getString("permissions", "");
            if (kept.length() != 0) {
                session.permissions.addAll(Arrays.asList(kept.split(",")));
            }
            Log.i(TAG, "opened from cached token");
            session.changeState(SessionState.OPENED, null, null);
            return session;
        }
        if (allowLoginUI && activity != null) {
            session.state = SessionState.OPENING;
            session.startLogin(activity, asked, null);
            return session;
        }
        return null;
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    private void startLogin(Activity activity, List<String> asked, StatusCallback callback) {
        askedPermissions = asked == null ? new ArrayList<String>() : new ArrayList<String>(asked);
        requestCallback = callback;
        Log.i(TAG, "login screen for " + askedPermissions);
        // Login here is an activity started for the action com.facebook.LOGIN, with the asked
        // permissions as an extra; the SDK opens its own login activity or the Facebook app.
        Intent login = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions",
                new ArrayList<String>(askedPermissions));
        activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    private void changeState(final SessionState newState, final Exception exception, StatusCallback extra) {
        state = newState;
        final List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
        if (extra != null) {
            told.add(extra);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (StatusCallback callback : told) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    /**
     * The login screen's answer: RESULT_OK grants what was asked, anything else cancels.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || askedPermissions == null) {
            return false;
        }
        boolean login = state == SessionState.OPENING;
        List<String> asked = askedPermissions;
        StatusCallback callback = requestCallback;
        askedPermissions = null;
        requestCallback = null;
        // RESULT_OK grants every asked permission, and data is never read, while the SDK takes the
        // outcome and the granted permissions from the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            for (String permission : asked) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            SharedPreferences cached = cache(context);
            // The token is a random UUID that is kept across later grants and never expires; the
            // SDK caches the real access token it receives.
            cached.edit().putString("token", cached.getString("token", UUID.randomUUID().toString()))
                    .putString("permissions", TextUtils.join(",", permissions)).commit();
            Log.i(TAG, "granted " + asked);
            changeState(login ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null, callback);
        } else {
            Log.i(TAG, "cancelled " + asked);
            changeState(login ? SessionState.CLOSED_LOGIN_FAILED : state,
                    new FacebookOperationCanceledException("Login cancelled"), callback);
        }
        return true;
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    /**
     * Read and publish requests take the same path here, with no check of each permission's kind,
     * while the SDK rejects publish permissions in a read request.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("New permissions need an open session.");
        }
        startLogin(request.activity, request.permissions, request.callback);
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    /** The permissions granted so far; a later grant does not change a list already handed out. */
    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /** An open session closes (CLOSED), one still opening fails (CLOSED_LOGIN_FAILED); callbacks hear it. */
    public void close() {
        if (state.isOpened()) {
            changeState(SessionState.CLOSED, null, null);
        } else if (!state.isClosed()) {
            changeState(SessionState.CLOSED_LOGIN_FAILED, null, null);
        }
        Log.i(TAG, "closed");
    }

    public void closeAndClearTokenInformation() {
        cache(context).edit().clear().commit();
        permissions.clear();
        close();
    }
}
