/*
 * Wraps the JSON config text and exposes its fields through read-only getters. parseFromJson is
 * the only way to build one, so every instance holds a parsed JSON object.
 */
package com.elbelor.multiTabApp.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthData {
    private final JSONObject json;

    private AuthData(JSONObject json) {
        this.json = json;
    }

    /**
     * Missing keys read as empty text; text that is no JSON object gives null.
     */
    public static AuthData parseFromJson(String text) {
        try {
            return new AuthData(new JSONObject(text));
        } catch (JSONException e) {
            // Callers must handle a null result for unparseable text.
            return null;
        }
    }

    public boolean isActive() {
        // Reads as false when the key is missing.
        return json.optBoolean("active");
    }

    public String getInappKey() {
        return json.optString("inappKey");
    }

    public String getButtonText() {
        return json.optString("buttonText");
    }

    public String getButtonTintColor() {
        return json.optString("buttonTintColor");
    }

    public String getButtonTextColor() {
        return json.optString("buttonTextColor");
    }

    public String getBackgroundColor() {
        return json.optString("backgroundColor");
    }
}
