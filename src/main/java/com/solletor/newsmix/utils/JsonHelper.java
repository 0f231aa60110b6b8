package com.solletor.newsmix.utils;

import com.solletor.newsmix.activities.FeedbackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonHelper {

    /**
     * Recursively converts a JSONArray into a List: nested arrays become lists and nested objects
     * become maps (FeedbackActivity.toMap); other values are kept as they are.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = FeedbackActivity.toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
