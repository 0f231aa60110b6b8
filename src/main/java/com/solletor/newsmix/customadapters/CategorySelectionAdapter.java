/*
 * Shows a list of either categories or publishers, each row with a background image, a bold title
 * and a toggle icon, and flips an item's selected flag on the model when its card is tapped. The
 * constructor used picks the mode: the category constructor leaves isPublisher false, while the
 * publisher constructor sets it and keeps the context as a PublisherActivity. In publisher mode
 * that activity's tick is shown while at least one publisher is selected. Selection lives on the
 * model objects, and the icon's tag mirrors it so a click can tell which way to toggle.
 */
package com.solletor.newsmix.customadapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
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
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionAdapter extends RecyclerView.Adapter<CategorySelectionAdapter.RecyclerViewHolders> {

    /**
     * Static, so each constructor call replaces the list seen by every instance of this class;
     * read only when isPublisher is false.
     */
    public static List<CategoryModal.Categories> categoriesList;
    /**
     * Static like categoriesList and read only in publisher mode; selection counts scan this
     * shared list.
     */
    public static ArrayList<PublisherModal.Publisher> publisherList;
    private Context context;
    private CategorySelectionActivity categorySelectionActivity;
    private PublisherActivity publisherActivity;
    /**
     * False unless the publisher constructor passes true; decides which list binding and
     * getItemCount read.
     */
    private boolean isPublisher;

    /**
     * Category mode: isPublisher keeps its default false and the callback argument is not kept by
     * this constructor.
     */
    public CategorySelectionAdapter(Context context, List<CategoryModal.Categories> categoriesList,
                                    Callback<Boolean, Integer> selectionCallback) {
        this.context = context;
        this.categoriesList = categoriesList;
    }

    public CategorySelectionAdapter(Context context, ArrayList<PublisherModal.Publisher> publisherList, boolean isPublisher) {
        this.context = context;
        this.publisherList = publisherList;
        this.isPublisher = isPublisher;
        // The cast throws ClassCastException unless the context is a PublisherActivity, so this
        // constructor only works from that activity.
        this.publisherActivity = (PublisherActivity) context;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so layout params on the row's root in the XML are not
        // applied.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_categoryselection_2, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, final int position) {
        // Any exception while binding, such as an index outside the list, is printed and the row
        // is left partly bound instead of crashing the list.
        try {
            if (!isPublisher) {
                // Categories are cropped to fill the card with no fade; Glide shows the default
                // placeholder while loading, the error drawable on failure, and caches the image
                // on disk.
                Glide.with(context).load(categoriesList.get(position).getImage()).dontAnimate()
                        .centerCrop().placeholder(R.drawable.ic_placeholder_default)
                        .error(R.drawable.ic_placeholder_loadingerror)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_categorybackground);
                holder.tv_catname.setText(categoriesList.get(position).getTitle());
                // Rebinding resets the icon from the model without animation, because a recycled
                // holder still carries the previous item's tag and tint.
                if (categoriesList.get(position).isSelected()) {
                    select(holder.img_addcategory, true, false);
                } else {
                    select(holder.img_addcategory, false, false);
                }
                holder.catCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag decides the toggle: "add" means the item is currently
                        // unselected, so the tap selects it; "remove" deselects it. The position
                        // used is the one captured at bind time.
                        if (holder.img_addcategory.getTag().equals("add")) {
                            //Add Action
                            select(holder.img_addcategory, true, true);
                            categoriesList.get(position).setSelected(true);
                        } else {
                            //Remove action
                            select(holder.img_addcategory, false, true);
                            categoriesList.get(position).setSelected(false);
                        }
                    }
                });
            } else {
                // Publisher logos fade in and are fitted whole inside the view rather than
                // cropped.
                Glide.with(context).load(publisherList.get(position).getImage()).placeholder(R.drawable.ic_placeholder_default)
                        .animate(R.anim.fade_in).fitCenter().error(R.drawable.ic_placeholder_loadingerror)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_categorybackground);
                holder.tv_catname.setText(publisherList.get(position).getTitle());
                if (publisherList.get(position).isSelected()) {
                    select(holder.img_addcategory, true, false);
                } else {
                    select(holder.img_addcategory, false, false);
                }
                // Recomputed on each bind from the whole list, so the tick reflects every
                // publisher and not only visible rows.
                if (getSelectedPublisherSize() > 0) {
                    publisherActivity.showTick();
                } else {
                    publisherActivity.hideTick();
                }
                holder.catCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.img_addcategory.getTag().equals("add")) {
                            //Add Action
                            select(holder.img_addcategory, true, true);
                            publisherList.get(position).setSelected(true);
                        } else {
                            //Remove action
                            select(holder.img_addcategory, false, true);
                            publisherList.get(position).setSelected(false);
                        }
                        // Checked after the model changes: if the only selected publisher is
                        // removed, the count drops to 0, the tick is hidden and a toast says none
                        // is selected.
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
     * Keeps the icon's selected state, tag and tint in step: selected gives tag "remove" and a
     * white tint, unselected gives "add" and dark gray. The bounce plays only when shouldAnimate
     * is true, which the taps pass and the binds do not.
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
     * Linear scan counting categories whose flag is set; returns 0 for a null or empty list.
     */
    private int getSelectedCategorySize() {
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
     * Same scan over publishers; binding and each tap use it to drive the activity's tick.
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

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            img_categorybackground = (ImageView) itemView.findViewById(R.id.imgview_category_background);
            img_addcategory = (AppCompatImageView) itemView.findViewById(R.id.imgbtn_category_add);
            catCardView = itemView.findViewById(R.id.cat_card_view);
            // Every new holder starts as "add", so the tag read in a click handler is never null.
            img_addcategory.setTag("add");
            tv_catname = (CustomTextView) itemView.findViewById(R.id.tv_category_name);
            // Typeface is set once per holder rather than on every bind.
            tv_catname.setTypeface(FontUtils.SF_BOLD);
        }
    }

}
