// Stand-in for the Facebook SDK's background request runner: the requests run later, posted to
// the main looper, and their callbacks hear the answers there.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class RequestAsyncTask {
    private final List<Request> requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = Arrays.asList(requests);
    }

    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Request request : requests) {
                    request.executeAndWait();
                }
            }
        });
        return this;
    }
}
