/*
 * Adds nothing to AppCompatTextView; its only constructor takes XML attributes, suiting layout
 * inflation.
 */
package com.solletor.newsmix.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
