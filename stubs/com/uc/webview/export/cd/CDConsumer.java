/*
 * Stand-in for the SDK's parsed CD (returned by CDController.parse), with the members that
 * CDConsumerAdapter calls by name. Values are the top-level keys of the JSON data.
 */
package com.uc.webview.export.cd;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDConsumer {

    private final JSONObject root;

    public CDConsumer(String data) throws JSONException {
        root = new JSONObject(data);
    }

    /** A scalar top-level value as text; null for objects, arrays and absent keys. */
    public String getValue(String key) {
        return getValue(root, key);
    }

    public String getValue(Object object, String key) {
        Object value = ((JSONObject) object).opt(key);
        if (value == null || value == JSONObject.NULL || value instanceof JSONObject || value instanceof JSONArray) {
            return null;
        }
        return value.toString();
    }

    public ArrayList<String> getArray(Object object, String key) throws JSONException {
        JSONArray array = ((JSONObject) object).optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getString(i));
        }
        return values;
    }

    public Object getObject(String key) {
        return getObject(root, key);
    }

    public Object getObject(Object object, String key) {
        return ((JSONObject) object).opt(key);
    }

    /** Every object in the tree, the root included, whose key has the value. */
    public ArrayList<Object> getObjectsIncludeKeyValue(String key, String value) {
        ArrayList<Object> found = new ArrayList<>();
        collect(root, key, value, found);
        return found;
    }

    private static void collect(Object node, String key, String value, ArrayList<Object> found) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (value.equals(String.valueOf(object.opt(key)))) {
                found.add(object);
            }
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                collect(object.opt(keys.next()), key, value, found);
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), key, value, found);
            }
        }
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
