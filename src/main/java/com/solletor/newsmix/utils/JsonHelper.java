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
    public static List<Object> toList(JSONArray jSONArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            Object obj = jSONArray.get(i);
            if (obj instanceof JSONArray) {
                obj = toList((JSONArray) obj);
            } else if (obj instanceof JSONObject) {
                obj = FeedbackActivity.toMap((JSONObject) obj);
            }
            list.add(obj);
        }
        return list;
    }
}
