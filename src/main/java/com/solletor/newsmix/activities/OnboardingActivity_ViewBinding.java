/*
 * Uses the activity's decor view as the search root when no other view is given, so the layout
 * must already be set. The binding keeps the activity until unbind runs.
 */
package com.solletor.newsmix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solletor.newsmix.R;

/**
 * Binds the onboarding pager to target.viewPager and clears it on unbind.
 */
public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  @UiThread
  public OnboardingActivity_ViewBinding(OnboardingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnboardingActivity_ViewBinding(OnboardingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with id pager or that view is not a
    // ViewPager; the string names the field in that error.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingActivity target = this.target;
    // Unbinding may happen only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
