// Stand-in for a Facebook Graph object: a JSON object read by property.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);

    final class Factory {
        private Factory() {
        }

        /**
         * Always makes a GraphUser over the JSON; the SDK's create gives a plain GraphObject, and
         * a typed one only when a class is passed.
         */
        public static GraphUser create(final JSONObject json) {
            return new GraphUser() {
                public JSONObject getInnerJSONObject() {
                    return json;
                }

                public Object getProperty(String propertyName) {
                    return json.opt(propertyName);
                }

                public String getId() {
                    return json.optString("id", null);
                }

                public String getName() {
                    return json.optString("name", null);
                }

                public String getFirstName() {
                    return json.optString("first_name", null);
                }

                public String getLastName() {
                    return json.optString("last_name", null);
                }

                @Override
                public String toString() {
                    return json.toString();
                }
            };
        }
    }
}
