// Stand-in for a Facebook Graph response: the object answered, or the error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookException error;

    Response(GraphObject graphObject, FacebookException error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    /**
     * Gives a FacebookException here, while the SDK's Response gives a FacebookRequestError.
     */
    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return error != null ? "Response(error " + error.getMessage() + ")" : "Response(" + graphObject + ")";
    }
}
