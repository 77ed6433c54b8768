// Plain stand-in for com.facebook.GraphResponse (the social login library is not available here):
// the reply GraphRequest hands its callback beside the JSON object.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + jsonObject + "}";
    }
}
