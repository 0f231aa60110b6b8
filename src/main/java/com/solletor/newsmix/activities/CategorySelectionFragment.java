/*
 * The category list comes in through setCategoriesArrayList and is copied into the adapter once,
 * when the view is built. Done and Skip record which button was used in isSaveClicked and call
 * fetchDataForSeletedCategories, which stops with a toast when offline. Otherwise
 * saveSelectedCategoriesLocaly reads the adapter's static categoriesList and writes Realm and
 * tags. Then saveSelectedCategoriesOnServer updates CategoryManager and posts the ids. The dialog
 * dismisses itself when that request gets any response, and it stays open after a failure.
 */
package com.solletor.newsmix.activities;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.customadapters.CategorySelectionAdapterDialog;
import com.solletor.newsmix.customadapters.ItemOffsetDecoration;
import com.solletor.newsmix.datamanagers.CategoryManager;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmcontrollers.CategoryController;
import com.solletor.newsmix.realmentitymodals.Category;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment to get category data: a dialog that cannot be cancelled. It collects at least one
 * category, or all of them via Skip. The choice is saved to Realm, OneSignal tags, CategoryManager
 * and the saveCategories endpoint.
 */

public class CategorySelectionFragment extends DialogFragment {

    private static final String PREF_USER_ID = "user_id";
    private static final String EXTRA_IS_FROM_MENU = "isFromMenu";
    private static final String EXTRA_IS_CATEGORY_SELECTED = "iscategoryselected";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read once in initView, which gives the adapter a copy, so replacing it after the view exists
     * does not change the grid.
     */
    private ArrayList<CategoryModal.Categories> categoriesArrayList = new ArrayList<>();
    private CategorySelectionAdapterDialog categorySelectionAdapterDialog;
    private AppCompatTextView tvDone;
    private AppCompatTextView tvSkip;
    /**
     * True after Done and false after Skip; it only chooses which analytics event name the save
     * reports.
     */
    private boolean isSaveClicked = false;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private ApiInterface apiInterface;
    private Toolbar toolbar;
    private Context mContext;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // mContext is non-null only while the view exists. onFailure checks it before showing a
        // toast.
        mContext = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared CategoryManager outlives this dialog, so its listener goes with the view.
        InstanceFactory.getInstance(getActivity()).getCategoryManager().removeListener(listener);
        mContext = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.freg_categoryselection, container, false);
        initView(view);
        initListeners();
        // Back and outside touches cannot close the dialog; it is dismissed after the server
        // responds in saveSelectedCategoriesOnServer.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so the window keeps the cat_dialog_width by cat_dialog_height
        // size. The transparent background leaves only the layout's own drawing visible.
        int width = getActivity().getResources().getDimensionPixelSize(R.dimen.cat_dialog_width);
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.cat_dialog_height);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView(View view) {

        TextView textView = (TextView) view.findViewById(R.id.title);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/SF_Pro_Display_Bold.otf");
        textView.setTypeface(face);


        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        CategoryController.with(this).getRealm();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_category);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        tvDone = (AppCompatTextView) view.findViewById(R.id.img_catselection_done);
        tvSkip = (AppCompatTextView) view.findViewById(R.id.img_catselection_skip);

        recyclerViewLayoutManager = new GridLayoutManager(getActivity(), 3);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_category);

        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.addItemDecoration(itemOffsetDecoration);

        CategoryManager categoryManager = InstanceFactory.getInstance(getActivity()).getCategoryManager();
        // Only error() reacts here. loaded() and updated() are empty for this dialog. onDestroyView
        // removes it again.
        categoryManager.addListener(listener);

        // The adapter gets a copy of categoriesArrayList, so setCategoriesArrayList must run
        // before onCreateView. The callback warns whenever the ticked count falls below one, for
        // example after unticking the last category.
        categorySelectionAdapterDialog = new CategorySelectionAdapterDialog(getActivity(), new ArrayList<>(categoriesArrayList), new Callback<Boolean, Integer>() {
            @Override
            public void call(Boolean checked, Integer totalSelected) {
                warnIfNoneSelected(totalSelected >= 1);
            }
        });
        recyclerView.setAdapter(categorySelectionAdapterDialog);
        // Checked once on opening, so an empty list, or one with nothing preselected, shows the
        // toast right away.
        warnIfNoneSelected(categorySelectionAdapterDialog.getSelectedCategorySize() >= 1);
    }

    /**
     * The button state is never changed here. A false anySelected only shows the
     * no_category_selected toast.
     */
    private void warnIfNoneSelected(boolean anySelected) {
        if (!anySelected) {
            DialogUtils.showToast(getActivity(), getString(R.string.no_category_selected), Toast.LENGTH_LONG);
        }
    }

    private void initListeners() {

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySelectionAdapterDialog != null) {
                    // Fewer than one ticked category only repeats the warning toast, and nothing
                    // is saved.
                    if (categorySelectionAdapterDialog.getSelectedCategorySize() < 1) {
                        DialogUtils.showToast(getActivity(), getString(R.string.no_category_selected), Toast.LENGTH_LONG);
                    } else {
                        isSaveClicked = true;
                        fetchDataForSeletedCategories();
                        AnalyticsManager.getInstance(getActivity()).track("Onboarding", "CategorySave", "CategorySave", null);
                    }
                }
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySelectionAdapterDialog != null) {
                    isSaveClicked = false;
                    // Every category in the adapter is ticked first, so Skip saves all categories
                    // as selected.
                    categorySelectionAdapterDialog.markAllCategoriesSeleted();
                    fetchDataForSeletedCategories();
                    AnalyticsManager.getInstance(getActivity()).track("Onboarding", "CategorySkip", "CategorySkip", null);
                }
            }
        });
    }

    /**
     * Each category's notif flag copies its selected flag, and the category is upserted into
     * Realm. Ids of selected categories are gathered as strings, and articles of deselected
     * categories are deleted only when online. A NullPointerException outside the tag step ends
     * the loop and is only printed.
     */
    private void saveSelectedCategoriesLocaly() {

        ArrayList<String> catIdArrayList = new ArrayList<>();

        try {
            // Notification tags per category title
            JSONObject tags = new JSONObject();
            for (int i = 0; i < CategorySelectionAdapterDialog.categoriesList.size(); i++) {
                CategoryModal.Categories category = CategorySelectionAdapterDialog.categoriesList.get(i);
                category.setNotif(category.isSelected());
                com.solletor.newsmix.realmentitymodals.Category realmCategory = new com.solletor.newsmix.realmentitymodals.Category();
                realmCategory.setCatId(category.getCatId());
                realmCategory.setTitle(category.getTitle());
                realmCategory.setImage(category.getImage());
                realmCategory.setSelected(category.isSelected());
                CategoryController.with(this).addOrUpdateCategory(realmCategory);
                if (!realmCategory.getSelected()) {
                    if (Utils.isConnectingToInternet(getActivity())) {
                        ArticleController.with(this).removeAllArticlesByCategoryId(realmCategory.getCatId());
                    }
                }

                if (realmCategory.getSelected()) {
                    catIdArrayList.add(String.valueOf(category.getCatId()));
                }
                try {
                    // Keys are lower-cased titles with the notif flag as value: "Sports" ticked
                    // and "Tech" not gives {"sports":true,"tech":false}. Two titles that
                    // lower-case alike keep only the later value, and a null title throws inside
                    // this try, so that category gets no tag.
                    tags.put(category.getTitle().toLowerCase(), category.isNotif());
                } catch (Exception ex) {
                }
            }

            // Tags and the cat_selected flag are both stored before the connectivity check below,
            // so they stay even if the server step is skipped.
            OneSignal.sendTags(tags);
            TelenorPrefrences.create(getActivity()).saveAttribute("cat_selected", true);

            if (!Utils.isConnectingToInternet(getActivity())) {
                DialogUtils.showToast(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                return;
            } else {
                // The selected ids become a JSON array string such as ["3","7"], which goes to
                // analytics and to the saveCategories request.
                JsonArray catIdJson = new Gson().toJsonTree(catIdArrayList, new TypeToken<List<String>>() {
                }.getType()).getAsJsonArray();
                String catIdString = catIdJson.toString();
                saveSelectedCategoriesOnServer(catIdString, CategorySelectionAdapterDialog.categoriesList);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void saveSelectedCategoriesOnServer(final String catIds, List<CategoryModal.Categories> categoriesList) {

        // Save and Skip produce differently named analytics events with the same Category_Ids
        // property.
        if (isSaveClicked) {
            AnalyticsManager.getInstance(getActivity()).trackMixPanel("Save Categories Clicked", "Category_Ids", catIds);
        } else {
            AnalyticsManager.getInstance(getActivity()).trackMixPanel("Skip Categories Clicked", "Category_Ids", catIds);
        }

        swipeRefreshLayout.setRefreshing(true);
        CategoryManager categoryManager = InstanceFactory.getInstance(getActivity()).getCategoryManager();
        // This dialog's updated callback is empty, so closing depends on the saveCategories
        // response below.
        categoryManager.updateFirstSelectedCats(categoriesList);
        // The user id comes from the user_id preference, and catIds is the JSON string built in
        // saveSelectedCategoriesLocaly.
        apiInterface.saveCategories(TelenorPrefrences.create(getActivity()).getStringAttribute(PREF_USER_ID), catIds).enqueue(new retrofit2.Callback<GeneralResponseModal>() {

            @Override
            public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                // The server message is shown only for a body with a true status, but the spinner
                // stops and the dialog is dismissed for any response, including error bodies.
                if (response != null && response.body() != null && response.body().getStatus()) {
                    DialogUtils.showToast(getActivity(), response.body().getMsg(), Toast.LENGTH_SHORT);
                }
                swipeRefreshLayout.setRefreshing(false);
                if (getDialog() != null && getDialog().isShowing())
                    getDialog().dismiss();
            }

            @Override
            public void onFailure(Call<GeneralResponseModal> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // mContext is null once the view is destroyed, so no toast appears then. The
                // dialog stays open, so Done or Skip can be pressed again.
                if (mContext != null)
                    DialogUtils.showToast(getActivity(), getString(R.string.time_out), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        try {
            // commitAllowingStateLoss lets the dialog be added even after the host activity saved
            // its state; an IllegalStateException raised here is logged instead of thrown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("Illegal_State_exception", e.toString());
        }
    }

    private void fetchDataForSeletedCategories() {

        // Offline, neither Realm nor the server is touched, and the time_out toast is shown
        // instead.
        if (!Utils.isConnectingToInternet(getActivity())) {
            DialogUtils.showToast(getActivity(), getString(R.string.time_out), Toast.LENGTH_SHORT);
        } else {
            saveSelectedCategoriesLocaly();
        }
    }

    /**
     * Only error reacts, showing the internet_issue toast while the dialog stays open.
     */
    private CategoryManager.CategoriesListener listener = new CategoryManager.CategoriesListener() {
        @Override
        public void loaded(List<CategoryModal.Categories> categories) {
        }

        @Override
        public void updated(List<CategoryModal.Categories> categoriesList, boolean isSuccess, Object response) {
        }

        @Override
        public void error() {
            DialogUtils.showToast(getActivity(), getString(R.string.internet_issue), Toast.LENGTH_SHORT);
        }
    };

    /**
     * True only while a dialog exists and is visible, so callers can check it before calling show
     * again.
     */
    public boolean isDialgeShowing() {
        return (getDialog() != null && getDialog().isShowing());
    }

    public void setCategoriesArrayList(ArrayList<CategoryModal.Categories> categoryList) {
        // Keeps the caller's list object itself; once the adapter is built, later changes to it do
        // not reach the grid.
        this.categoriesArrayList = categoryList;
    }
}
