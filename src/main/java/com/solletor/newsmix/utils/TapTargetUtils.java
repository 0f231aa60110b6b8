package com.solletor.newsmix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.solletor.newsmix.R;
import com.solletor.newsmix.TelenorApp;
import com.solletor.newsmix.datamodals.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;
import java.util.List;

public class TapTargetUtils {

    public void startTapTargetSequence(final Context context, ArrayList<TapTarget> tapTargets) {
        new TapTargetSequence((Activity) context).targets(getTapTargets(context, tapTargets))
                .listener(new TapTargetSequence.Listener() {
                    // This listener will tell us when interesting(tm) events happen in regards
                    // to the sequence
                    @Override
                    public void onSequenceFinish() {
                        TelenorApp.isWalkthroughShowing = false;
                        TelenorPrefrences.create(context).saveAttribute(TelenorPrefrences.PREF_IS_WALKTHROUGH_DONE, true);
                    }

                    @Override
                    public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget lastTarget) {
                    }
                }).start();


    }

    public void startTapTarget(final Context context, TapTarget tapTarget) {
        TapTargetView.showFor((Activity) context,
                getTapTarget(context, tapTarget, true),
                new TapTargetView.Listener() {
                    // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                    }
                });
    }


    private com.getkeepsafe.taptargetview.TapTarget getTapTarget(Context context, TapTarget tapTarget, boolean tintTarget) {

        return com.getkeepsafe.taptargetview.TapTarget.forView(tapTarget.getView(), tapTarget.getTitle(), tapTarget.getDesc())
                .outerCircleColor(R.color.walkthrough_color)      // Specify a color for the outer circle
                .outerCircleAlpha(0.90f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.color_white)   // Specify a color for the target circle
                .titleTextSize(22)                  // Specify the size of the title text
                .titleTextColor(R.color.color_white)      // Specify the color of the title text
                .descriptionTextSize(14)            // Specify the size of the description text
                .descriptionTextColor(R.color.color_white)  // Specify the color of the description text
                .textColor(R.color.color_white)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                .dimColor(R.color.color_black)            // Dim behind the view with the given color
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .tintTarget(tintTarget)             // Whether to tint the target view's color
                .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(25);
    }

    private List<com.getkeepsafe.taptargetview.TapTarget> getTapTargets(Context context, ArrayList<TapTarget> tapTargets) {
        ArrayList<com.getkeepsafe.taptargetview.TapTarget> taps = null;
        if (tapTargets != null && tapTargets.size() > 0) {
            taps = new ArrayList<>();
            for (int i = 0; i < tapTargets.size(); i++) {
                // The publisher target is not tinted
                if (tapTargets.get(i).getTitle().equals(context.getString(R.string.publisher_title))) {
                    taps.add(getTapTarget(context, tapTargets.get(i), false));
                } else {
                    taps.add(getTapTarget(context, tapTargets.get(i), true));
                }
            }
        }
        return taps;
    }

    private ImageButton getToolbarNavigationButton(Toolbar toolbar) {
        final int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = toolbar.getChildAt(i);

            if (child instanceof ImageButton) {
                final ImageButton imageButton = (ImageButton) child;
                if (imageButton.getDrawable() == toolbar.getNavigationIcon()) {
                    return imageButton;
                }
            }
        }

        return null;
    }
}
