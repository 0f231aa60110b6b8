/*
 * Connects a HomeActivity's floating action button to its onFabClick method and removes that
 * connection again on unbind.
 */
package com.solletor.newsmix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletor.newsmix.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View fabView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Binding against the window's decor view lets the button be found anywhere in the activity's
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout has no view with the fab id, and the description names
    // the bound method in that error.
    view = Utils.findRequiredView(source, R.id.fab, "method 'onFabClick'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
