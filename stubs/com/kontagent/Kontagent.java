// Stand-in for the Kontagent analytics SDK: sessions keyed by API key that start and stop, a
// sender id each makes, and each record it would send written to the log under
// "KontagentStandIn". Records made before a session starts are queued and sent at its start;
// records made after it stops are dropped.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import com.kontagent.session.ISession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Kontagent {
    static final String TAG = "KontagentStandIn";
    private static ISession defaultSession;
    private static String senderId = "";

    public static void enableDebug() {
        Log.d(TAG, "debug enabled");
    }

    public static ISession createSession(Context context, String apiKey, String senderId, String mode,
            boolean autoSendApplicationAdded, Map<String, String> customParameters) {
        return new Session(apiKey, senderId, mode);
    }

    public static void startSession(String apiKey, Context context, String mode) {
        defaultSession = new Session(apiKey, null, mode);
        defaultSession.start();
        senderId = defaultSession.getSenderId();
    }

    public static void stopSession() {
        if (defaultSession != null) {
            defaultSession.stop();
            defaultSession = null;
        }
    }

    public static void sendDeviceInformation(Map<String, String> vars) {
        if (defaultSession != null) {
            defaultSession.sendDeviceInformation(vars);
        }
    }

    public static void customEvent(String name, Map<String, String> vars) {
        if (defaultSession != null) {
            defaultSession.customEvent(name, vars);
        }
    }

    public static String getSenderId() {
        return senderId;
    }

    private static class Session implements ISession {
        private final String apiKey;
        private final String senderId;
        private final String mode;
        private final List<String> queued = new ArrayList<String>();
        private boolean started = false;
        private boolean stopped = false;

        Session(String apiKey, String senderId, String mode) {
            this.apiKey = apiKey;
            this.senderId = senderId != null ? senderId : UUID.randomUUID().toString();
            this.mode = mode;
        }

        public void start() {
            started = true;
            Log.i(TAG, "start " + apiKey + " " + mode + " sender " + senderId);
            for (String record : queued) {
                Log.i(TAG, record);
            }
            queued.clear();
        }

        public void stop() {
            started = false;
            stopped = true;
            Log.i(TAG, "stop " + apiKey);
        }

        public void sendDeviceInformation(Map<String, String> vars) {
            send("device", vars);
        }

        public void customEvent(String name, Map<String, String> vars) {
            send("event " + name, vars);
        }

        public String getSenderId() {
            return senderId;
        }

        private void send(String what, Map<String, String> vars) {
            String record = what + " " + apiKey + " " + (vars == null ? "{}" : new TreeMap<String, String>(vars));
            if (started) {
                Log.i(TAG, record);
            } else if (stopped) {
                Log.w(TAG, "dropped " + record + ": session stopped");
            } else {
                queued.add(record);
            }
        }
    }
}
