package com.solletor.newsmix.customadapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletor.newsmix.R;
import com.solletor.newsmix.customviews.CustomImageView;

/**
 * Binds holder fields and click handlers by view id. Required lookups throw when a view is absent
 * or has the wrong type.
 */
public class CategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CategoriesAdapter.ViewHolder target;

  private View view2131230970;

  private View view2131231035;

  private View view2131230796;

  @UiThread
  public CategoriesAdapter$ViewHolder_ViewBinding(final CategoriesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.selectCat = Utils.findRequiredViewAsType(source, R.id.cat_selected, "field 'selectCat'", Switch.class);
    target.burger = Utils.findRequiredViewAsType(source, R.id.burger, "field 'burger'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cat_sel_block, "field 'selectCatBlock' and method 'onBlockClick'");
    target.selectCatBlock = view;
    view2131230796 = view;
    // The debouncing listener ignores clicks that repeat before the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.root, "field 'root' and method 'catClick'");
    target.root = view;
    view2131231035 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.catClick(p0);
      }
    });
    target.catTitle = Utils.findRequiredViewAsType(source, R.id.cat_title, "field 'catTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.notif, "field 'notif' and method 'onNotifClick'");
    // notif is cast to CustomImageView for the field, while the click handler receives it as an
    // ImageView.
    target.notif = Utils.castView(view, R.id.notif, "field 'notif'", CustomImageView.class);
    view2131230970 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotifClick(Utils.castParam(p0, "doClick", 0, "onNotifClick", 0, ImageView.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesAdapter.ViewHolder target = this.target;
    // Unbinding is allowed only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectCat = null;
    target.burger = null;
    target.selectCatBlock = null;
    target.root = null;
    target.catTitle = null;
    target.notif = null;

    // Clearing the listeners keeps the views from holding on to the holder after unbinding.
    view2131230796.setOnClickListener(null);
    view2131230796 = null;
    view2131231035.setOnClickListener(null);
    view2131231035 = null;
    view2131230970.setOnClickListener(null);
    view2131230970 = null;
  }
}
