/*
 * A parsed JSON object over Android's org.json. getValue gives null for an absent or null key, a
 * JsonMap for an object, an Object[] for an array (elements converted the same way) and the text
 * of any other value, so numbers and booleans come back as Strings too.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMap {

    private final JSONObject object;

    /** Text that is not a JSON object throws IllegalArgumentException. */
    public JsonMap(final String text) {
        try {
            this.object = new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JsonMap(final JSONObject object) {
        this.object = object;
    }

    private static Object convert(final Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return new JsonMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            final Object[] values = new Object[array.length()];
            for (int i = 0; i < values.length; ++i) {
                values[i] = convert(array.opt(i));
            }
            return values;
        }
        return value.toString();
    }

    public Object getValue(final String key) {
        return convert(this.object.opt(key));
    }

    /** Throws JSONException when the key is absent or its value is not a number. */
    public int getInt(final String key) throws JSONException {
        return this.object.getInt(key);
    }
}
