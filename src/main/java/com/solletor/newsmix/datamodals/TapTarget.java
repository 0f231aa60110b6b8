package com.solletor.newsmix.datamodals;

import android.view.View;

/**
 * One walkthrough step: the view to highlight with its title and description.
 */
public class TapTarget {
    private View view;
    private String title;
    private String desc;

    public TapTarget(View view, String title, String desc) {
        this.view = view;
        this.title = title;
        this.desc = desc;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
