/*
 * Lets the user choose news categories in a three-column grid and saves the choice. On creation it
 * registers a listener with the CategoryManager from InstanceFactory and asks it for categories.
 * The listener's loaded callback fills the grid, and error stops the spinner with a toast. When
 * online, Done writes every category from CategorySelectionAdapter's static list to Realm, sets
 * the cat_selected preference and hands the list to CategoryManager.updateFirstSelectedCats. The
 * updated callback then closes this screen and opens HomeActivity, and onDestroy removes the
 * listener.
 */
package com.solletor.newsmix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.newsmix.AnalyticsTrackers;
import com.solletor.newsmix.R;
import com.solletor.newsmix.customadapters.CategorySelectionAdapter;
import com.solletor.newsmix.customadapters.ItemOffsetDecoration;
import com.solletor.newsmix.datamanagers.CategoryManager;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.datamodals.CategoryModal;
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

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_IS_FROM_MENU = "isFromMenu";
    private static final String EXTRA_IS_CATEGORY_SELECTED = "iscategoryselected";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Filled only by loadOfflineData, which appends to it without clearing it first, so a second
     * call would add each category again.
     */
    private ArrayList<CategoryModal.Categories> categoriesArrayList = new ArrayList<>();
    private CategorySelectionAdapter categorySelectionAdapter;
    private AppCompatTextView imgDone;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private ApiInterface apiInterface;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoryselection);
        // initView must run before initListeners, because the Done click listener is attached to
        // imgDone, which initView looks up.
        initView();
        initListeners();
        AnalyticsTrackers.getInstance().trackScreenView(getResources().getString(R.string.category_selection_screen), this);
    }

    private void initView() {

        TextView textView = (TextView) findViewById(R.id.title);
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/SF_Pro_Display_Bold.otf");
        textView.setTypeface(face);

        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        CategoryController.with(this).getRealm();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_category);
        // Pull-to-refresh is disabled, so the layout only shows a spinner that this class turns on
        // and off itself.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        imgDone = (AppCompatTextView) findViewById(R.id.img_catselection_done);

        recyclerViewLayoutManager = new GridLayoutManager(CategorySelectionActivity.this, 3);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(2);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_category);

        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.addItemDecoration(itemOffsetDecoration);

        CategoryManager categoryManager = InstanceFactory.getInstance(CategorySelectionActivity.this).getCategoryManager();
        // The listener is registered before getCategories so that the loaded or error callback
        // reaches this screen; either callback stops the spinner started next.
        categoryManager.addListener(listener);
        swipeRefreshLayout.setRefreshing(true);
        categoryManager.getCategories();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CategoryManager categoryManager = InstanceFactory.getInstance(CategorySelectionActivity.this).getCategoryManager();
        // The manager is fetched again from InstanceFactory rather than held in a field; removing
        // the listener stops callbacks into a destroyed activity.
        categoryManager.removeListener(listener);
    }

    @Override
    public void onBackPressed() {
        // When opened from the splash screen, Back shows the device home screen instead of going
        // back, and this activity is not finished; otherwise normal back handling applies.
        boolean isFromSplash = getIntent().getBooleanExtra(SplashActivity.IS_FROM_SPLASH, false);
        if (isFromSplash) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Rebuilds the grid from categories stored in Realm, copying id, title, image and selected
     * flag into view models. An empty result shows the no_cat toast, and any exception is printed
     * and only stops the spinner.
     */
    private void loadOfflineData() {

        try {
            swipeRefreshLayout.setRefreshing(true);
            RealmResults<com.solletor.newsmix.realmentitymodals.Category> categories = CategoryController.with(this).getAllCategories();
            if (categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    CategoryModal.Categories category = new CategoryModal.Categories();
                    category.setCatId(categories.get(i).getCatId());
                    category.setTitle(categories.get(i).getTitle());
                    category.setImage(categories.get(i).getImage());
                    category.setSelected(categories.get(i).getSelected());

                    categoriesArrayList.add(category);
                }

                categorySelectionAdapter = new CategorySelectionAdapter(CategorySelectionActivity.this, categoriesArrayList, null);
                recyclerView.setAdapter(categorySelectionAdapter);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                DialogUtils.showToast(this, getResources().getString(R.string.no_cat), Toast.LENGTH_SHORT);
            }
        } catch (NullPointerException e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        } catch (Exception e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }

    }

    private void initListeners() {

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows the time_out toast; nothing is saved locally or sent.
                if (!Utils.isConnectingToInternet(CategorySelectionActivity.this)) {
                    DialogUtils.showToast(CategorySelectionActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                } else {
                    saveSelectedCategoriesLocaly();
                }
            }
        });
    }

    /**
     * Reads the selection from the static CategorySelectionAdapter.categoriesList. Each category
     * gets setNotif mirroring its selected flag and is upserted into Realm. Selected ids are
     * collected as strings: with ids 3 and 7 selected and 5 not, the list holds "3","7" and is
     * serialised to ["3","7"]. A NullPointerException anywhere stops the loop and is only printed,
     * while other exceptions propagate.
     */
    private void saveSelectedCategoriesLocaly() {

        ArrayList<String> catIdArrayList = new ArrayList<>();

        try {
            for (int i = 0; i < CategorySelectionAdapter.categoriesList.size(); i++) {
                CategoryModal.Categories category = CategorySelectionAdapter.categoriesList.get(i);
                category.setNotif(category.isSelected());
                com.solletor.newsmix.realmentitymodals.Category realmCategory = new com.solletor.newsmix.realmentitymodals.Category();
                realmCategory.setCatId(category.getCatId());
                realmCategory.setTitle(category.getTitle());
                realmCategory.setImage(category.getImage());
                realmCategory.setSelected(category.isSelected());
                CategoryController.with(this).addOrUpdateCategory(realmCategory);
                if (!realmCategory.getSelected()) {
                    // Stored articles of a deselected category are deleted only when online, so
                    // offline they remain in Realm.
                    if (Utils.isConnectingToInternet(this)) {
                        ArticleController.with(this).removeAllArticlesByCategoryId(realmCategory.getCatId());
                    }
                }

                if (realmCategory.getSelected()) {
                    catIdArrayList.add(String.valueOf(category.getCatId()));
                }
            }

            // The flag is set before the connectivity check, so it is stored even when the server
            // step below is skipped.
            TelenorPrefrences.create(this).saveAttribute("cat_selected", true);

            // Done already checked connectivity, so this branch is reached only if the connection
            // drops in between; the Realm writes above are kept.
            if (!Utils.isConnectingToInternet(this)) {
                DialogUtils.showToast(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                return;
            } else {
                JsonArray catIdJson = new Gson().toJsonTree(catIdArrayList, new TypeToken<List<String>>() {
                }.getType()).getAsJsonArray();
                String catIdString = catIdJson.toString();
                saveSelectedCategoriesOnServer(catIdString, CategorySelectionAdapter.categoriesList);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    private void saveSelectedCategoriesOnServer(final String catIds, List<CategoryModal.Categories> categoriesList) {

        // catIds feeds only this analytics event; the manager below receives the full category
        // list, selected and not.
        AnalyticsManager.getInstance(CategorySelectionActivity.this).trackMixPanel("Save Categories Clicked", "Category_Ids", catIds);

        // The spinner stays on until the updated callback closes this screen or error stops it.
        swipeRefreshLayout.setRefreshing(true);
        CategoryManager categoryManager = InstanceFactory.getInstance(CategorySelectionActivity.this).getCategoryManager();
        categoryManager.updateFirstSelectedCats(categoriesList);

    }

    /**
     * showTick and hideTick enable or disable Done and switch its background between button_color
     * and colorMediumGray.
     */
    public void showTick() {
        imgDone.setEnabled(true);
        imgDone.setBackgroundColor(getResources().getColor(R.color.button_color));
    }

    public void hideTick() {
        imgDone.setEnabled(false);
        imgDone.setBackgroundColor(getResources().getColor(R.color.colorMediumGray));
    }

    private CategoryManager.CategoriesListener listener = new CategoryManager.CategoriesListener() {
        @Override
        public void loaded(List<CategoryModal.Categories> categories) {
            swipeRefreshLayout.setRefreshing(false);
            if (categories != null && categories.size() > 0) {
                // When every category comes back selected, start with none selected
                boolean allSelected = true;
                // Stops at the first unselected category. With four categories where only the
                // third is unselected, allSelected becomes false and the selections are shown
                // unchanged.
                for (CategoryModal.Categories category : categories) {
                    if (category.isSelected() == false) {
                        allSelected = false;
                        break;
                    }
                }
                if (allSelected) {
                    for (CategoryModal.Categories category : categories) {
                        category.setSelected(false);
                    }
                }
                // Each call to loaded builds a new adapter that replaces any earlier one.
                categorySelectionAdapter = new CategorySelectionAdapter(CategorySelectionActivity.this, categories, null);
                recyclerView.setAdapter(categorySelectionAdapter);
            } else {
                // A null or empty list also disables Done, so nothing can be saved from an empty
                // grid.
                DialogUtils.showToast(CategorySelectionActivity.this, getResources().getString(R.string.no_cat), Toast.LENGTH_SHORT);
                hideTick();
            }
        }

        @Override
        public void updated(List<CategoryModal.Categories> categoriesList, boolean isSuccess, Object response) {
            // Runs whatever isSuccess and response hold, so HomeActivity opens after every update
            // callback.
            CategorySelectionActivity.this.finish();
            Intent intent = new Intent(CategorySelectionActivity.this, HomeActivity.class);
            startActivity(intent);
        }

        @Override
        public void error() {
            swipeRefreshLayout.setRefreshing(false);
            // The spinner stops but this screen stays open, so Done can be tapped again.
            DialogUtils.showToast(CategorySelectionActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected String getScreenName() {
        return "Categories Selection";
    }

    /**
     * The three GA getters return null for this screen; only getScreenName supplies a value.
     */
    @Override
    protected String getGACategory() {
        return null;
    }

    @Override
    protected String getGAAction() {
        return null;
    }

    @Override
    protected String getGALabel() {
        return null;
    }

}
