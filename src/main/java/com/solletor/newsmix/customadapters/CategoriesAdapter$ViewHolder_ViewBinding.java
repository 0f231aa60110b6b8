/*
 * Connects a CategoriesAdapter.ViewHolder to its row views. The constructor looks up each view by
 * id, stores it in the holder's fields, and sets click listeners that call onBlockClick, catClick
 * and onNotifClick. unbind reverses this by clearing the fields and listeners. A second unbind
 * throws IllegalStateException, because target is already null.
 */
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

public class CategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CategoriesAdapter.ViewHolder target;

  /**
   * The three clickable views are also kept here, so unbind can still remove their listeners after
   * the holder's fields are cleared.
   */
  private View notifView;

  private View rootView;

  private View selectCatBlockView;

  @UiThread
  public CategoriesAdapter$ViewHolder_ViewBinding(final CategoriesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is missing from the row, and the quoted text names the
    // field in the error message.
    target.selectCat = Utils.findRequiredViewAsType(source, R.id.cat_selected, "field 'selectCat'", Switch.class);
    target.burger = Utils.findRequiredViewAsType(source, R.id.burger, "field 'burger'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cat_sel_block, "field 'selectCatBlock' and method 'onBlockClick'");
    target.selectCatBlock = view;
    selectCatBlockView = view;
    // The debouncing listener drops repeat clicks until it re-enables itself on a later
    // main-thread post.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.root, "field 'root' and method 'catClick'");
    target.root = view;
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.catClick(clicked);
      }
    });
    target.catTitle = Utils.findRequiredViewAsType(source, R.id.cat_title, "field 'catTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.notif, "field 'notif' and method 'onNotifClick'");
    // The field gets the view checked as a CustomImageView, while the click below hands it to
    // onNotifClick cast as an ImageView.
    target.notif = Utils.castView(view, R.id.notif, "field 'notif'", CustomImageView.class);
    notifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNotifClick(Utils.castParam(clicked, "doClick", 0, "onNotifClick", 0, ImageView.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectCat = null;
    target.burger = null;
    target.selectCatBlock = null;
    target.root = null;
    target.catTitle = null;
    target.notif = null;

    selectCatBlockView.setOnClickListener(null);
    selectCatBlockView = null;
    rootView.setOnClickListener(null);
    rootView = null;
    notifView.setOnClickListener(null);
    notifView = null;
  }
}
