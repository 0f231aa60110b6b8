/*
 * Adds nothing to AppCompatImageView; its only constructor takes XML attributes, suiting layout
 * inflation.
 */
package com.solletor.newsmix.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
