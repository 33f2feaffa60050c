/*
 * Sends a GET request for me/likes with no parameters on the active Facebook session and runs it
 * asynchronously. GetUserLikesCallback handles the result.
 */
package com.bradaza.cywjavalib;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;

class GetUserLikesRunnable implements Runnable {
    @Override
    public void run() {
        Bundle params = new Bundle();
        Request restRequest = new Request(Session.getActiveSession(), "me/likes", params, HttpMethod.GET, new GetUserLikesCallback(this));
        RequestAsyncTask task = new RequestAsyncTask(restRequest);
        task.execute();
    }
}
