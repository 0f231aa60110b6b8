package com.solletor.newsmix.customadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner of plain labels. Item 0 is the prompt ("not chosen"), so getItem returns the label the
 * caller posts.
 */
public class SpinnerDataAdapter extends ArrayAdapter<String> {

    public SpinnerDataAdapter(Context context, ArrayList<String> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
