/*
 * Ties a PublisherViewHolder to its row. The constructor finds the switch and the icon by id and
 * stores them in the holder's fields, then routes clicks on the row root to pubClick through a
 * debouncing listener. unbind undoes all of this and works once; a second call throws
 * IllegalStateException.
 */
package com.solletor.newsmix.customadapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletor.newsmix.R;

public class PublishersAdapter$PublisherViewHolder_ViewBinding implements Unbinder {
  private PublishersAdapter.PublisherViewHolder target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View rootView;

  @UiThread
  public PublishersAdapter$PublisherViewHolder_ViewBinding(final PublishersAdapter.PublisherViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.selectPub = Utils.findRequiredViewAsType(source, R.id.pub_selected, "field 'selectPub'", Switch.class);
    target.pubIcon = Utils.findRequiredViewAsType(source, R.id.pub_icon, "field 'pubIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.root, "method 'pubClick'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.pubClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishersAdapter.PublisherViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so any later unbind call fails the check above.
    this.target = null;

    target.selectPub = null;
    target.pubIcon = null;

    rootView.setOnClickListener(null);
    rootView = null;
  }
}
