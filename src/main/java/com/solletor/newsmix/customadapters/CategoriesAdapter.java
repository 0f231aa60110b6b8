/*
 * Backs a reorderable list of news categories in which each row has a selection switch and a
 * notification toggle. Switch and notification changes update the category objects in place, send
 * them to the category manager, push a per-category notification tag and record analytics. Drag
 * moves reorder the list itself. When exactly one category is selected, disableSelection is true
 * and that row shows selectCatBlock, whose click only shows a "select at least 1" toast. A host
 * callback receives code 3 with 0 on changes, and code 2 with the category id on row taps.
 */
package com.solletor.newsmix.customadapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solletor.newsmix.R;
import com.solletor.newsmix.customviews.CustomImageView;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.FontUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.UiUtils;
import com.solletor.newsmix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> implements DraggableItemAdapter<CategoriesAdapter.ViewHolder> {

    /**
     * Drags reorder this list in place, and the switches and notification toggles change its items
     * in place.
     */
    private List<CategoryModal.Categories> list;
    private Context context;
    private Callback<Integer,Integer> callback;
    /**
     * True while exactly one category is selected. It is recomputed on construction, in
     * setCategories and after every switch change.
     */
    private boolean disableSelection =false;

    public CategoriesAdapter(Context context, List<CategoryModal.Categories> list) {
        this.context = context;
        this.list = list;
        this.disableSelection = (getSelectedCategoriesIds().size()==1);

        // Row ids come from getItemId, which returns the category id, so each category id must be
        // unique within the list.
        setHasStableIds(true);
    }

    public void setCategories(List<CategoryModal.Categories> list) {
        this.list = list;
        this.disableSelection = (getSelectedCategoriesIds().size()==1);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_list_item, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setData(position, list.get(position));
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Moves the item in place. For example, moving from 0 to 2 in [A, B, C] removes A to leave
        // [B, C], then inserts it at 2 to give [B, C, A].
        CategoryModal.Categories category = list.remove(fromPosition);
        list.add(toPosition, category);
        // The manager gets both positions and the current flags. The true argument here differs
        // from the false passed by the notification toggle.
        InstanceFactory.getInstance(context).getCategoryManager().updateCat(category.getCatId(), fromPosition, toPosition, category.isSelected(), category.isNotif(), true, this);

        if (callback != null)
            callback.call(3, 0);
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinding every row at drag start and end refreshes the drag-state background colors
        // that setData applies.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {

        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Returning null puts no limit on where a row can be dragged.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getCatId();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setCallback(Callback<Integer, Integer> callback) {
        this.callback = callback;
    }

    /**
     * Linear scan that returns the first position holding the id, or -1. For example, ids [4, 9,
     * 2] with catId 9 give 1.
     */
    public int getIndex(int catId){
        for (int i = 0; i<list.size();i++)
            if (list.get(i).getCatId()==catId)
                return i;

        return -1;
    }

    /**
     * Holds one row. The row's current category is stored as the tag on root and selectCat, so
     * each listener reads the category the row shows now.
     */
    public class ViewHolder extends AbstractDraggableItemViewHolder {
        @BindView(R.id.cat_sel_block)
        View selectCatBlock;

        @OnClick(R.id.cat_sel_block)
        public void onBlockClick() {
            Toast.makeText(context, "Please select atleast 1 category", Toast.LENGTH_SHORT).show();
        }

        @BindView(R.id.root)
        View root;

        @BindView(R.id.cat_selected)
        Switch selectCat;
        @BindView(R.id.cat_title)
        TextView catTitle;
        @BindView(R.id.burger)
        ImageView burger;
        @BindView(R.id.notif)
        CustomImageView notif;

        public CategoryModal.Categories getCategory() {
            // The tag is set in setData, so this returns null before the first bind.
            return ((CategoryModal.Categories) root.getTag());
        }

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The typeface is set once per holder, since the same holder is reused across rows.
            catTitle.setTypeface(FontUtils.SF_BOLD);
        }

        public void setData(int position, final CategoryModal.Categories category) {

            root.setTag(category);
            notif.setSelected(category.isNotif());
            catTitle.setText(category.getTitle());
            catTitle.setTag(category.getCatId());
            selectCat.setTag(category);
            // The previous category's listener is dropped first, so setting the state does not run
            // it; a new one is set below.
            selectCat.setOnCheckedChangeListener(null);
            selectCat.setChecked(category.isSelected());

            // A result of -1 means no bundled icon exists for this id, so the category's image URL
            // is loaded instead.
            int imgRes = UiUtils.getImgRes(category.getCatId());

            if (imgRes != -1) {
                burger.setImageResource(imgRes);
            } else {
                Glide.with(context)
                        .load(category.getImage())
                        .dontAnimate()
                        .placeholder(R.drawable.ic_placeholder_default)
                        .error(R.drawable.ic_placeholder_loadingerror)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(burger);
            }

            // A tap toggles the switch before click listeners run, so the checked listener below
            // has already updated the model and the notification icon. Both events then report +1
            // for on and -1 for off.
            selectCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CategoryModal.Categories currentCat = ((CategoryModal.Categories) selectCat.getTag());

                    AnalyticsManager.getInstance(context).track("CategorySelection", currentCat.getTitle(), "BurgerMenu", selectCat.isChecked() ? 1 : -1);
                    AnalyticsManager.getInstance(context).track("Notification", currentCat.getTitle(), "BurgerMenu", notif.isSelected() ? 1 : -1);

                }
            });

            selectCat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The host callback runs before the model is changed.
                    if (callback != null)
                        callback.call(3, 0);

                    CategoryModal.Categories currentCat = ((CategoryModal.Categories) selectCat.getTag());
                    currentCat.setSelected(selectCat.isChecked());
                    // Selecting a category also turns its notifications on, and deselecting turns
                    // them off. For example, switching on sets both flags true and marks the
                    // notification icon selected.
                    currentCat.setNotif(selectCat.isChecked());
                    notif.setSelected(selectCat.isChecked());
                    try
                    {
                        JSONObject catTag = new JSONObject();
                        // The tag key is the lower-cased title and its value is the new
                        // notification state; a failure here is ignored.
                        catTag.put(currentCat.getTitle().toLowerCase(), notif.isSelected());
                        OneSignal.sendTags(catTag);
                    }
                    catch (Exception ex)
                    {

                    }

                    updateSelectedCategories();

                    // The rows are rebound only when the flag flips. For example, going from 2
                    // selected to 1 turns it false to true, and the remaining selected row then
                    // shows its block view.
                    boolean prev = disableSelection;
                    disableSelection =(getSelectedCategoriesIds().size()==1);
                    if (prev!=disableSelection)
                        notifyDataSetChanged();
                }
            });

            final int dragState = getDragStateFlags();

            // Tint the row background according to the current drag state flags
            if ((dragState & 0x80000000) != 0) {
                int bgResId;

                bgResId = R.color.color_white;

                if ((dragState & 2) != 0) {
                    bgResId = R.color.drag_list_select_2;
                } else if ((dragState & 1) != 0) {
                    bgResId = R.color.drag_list_select_1;
                }

                root.setBackgroundColor(root.getContext().getResources().getColor(bgResId));
            }

            // Only the single selected row shows the block while disableSelection holds; every
            // other row hides it.
            if (category.isSelected() && disableSelection)
            {
                selectCatBlock.setVisibility(View.VISIBLE);
            }
            else
            {
                selectCatBlock.setVisibility(View.GONE);
            }

        }

        @OnClick(R.id.root)
        void catClick(View view) {
            // The category id comes from catTitle's tag, which setData stores as an Integer.
            if (callback != null)
                callback.call(2, (Integer) catTitle.getTag());

        }

        @OnClick(R.id.notif)
        public void onNotifClick(ImageView v) {
            // The icon's state is toggled first, and the analytics value, the model and the push
            // tag all follow it.
            v.setSelected(!v.isSelected());
            CategoryModal.Categories currentCat = ((CategoryModal.Categories) root.getTag());

            AnalyticsManager.getInstance(context).track("Notification", currentCat.getTitle(), "BurgerMenu", v.isSelected() ? 1 : -1);

            currentCat.setNotif(v.isSelected());
            // Unlike a move, this passes -1 for both positions and false for the last flag.
            InstanceFactory.getInstance(context).getCategoryManager().updateCat(currentCat.getCatId(), -1, -1, currentCat.isSelected(), currentCat.isNotif(), false, this);
            try {
                JSONObject catTag = new JSONObject();
                catTag.put(currentCat.getTitle().toLowerCase(), v.isSelected());
                OneSignal.sendTags(catTag);
            } catch (Exception ex) {

            }

        }

    }

    /**
     * Offline, it shows a toast and returns false without contacting the manager, although the
     * caller has already changed the model. Online, it sends the whole list and logs the selected
     * ids.
     */
    private boolean updateSelectedCategories() {

        if(!Utils.isConnectingToInternet(context))
        {
            DialogUtils.showToast(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return false;
        }

        InstanceFactory.getInstance(context).getCategoryManager().updateCats(list, this);

        ArrayList<String> ids = getSelectedCategoriesIds();

        // For example, selected ids 3 and 7 become the string ["3","7"].
        JsonArray jsonArray   = new Gson().toJsonTree(ids,new TypeToken<List<String>>(){}.getType()).getAsJsonArray();
        final String selectedCategories= jsonArray.toString();
        AnalyticsManager.getInstance(context).trackMixPanel("Selected Categories Updated","Category_Ids",selectedCategories);

        return true;
    }

    @NonNull
    private ArrayList<String> getSelectedCategoriesIds() {
        final ArrayList<String> ids = new ArrayList<>();
        if(list != null) {
            for (CategoryModal.Categories category : list) {
                if (category.isSelected()) {
                    ids.add(String.valueOf(category.getCatId()));
                }
            }
        }
        return ids;
    }

    /**
     * Returns -1 when the id is absent. For example, ids [4, 9] with catId 5 give -1.
     */
    public int getCatIndex(int catId){

        for (int i=0;i<list.size();i++)
            if (list.get(i).getCatId()==catId)
                return i;

        return -1;

    }
    /**
     * Reads the same "user_id" key that SplashActivity stores after registration.
     */
    private String getUserId() {
        return TelenorPrefrences.create(context).getStringAttribute("user_id");
    }
}
