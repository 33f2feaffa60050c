// Stand-in for Facebook's web dialogs (feed and requests): a plain Dialog naming its action. It
// completes when a test's own call completes it, as the user and Facebook would. What it would
// show is written to the log under "FacebookDialogStandIn".
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.Map;
import java.util.TreeMap;

public class WebDialog extends Dialog {
    static final String TAG = "FacebookDialogStandIn";

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Map<String, String> parameters = new TreeMap<String, String>();
    private OnCompleteListener listener;

    WebDialog(Context context, String action, Bundle params, OnCompleteListener listener) {
        super(context);
        this.action = action;
        this.listener = listener;
        for (String key : params.keySet()) {
            parameters.put(key, String.valueOf(params.get(key)));
        }
        TextView text = new TextView(context);
        text.setText("Facebook " + action);
        setContentView(text);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        listener = onCompleteListener;
    }

    /**
     * Shows only a text naming the action and logs the parameters; the SDK's dialog loads the
     * Facebook page for that action in a web view.
     */
    @Override
    public void show() {
        super.show();
        Log.i(TAG, action + " " + parameters);
    }

    /** Ends the dialog with Facebook's answer: values on success, or the error. */
    public void complete(Bundle values, FacebookException error) {
        dismiss();
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    private abstract static class Builder<T extends Builder<T>> {
        final Context context;
        final Bundle parameters;
        OnCompleteListener listener;

        /**
         * The session is ignored here; the SDK's builder takes the session's access token and
         * refuses a session that is not open.
         */
        Builder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        abstract String action();

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener onCompleteListener) {
            listener = onCompleteListener;
            return (T) this;
        }

        public WebDialog build() {
            return new WebDialog(context, action(), parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }

        String action() {
            return "feed";
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        private boolean frictionless = false;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }

        String action() {
            return frictionless ? "apprequests frictionless" : "apprequests";
        }

        public RequestsDialogBuilder setFrictionlessRequestEnabled(boolean enabled) {
            frictionless = enabled;
            return this;
        }

        public void show() {
            build().show();
        }
    }
}
