/*
 * Shows the category and publisher selection list with the dialog row layout, a bundled drawable
 * for known category ids, analytics events on category taps, and a callback reporting how many
 * categories are selected. In category mode a tap flips the model's flag, animates the icon, sends
 * two analytics events valued +1 or -1, then passes true and the new selected count to
 * selectionCallback when one was given. Publisher mode toggles the model and shows or hides the
 * PublisherActivity tick as the non-dialog adapter does. The host can call
 * markAllCategoriesSeleted to mark every category and getSelectedCategorySize to read the count;
 * both lists are static and shared by every instance.
 */
package com.solletor.newsmix.customadapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solletor.newsmix.R;
import com.solletor.newsmix.activities.CategorySelectionActivity;
import com.solletor.newsmix.activities.PublisherActivity;
import com.solletor.newsmix.customviews.CustomTextView;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.datamodals.PublisherModal;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.FontUtils;
import com.solletor.newsmix.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionAdapterDialog extends RecyclerView.Adapter<CategorySelectionAdapterDialog.RecyclerViewHolders> {

    /**
     * Static, so assigning it in a constructor replaces the list for every instance; the public
     * helpers below also read it.
     */
    public static List<CategoryModal.Categories> categoriesList;
    public static ArrayList<PublisherModal.Publisher> publisherList;
    private Context context;
    private CategorySelectionActivity categorySelectionActivity;
    private PublisherActivity publisherActivity;
    private boolean isPublisher;
    /**
     * Null when the publisher constructor is used; each use is null-checked.
     */
    private Callback<Boolean, Integer> selectionCallback;

    /**
     * Category mode: isPublisher keeps its default false.
     */
    public CategorySelectionAdapterDialog(Context context, List<CategoryModal.Categories> categoriesList,
                                          Callback<Boolean, Integer> selectionCallback) {
        this.context = context;
        this.selectionCallback = selectionCallback;
        this.categoriesList = categoriesList;
    }

    public CategorySelectionAdapterDialog(Context context, ArrayList<PublisherModal.Publisher> publisherList, boolean isPublisher) {
        this.context = context;
        this.publisherList = publisherList;
        this.isPublisher = isPublisher;
        // The cast throws ClassCastException unless the context is a PublisherActivity, so
        // publisher mode only works from that activity.
        this.publisherActivity = (PublisherActivity) context;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so layout params on the row's root in the XML are not
        // applied.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_categoryselection_dialog, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {
        // An exception during binding is printed and leaves the row partly bound instead of
        // crashing the list.
        try {
            if (!isPublisher) {
                int imgRes = UiUtils.getImgRes(categoriesList.get(position).getCatId());
                // A known category id maps to a bundled drawable and skips the network; -1 means
                // no bundled image, so the URL is loaded through Glide with placeholder and error
                // drawables and disk caching.
                if (imgRes != -1) {
                    holder.img_categorybackground.setImageResource(imgRes);
                } else {
                    Glide.with(context).load(categoriesList.get(position).getImage()).dontAnimate()
                            .centerCrop().placeholder(R.drawable.ic_placeholder_default)
                            .error(R.drawable.ic_placeholder_loadingerror)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_categorybackground);
                }
                holder.tv_catname.setText(categoriesList.get(position).getTitle());
                // Reset from the model without animation, since a recycled holder keeps the
                // previous item's tag and tint.
                if (categoriesList.get(position).isSelected()) {
                    select(holder.img_addcategory, true, false);
                } else {
                    select(holder.img_addcategory, false, false);
                }
                holder.catCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CategoryModal.Categories category = categoriesList.get(position);
                        // Holds the new state: tag "add" means the item is not yet selected, so
                        // the tap selects it. Example: tag "add" gives true, select sets the tag
                        // to "remove", the model is marked selected and both events carry 1.
                        boolean isSelected = holder.img_addcategory.getTag().equals("add");
                        select(holder.img_addcategory, isSelected, true);
                        category.setSelected(isSelected);
                        // Both events carry the category title and the same value, 1 for a
                        // selection and -1 for a removal.
                        AnalyticsManager.getInstance(context).track("CategorySelection",
                                category.getTitle(), "Onboarding", isSelected ? 1 : -1);
                        AnalyticsManager.getInstance(context).track("Notification",
                                category.getTitle(), "Onboarding", isSelected ? 1 : -1);
                        // Counted after the model is updated: with 3 of 5 categories selected and
                        // a fourth tapped on, the callback receives true and 4.
                        if (selectionCallback != null) {
                            selectionCallback.call(true, getSelectedCategorySize());
                        }
                    }
                });
            } else {
                // Publisher logos fade in and are fitted inside the view rather than cropped.
                Glide.with(context).load(publisherList.get(position).getImage()).placeholder(R.drawable.ic_placeholder_default)
                        .animate(R.anim.fade_in).fitCenter().error(R.drawable.ic_placeholder_loadingerror)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_categorybackground);
                holder.tv_catname.setText(publisherList.get(position).getTitle());
                if (publisherList.get(position).isSelected()) {
                    select(holder.img_addcategory, true, false);
                } else {
                    select(holder.img_addcategory, false, false);
                }
                // Recomputed on each bind from the whole publisher list, so the tick shows while
                // any publisher is selected.
                if (getSelectedPublisherSize() > 0) {
                    publisherActivity.showTick();
                } else {
                    publisherActivity.hideTick();
                }
                holder.catCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tag "add" means unselected, so the tap selects; otherwise it deselects.
                        if (holder.img_addcategory.getTag().equals("add")) {
                            //Add Action
                            select(holder.img_addcategory, true, true);
                            publisherList.get(position).setSelected(true);
                        } else {
                            //Remove action
                            select(holder.img_addcategory, false, true);
                            publisherList.get(position).setSelected(false);
                        }
                        // If the last selected publisher is removed the count is 0, the tick is
                        // hidden and a toast says none is selected.
                        if (getSelectedPublisherSize() > 0) {
                            publisherActivity.showTick();
                        } else {
                            publisherActivity.hideTick();
                            DialogUtils.showToast(context, context.getResources()
                                    .getString(R.string.no_publisher_selected), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps selected state, tag and tint together: selected means tag "remove" and white,
     * unselected means "add" and dark gray. Only taps pass shouldAnimate, so only they bounce.
     */
    private void select(ImageView imgview, boolean selected, boolean shouldAnimate) {
        imgview.setSelected(selected);
        imgview.setTag(selected ? "remove" : "add");
        imgview.setColorFilter(selected ? Color.WHITE : context.getResources().getColor(R.color.dark_gray));
        if (shouldAnimate) {
            Animation bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_2);
            bounceAnimation.setInterpolator(new BounceInterpolator());
            imgview.startAnimation(bounceAnimation);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the size of the current mode's static list; throws NullPointerException if that
        // list was never set.
        if (isPublisher)
            return publisherList.size();
        else
            return categoriesList.size();
    }

    /**
     * Sets both the selected and notif flags on every category; it does not notify the adapter, so
     * visible rows redraw only once the caller does. Does nothing for a null or empty list.
     */
    public void markAllCategoriesSeleted() {
        if (categoriesList != null && categoriesList.size() > 0)
            for (int i = 0; i < categoriesList.size(); i++) {
                categoriesList.get(i).setSelected(true);
                categoriesList.get(i).setNotif(true);
            }
    }

    /**
     * Public count of selected categories, also passed to the callback after each tap; 0 for a
     * null or empty list.
     */
    public int getSelectedCategorySize() {
        int count = 0;
        if (categoriesList != null && categoriesList.size() > 0) {
            for (int i = 0; i < categoriesList.size(); i++) {
                if (categoriesList.get(i).isSelected())
                    count++;
            }
        }
        return count;
    }

    /**
     * Same scan over publishers, used by binding and taps to drive the activity's tick.
     */
    private int getSelectedPublisherSize() {
        int count = 0;
        if (publisherList != null && publisherList.size() > 0) {
            for (int i = 0; i < publisherList.size(); i++) {
                if (publisherList.get(i).isSelected())
                    count++;
            }
        }
        return count;
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public ImageView img_categorybackground;
        public AppCompatImageView img_addcategory;
        public CustomTextView tv_catname;
        public View catCardView;
        public CardView innerCard;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            img_categorybackground = (ImageView) itemView.findViewById(R.id.imgview_category_background);
            img_addcategory = (AppCompatImageView) itemView.findViewById(R.id.imgbtn_category_add);
            catCardView = itemView.findViewById(R.id.cat_card_view);
            innerCard = (CardView) itemView.findViewById(R.id.inner_card);
            // setElevation needs API 21; one unit above the inner card makes the icon draw above
            // the card.
            if (Build.VERSION.SDK_INT >= 21) {
                img_addcategory.setElevation(innerCard.getElevation() + 1);
            }
            // Every new holder starts as "add", so the tag read in a click handler is never null.
            img_addcategory.setTag("add");
            tv_catname = (CustomTextView) itemView.findViewById(R.id.tv_category_name);
            tv_catname.setTypeface(FontUtils.SF_BOLD);
        }
    }

}
