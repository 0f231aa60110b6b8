/*
 * Reads a bundled JSON export of feedback submissions and shows yes and no counts for nine fixed
 * statements, plus the free-text "Anything else?" replies, in text views. onCreate does all the
 * work in one pass. It loads the raw resource into memory and parses it once with JSONObject and
 * once with Gson into nested maps. It then drops two top-level groups and walks group, user,
 * submission and answer, incrementing the counter fields. Results are written to the views only
 * after the walk finishes, and toMap is a standalone recursive converter from a JSONObject to
 * plain maps and lists.
 */
package com.solletor.newsmix.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.solletor.newsmix.R;
import com.solletor.newsmix.utils.JsonHelper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * Four happy-statement views and tvQustion05, which shows the collected free text rather than
     * counts.
     */
    private TextView tvQustion01, tvQustion02, tvQustion03, tvQustion04, tvQustion05;
    /**
     * One view for each of the five unhappy statements.
     */
    private TextView tvUnHappyQustion01, tvUnHappyQustion02, tvUnHappyQustion03, tvUnHappyQustion04, tvUnHappyQustion05;

    /**
     * Non-empty "Anything else?" replies are appended to the happy buffer, one per line.
     */
    private StringBuilder strAnyThingElseHappy, strAnyThingElseUnHappy;
    /**
     * One yes and one no counter per happy statement. They start at zero and are only incremented
     * during onCreate, so they reflect a single load of the file.
     */
    private int countNo01 = 0, countYes01 = 0, countNo02 = 0, countYes02 = 0,
            countNo03 = 0, countYes03 = 0, countNo04 = 0, countYes04 = 0;

    /**
     * The same yes and no pairing for the five unhappy statements.
     */
    private int countUnHappyNo01 = 0, countUnHappyYes01 = 0, countUnHappyNo02 = 0, countUnHappyYes02 = 0,
            countUnHappyNo03 = 0, countUnHappyYes03 = 0, countUnHappyNo04 = 0, countUnHappyYes04 = 0,
            countUnHappyNo05 = 0, countUnHappyYes05 = 0;

  @Override
  @RequiresApi(api = Build.VERSION_CODES.O)
  protected void onCreate(Bundle savedInstanceState) {
        class Data {
            String user_id;
            Data() {}
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        this.strAnyThingElseHappy = new StringBuilder();
        this.strAnyThingElseUnHappy = new StringBuilder();
        this.tvQustion01 = (TextView) findViewById(R.id.tv_feedback_q1);
        this.tvQustion02 = (TextView) findViewById(R.id.tv_feedback_q2);
        this.tvQustion03 = (TextView) findViewById(R.id.tv_feedback_q3);
        this.tvQustion04 = (TextView) findViewById(R.id.tv_feedback_q4);
        this.tvQustion05 = (TextView) findViewById(R.id.tv_feedback_q5);
        this.tvUnHappyQustion01 = (TextView) findViewById(R.id.tv_unhappyfeedback_q1);
        this.tvUnHappyQustion02 = (TextView) findViewById(R.id.tv_unhappyfeedback_q2);
        this.tvUnHappyQustion03 = (TextView) findViewById(R.id.tv_unhappyfeedback_q3);
        this.tvUnHappyQustion04 = (TextView) findViewById(R.id.tv_unhappyfeedback_q4);
        this.tvUnHappyQustion05 = (TextView) findViewById(R.id.tv_unhappyfeedback_q5);
        // The resource is copied into an in-memory buffer one byte at a time. An IOException stops
        // the copy, and whatever was copied so far is parsed below.
        InputStream input = getResources().openRawResource(R.raw.feedback);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            int read = input.read();
            while (read != -1) {
                bytes.write(read);
                read = input.read();
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ByteArrayOutputStream.toString decodes with the platform default charset, UTF-8 on
        // Android, which lets the typographic apostrophe in a group key below match.
        Log.v("Text Data", bytes.toString());
        try {
            // Parsing here first means invalid JSON throws before the Gson step and skips all
            // counting. The object itself is used only for the log at the end.
            JSONObject json = new JSONObject(bytes.toString());
            // A raw HashMap class is passed, so Gson builds plain maps, strings and numbers
            // without checking the declared nested types. The casts below assume the shape group →
            // user id → timestamp → {"Response": {statement: answer}}.
            Map<String, Map<String, Map<String, Map<String, Map<String, String>>>>> groups = new Gson().fromJson(bytes.toString(), new HashMap<String, Map<String, Map<String, Map<String, Map<String, String>>>>>().getClass());
            // Removing these two groups first means none of their submissions are counted. The
            // second key must match exactly, including its typographic apostrophe.
            groups.remove("Happy");
            groups.remove("Why don\u2019t you find NewsMix useful?");
            // Every remaining group is walked the same way, so happy and unhappy statements are
            // counted from whichever group contains them.
            for (Map.Entry group : groups.entrySet()) {
                Map<String, Map<String, Map<String, Map<String, String>>>> users = (Map) group.getValue();
                Iterator userIterator = users.entrySet().iterator();
                while (userIterator.hasNext()) {
                    Map.Entry user = (Map.Entry) userIterator.next();
                    // Each user's value maps submission keys to objects, and only the "Response"
                    // map of each submission is read.
                    for (Map.Entry submission : (Set<Map.Entry>) ((Map) user.getValue()).entrySet()) {
                        // A submission without "Response" throws a NullPointerException that jumps
                        // to the outer catch. Nothing is written to the views until after the
                        // loop, so they keep their layout text.
                        Iterator answers = ((Map) ((Map) submission.getValue()).get("Response")).entrySet().iterator();
                        while (answers.hasNext()) {
                            Map.Entry answer = (Map.Entry) answers.next();
                            // Only the exact value "Yes" counts as yes; any other string, such as
                            // "No", "yes" or an empty one, counts as no. Example: the answers Yes,
                            // No and yes give Yes 1 and No 2.
                            if (((String) answer.getKey()).equals("App is easy to use")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countYes01++;
                                } else {
                                    this.countNo01++;
                                }
                            }
                            if (((String) answer.getKey()).equals("It keeps me informed")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countYes02++;
                                } else {
                                    this.countNo02++;
                                }
                            }
                            if (((String) answer.getKey()).equals("News is of high quality")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countYes03++;
                                } else {
                                    this.countNo03++;
                                }
                            }
                            if (((String) answer.getKey()).equals("News loads quickly")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countYes04++;
                                } else {
                                    this.countNo04++;
                                }
                            }

                            // The statement keys are distinct, so each answer matches at most one
                            // block, and keys that match none of them are ignored.
                            if (((String) answer.getKey()).equals("App is confusing to use")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countUnHappyYes01++;
                                } else {
                                    this.countUnHappyNo01++;
                                }
                            }
                            if (((String) answer.getKey()).equals("Articles are not interesting")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countUnHappyYes02++;
                                } else {
                                    this.countUnHappyNo02++;
                                }
                            }
                            if (((String) answer.getKey()).equals("Crashes unexpectedly")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countUnHappyYes03++;
                                } else {
                                    this.countUnHappyNo03++;
                                }
                            }
                            if (((String) answer.getKey()).equals("News is of low quality")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countUnHappyYes04++;
                                } else {
                                    this.countUnHappyNo04++;
                                }
                            }
                            if (((String) answer.getKey()).equals("Not enough publishers")) {
                                if (((String) answer.getValue()).equals("Yes")) {
                                    this.countUnHappyYes05++;
                                } else {
                                    this.countUnHappyNo05++;
                                }
                            }

                            // Empty replies are skipped, and each kept reply is followed by a
                            // newline so that replies display one per line.
                            if (((String) answer.getKey()).equals("Anything else?") && !((String) answer.getValue()).equals("")) {
                                this.strAnyThingElseHappy.append((String) answer.getValue() + "\n");
                            }
                        }
                    }
                }
            }
            // Example: 3 yes and 1 no render as "App is easy to use", a newline, "Yes: 3   No: 1"
            // and a trailing newline.
            this.tvQustion01.setText("App is easy to use" + "\n" + "Yes: " + this.countYes01 + "   No: " + this.countNo01 + "\n");
            this.tvQustion02.setText("It keeps me informed" + "\n" + "Yes: " + this.countYes02 + "   No: " + this.countNo02 + "\n");
            this.tvQustion03.setText("News is of high quality" + "\n" + "Yes: " + this.countYes03 + "   No: " + this.countNo03 + "\n");
            this.tvQustion04.setText("News loads quickly" + "\n" + "Yes: " + this.countYes04 + "   No: " + this.countNo04 + "\n");

            this.tvUnHappyQustion01.setText("App is confusing to use" + "\n" + "Yes: " + this.countUnHappyYes01 + "   No: " + this.countUnHappyNo01 + "\n");
            this.tvUnHappyQustion02.setText("Articles are not interesting" + "\n" + "Yes: " + this.countUnHappyYes02 + "   No: " + this.countUnHappyNo02 + "\n");
            this.tvUnHappyQustion03.setText("Crashes unexpectedly" + "\n" + "Yes: " + this.countUnHappyYes03 + "   No: " + this.countUnHappyNo03 + "\n");
            this.tvUnHappyQustion04.setText("News is of low quality" + "\n" + "Yes: " + this.countUnHappyYes04 + "   No: " + this.countUnHappyNo04 + "\n");
            this.tvUnHappyQustion05.setText("Not enough publishers" + "\n" + "Yes: " + this.countUnHappyYes05 + "   No: " + this.countUnHappyNo05 + "\n");

            // Only the happy buffer is shown, and replies from every counted group land in it.
            this.tvQustion05.setText(this.strAnyThingElseHappy);
            Log.d("Feedback", json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a JSONObject into nested Java maps: object values recurse, arrays go through
     * JsonHelper.toList, and other values, including JSONObject.NULL, are stored unchanged.
     * Example: {"a":{"b":1}} becomes a map whose "a" entry is a map holding "b" → 1. Iteration
     * order of the result follows HashMap, not the JSON text.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            Object converted;
            String key = (String) keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                converted = JsonHelper.toList((JSONArray) value);
            } else {
                converted = value instanceof JSONObject ? toMap((JSONObject) value) : value;
            }
            map.put(key, converted);
        }
        return map;
    }
}
