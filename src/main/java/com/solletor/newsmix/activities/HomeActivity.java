/*
 * Runs the main news screen: a ViewPager of feed fragments under a tab strip with a Home tab
 * followed by one tab per category, a left drawer of reorderable categories, a right drawer of
 * publishers, and toolbar buttons that open search, favorites and the drawers. onCreate registers
 * a connectivity receiver, binds the views and adds a listener to the shared CategoryManager, then
 * starts the category and publisher fetches. Category results reach initViewPager through
 * categoriesListener, and publisher results arrive through the Retrofit callback in getPublishers.
 * A tapped push notification is parked in pendingNotification until both loaded flags are true,
 * then routed by handleExternalAction. categoriesIdToIndex is shared by the drawer, feed and
 * notification paths to turn a category id into a tab position.
 */
package com.solletor.newsmix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletor.newsmix.R;
import com.solletor.newsmix.TelenorApp;
import com.solletor.newsmix.customadapters.CategoriesAdapter;
import com.solletor.newsmix.customadapters.PublishersAdapter;
import com.solletor.newsmix.datamanagers.CategoryManager;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.datamodals.PublisherModal;
import com.solletor.newsmix.fragments.HomeFragment;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.interfaces.INetworkChangeReceiver;
import com.solletor.newsmix.interfaces.IOnCategoryOrPublisherClick;
import com.solletor.newsmix.interfaces.IOnFavoriteClick;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.realmcontrollers.CategoryController;
import com.solletor.newsmix.realmcontrollers.PublisherController;
import com.solletor.newsmix.realmentitymodals.Category;
import com.solletor.newsmix.realmentitymodals.Publisher;
import com.solletor.newsmix.recievers.NetworkChangeReceiver;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorConstants;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.realm.RealmResults;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for pager scroll state, connectivity changes and toolbar clicks, so
 * these callbacks all run against this activity's fields and views.
 */
public class HomeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        IOnCategoryOrPublisherClick, IOnFavoriteClick, INetworkChangeReceiver,View.OnClickListener {

    private static final String EXTRA_IS_FROM_MENU = "isFromMenu";

    /**
     * Set in initView to the latest created instance; onDestroy clears it if it is still this one.
     */
    public static AppCompatActivity homeActivity;
    /**
     * Category ids that markCategoriesIfAllUnselected turns on when the loaded list has no
     * selected category.
     */
    private static final int CAT_PAKISTAN = 21;
    private static final int CAT_URDU = 44;

    private AppCompatImageView ivMenuIndicator, ivPublisherIndicator;
    private DrawerLayout slidingDrawerLayout;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private AppBarLayout appbar;
    private AppCompatImageButton imgBtnMenu, imgBtnPublisher, imgBtnSearch, imgBtnBookmark;
    private CategorySelectionFragment categorySelectionFragment=null;
    private Toolbar toolbar;

    private RecyclerView publishersRecyclerView=null;
    private RecyclerView catogriesRecyclerView=null;
    private RecyclerViewDragDropManager dragDropManager=null;

    private NetworkChangeReceiver networkChangeReceiver = null;

    private int publisherRetryCount = 0;
    private int categoryRetryCount = 0;
    private View actionButton;

    /**
     * Maps a category id to its position in the tab-sorted list; the matching tab is that position
     * + 1 because tab 0 is Home. Example: sorted ids [7, 3] give {7=0, 3=1}, so id 3 selects tab
     * 2.
     */
    final Map<Integer, Integer> categoriesIdToIndex = new HashMap<>();
    /**
     * Sends one analytics event per tab selection whose text is non-empty, labelled with where the
     * selection came from.
     */
    final TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            CharSequence catName = tab.getText();
            if (!TextUtils.isEmpty(catName)) {
                // Callers that select a tab in code set one of these tags just before select(),
                // which is how the source is told apart from a plain tab tap; with neither tag the
                // event is labelled "TabBar".
                boolean fromMenu = null != tabLayout.getTag(R.id.cat_sel_menu);
                boolean fromFeed = null != tabLayout.getTag(R.id.cat_sel_feed);
                String tabSrc = fromMenu ? "Menu" : fromFeed ? "NewsFeed" : "TabBar";
                AnalyticsManager.getInstance(HomeActivity.this).track("CategoryClicked", tabSrc, catName.toString(), null);
                // Clears both tags right after tracking so the next manual tap is not mislabelled;
                // a tab with empty text leaves them set.
                tabLayout.setTag(R.id.cat_sel_menu, null);
                tabLayout.setTag(R.id.cat_sel_feed, null);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private ViewPagerAdapter adapter;

    /**
     * The two loaded flags gate handleExternalAction: a notification is only acted on once both
     * the publisher and category lists are in place.
     */
    private boolean publishersLoaded = false;
    private boolean categoriesLoaded = false;
    /**
     * Holds the last notification that arrived before both lists loaded; whichever load finishes
     * second replays it.
     */
    private OSNotificationOpenResult pendingNotification = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // Registration happens once per instance; the later call in onResume finds
        // networkChangeReceiver already set and does nothing.
        registerNetworkReciever();

        // initView must run first because initListeners and initManagersInstaceFactory use the
        // views it looks up, and the categories listener is added before loadData starts the
        // fetch.
        initView();
        initListeners();
        initManagersInstaceFactory();

        loadData();
    }

    private View pubLoadingIndicator = null;
    private  View catLoadingIndicator = null;
    private LinearLayout llNoDataFound,llNoInternet;
    private CategoriesAdapter categoriesAdapter;
    private PublishersAdapter publishersAdapter;

    /**
     * Applies a category list to both the drawer and, when setupTabs is true, the pager and tabs;
     * dataSource identifies who caused an update so the drawer is not reset by its own change.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initViewPager(List<CategoryModal.Categories> categories, boolean setupTabs, Object dataSource) {
        // The indicator is hidden on every call, including the empty-list branch that only shows a
        // toast.
        catLoadingIndicator.setVisibility(View.GONE);
        // For a non-empty list, the drawer list is only rebuilt when the update did not come from
        // categoriesAdapter itself (dataSource is null or another object), so a change made in the
        // drawer does not overwrite its own list.
        if (categories != null && categories.size() > 0) {
             /*set categories into drawer*/
             if (dataSource == null || dataSource != categoriesAdapter) {
                 if (categoriesAdapter == null) {
                     // The adapter gets its own copy of the list, so later sorting and mutation of
                     // the caller's list do not reorder the drawer.
                     categoriesAdapter = new CategoriesAdapter(this, new ArrayList<>(categories));
                     categoriesAdapter.setCallback(new Callback<Integer, Integer>() {
                         @Override
                         public void call(Integer ccActionType, Integer catId) {
                             // Action 1 refreshes the Home feed, 2 closes the drawer and jumps to
                             // the tapped category's tab (tagged as a menu selection), and 3
                             // scrolls back to the top; the adapter null check only guards action
                             // 3.
                             if (ccActionType == 1) {
                                 homeFragment.refresh();
                             } else if (ccActionType == 2) {
                                 slidingDrawerLayout.closeDrawers();
                                 tabLayout.setTag(R.id.cat_sel_menu, true);
                                 // Relies on categoriesIdToIndex from the last call; an id missing
                                 // from the map unboxes null and throws.
                                 tabLayout.getTabAt(categoriesIdToIndex.get(catId) + 1).select();
                             } else if (ccActionType == 3 && adapter != null) {
                                 adapter.scrollToTop(true);
                             }
                         }
                     });
                     // The drag-drop manager wraps the adapter so long-pressed rows can be
                     // reordered.
                     catogriesRecyclerView.setAdapter(dragDropManager.createWrappedAdapter(categoriesAdapter));
                 } else {
                     categoriesAdapter.setCategories(new ArrayList<>(categories));
                 }
             }

             /*set categories tabs*/
            categoriesIdToIndex.clear();
            // Tabs use COMPARATOR_TABS order on a copy, while the drawer keeps the order it was
            // given; the id-to-index map is always rebuilt from the sorted copy.
            List<CategoryModal.Categories> categoriesSorted = new ArrayList<>(categories);
            Collections.sort(categoriesSorted, CategoryModal.Categories.COMPARATOR_TABS);
            for (int i = 0; i < categoriesSorted.size(); i++) {
                categoriesIdToIndex.put(categoriesSorted.get(i).getCatId(), i);
            }
            if (setupTabs) {
                // An offscreen limit equal to the category count keeps every category page alive
                // next to Home instead of recreating them on swipe.
                mViewPager.setOffscreenPageLimit(categoriesSorted.size());

                // After the first build the adapter reuses its fragments and only updates their
                // category arguments, so page objects and their state survive a reorder.
                if (adapter == null) {
                    adapter = new ViewPagerAdapter(getSupportFragmentManager(), categoriesSorted);
                    mViewPager.setAdapter(adapter);
                } else {
                    adapter.refreshFragments(categoriesSorted);
                }

                // setupWithViewPager rebuilds the tabs from the adapter, and the adapter supplies
                // no page titles, so every tab text is set by hand afterwards: "Home" at 0 and the
                // sorted titles from 1.
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.getTabAt(0).setText("Home");

                for (int i = 0; i < categoriesSorted.size(); i++) {
                    tabLayout.getTabAt(i + 1).setText(categoriesSorted.get(i).getTitle());

                    // Each sorted category is also saved to the Realm store through
                    // CategoryController, which is what loadOfflineData reads back.
                    Category category = new Category();
                    category.setCatId(categoriesSorted.get(i).getCatId());
                    category.setTitle(categoriesSorted.get(i).getTitle());
                    category.setImage(categoriesSorted.get(i).getImage());
                    category.setSelected(categoriesSorted.get(i).isSelected());
                    CategoryController.with(this).addOrUpdateCategory(category);
                }
                // Removing before adding keeps exactly one tracking listener on the tab strip
                // however many times this setup runs.
                tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
                tabLayout.addOnTabSelectedListener(onTabSelectedListener);
                setupTabIcons();
            }

            // The menu dot stays visible until the "burger_clicked" preference is set by opening
            // the left drawer or pressing the menu button.
            if (TelenorPrefrences.create(HomeActivity.this).getBooleanAttribute("burger_clicked") == false) {
                ivMenuIndicator.setVisibility(View.VISIBLE);
            } else {
                ivMenuIndicator.setVisibility(View.GONE);
            }

            // Marking categories loaded and replaying a parked notification here means a
            // notification tapped during startup is handled once both lists exist.
            categoriesLoaded = true;
            if (pendingNotification != null) {
                handleExternalAction(pendingNotification);
            }
        }else {
            // An empty or null list leaves the pager, map and loaded flag unchanged.
            DialogUtils.showToast(HomeActivity.this, R.string.no_cat);
        }
    }

    @Override
    public void onCategoryOrPublisherClick(int catId, int pubId, String catName, String link) {

    }

    private void initView() {
        // Any later instance overwrites this; onDestroy only clears the field if it still points
        // to this instance.
        homeActivity = this;

        toolbar = findViewById(R.id.toolbar_home);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appbar = findViewById(R.id.appbar);
        llNoDataFound = findViewById(R.id.ll_no_data_found);
        llNoInternet = findViewById(R.id.ll_no_internet);

        ivMenuIndicator = (AppCompatImageView) findViewById(R.id.iv_menu_indicator);
        ivPublisherIndicator = findViewById(R.id.iv_publisher_indicator);

        imgBtnMenu = findViewById(R.id.burger);
        imgBtnPublisher = findViewById(R.id.imgbtn_publisher);
        imgBtnSearch = (AppCompatImageButton) findViewById(R.id.imgbtn_search);
        imgBtnBookmark = findViewById(R.id.imgbtn_bookmark);
        rlMenu = (RelativeLayout) findViewById(R.id.rl_menu);
        rlPublisher = (RelativeLayout) findViewById(R.id.rl_publisher);

        actionButton = findViewById(R.id.fab);
        // The feedback button starts hidden; onFabClick only runs if some other code shows it.
        actionButton.setVisibility(View.GONE);

        slidingDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_home);
        slidingDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Sliding as well as a completed open counts, so the new-feature dots disappear as
                // soon as a drawer is seen.
                markDrawerOpened();
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onDrawerOpened(View drawerView) {
                markDrawerOpened();
                // Opening the right drawer retries the publisher fetch; getPublishers returns at
                // once after a successful load.
                if (slidingDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    getPublishers();
                }
                AnalyticsManager.getInstance(HomeActivity.this).trackMixPanel(slidingDrawerLayout.isDrawerOpen(Gravity.RIGHT) ?
                        "Publishers Sliding Menu Opened" : "Categories Sliding Menu Opened");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        ((TextView)findViewById(R.id.pub_heading)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/SF_Pro_Display_Bold.otf"));
       ((TextView) findViewById(R.id.cat_heading)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/SF_Pro_Display_Bold.otf"));
       ((TextView) findViewById(R.id.heading_feedback)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/SF_Pro_Display_Bold.otf"));

        /*publishers drawer*/
        publishersRecyclerView = findViewById(R.id.publishers_recyclerview);
        publishersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        pubLoadingIndicator = findViewById(R.id.pub_loading_indicator);

        /*categories driwer*/
        catogriesRecyclerView =  findViewById(R.id.categories_recyclerview);
        catogriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Dragging starts only on a 150 ms long press, so a normal touch and scroll in the drawer
        // list still works.
        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setInitiateOnMove(false);
        dragDropManager.setInitiateOnLongPress(true);
        dragDropManager.setLongPressTimeout(150);
        dragDropManager.attachRecyclerView(catogriesRecyclerView);
        catLoadingIndicator = findViewById(R.id.cat_loading_indicator);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_home);
        mViewPager.addOnPageChangeListener(this);

        tabLayout = (TabLayout) findViewById(R.id.home_tablayout);

        // Opens a chat link through whatever app handles ACTION_VIEW; analytics are sent only when
        // the device reports a connection.
        findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.messenger.com/t/portal.example"));
                startActivity(intent);
                if(Utils.isConnectingToInternet(HomeActivity.this)){
                    AnalyticsManager.getInstance(HomeActivity.this).trackMixPanel("Messenger Clicked");
                }
            }
        });

        findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // startActivity throws when no installed app can open the link, which lands in the
                // catch and shows the toast.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://api.whatsapp.com/send?phone=15550100000"));
                    startActivity(intent);
                    if(Utils.isConnectingToInternet(HomeActivity.this)){
                        AnalyticsManager.getInstance(HomeActivity.this).trackMixPanel("Whatsapp Clicked");
                    }
                } catch(Exception e) {
                    Toast.makeText(HomeActivity.this, "You don't have WhatsApp installed.", Toast.LENGTH_SHORT).show();
                } } });

        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses a chooser so the user picks the mail app; any failure is swallowed without
                // feedback.
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@portal.example" });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    if(Utils.isConnectingToInternet(HomeActivity.this)){
                        AnalyticsManager.getInstance(HomeActivity.this).trackMixPanel("Email Clicked");
                    }

                        } catch (Exception e) {
                       } } });
    }

    /**
     * Page 0 of the pager, created by ViewPagerAdapter; null until the first category list has
     * built the adapter, so callbacks that use it check for null.
     */
    HomeFragment homeFragment = null;

    private void loadData() {
        getCategories();
        getPublishers();
    }

    /**
     * Bound by ButterKnife in onCreate, separate from the listeners set in initListeners.
     */
    @OnClick(R.id.fab)
    public void onFabClick() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

   @Override
    public void onBackPressed() {
        // Back closes the first open layer in this order: the tooltip blocker, an open drawer, a
        // category page (back to Home). Only then does it leave.
        if(findViewById(R.id.tooltip_blocker).getVisibility()==View.VISIBLE){
            findViewById(R.id.tooltip_blocker).setVisibility(View.GONE);
        }
       else if (slidingDrawerLayout.isDrawerOpen(Gravity.START) || slidingDrawerLayout.isDrawerOpen(Gravity.END)) {
            slidingDrawerLayout.closeDrawers();
        } else if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0, true);
        } else {
            // Sends the user to the launcher instead of finishing, so this activity and its loaded
            // feeds stay in the task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    private void initListeners() {
        imgBtnMenu.setOnClickListener(this);
        rlMenu.setOnClickListener(this);
        imgBtnPublisher.setOnClickListener(this);
        rlPublisher.setOnClickListener(this);
        imgBtnBookmark.setOnClickListener(this);
        imgBtnSearch.setOnClickListener(this);

        // The handler lives on the application object, so a notification tapped while this
        // activity exists is routed to handleExternalAction, which may park it until loading
        // completes.
        TelenorApp.getInstance().setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenResult openedResult) {
                handleExternalAction(openedResult);
            }
        });
    }

    /**
     * Always builds a fresh adapter and fragment set, replacing any existing pages;
     * loadOfflineData uses it.
     */
    private void setupViewPager(ViewPager viewPager, final List<CategoryModal.Categories> list) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
    }

    /**
     * Serves a fixed list of HomeFragment pages: index 0 is the Home feed and index i + 1 is the
     * fragment for sorted category i.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<HomeFragment> fragmentsList;

        public ViewPagerAdapter(FragmentManager supportFragmentManager, List<CategoryModal.Categories> categoriesList) {
            super(supportFragmentManager);
            refreshFragments(categoriesList);
        }

        public void refreshFragments(){

        }
        /**
         * On the first call it creates all fragments. Later calls only reassign category id and
         * title by position and re-init Home, which relies on the new list being no longer than
         * the first one, since fragmentsList.get(i + 1) reads existing pages.
         */
        private void refreshFragments(List<CategoryModal.Categories> categoriesList) {
            if (fragmentsList == null) {
                fragmentsList = new ArrayList<HomeFragment>(categoriesList.size() + 1);
                // The Home fragment gets no category id and no article callback here; only
                // category pages route article opens through articleCallback.
                homeFragment = HomeFragment.newInstance(selectCatCallback);
                fragmentsList.add(homeFragment);
                for (int i = 0; i < categoriesList.size(); i++) {
                    HomeFragment categoryFragment = HomeFragment.newInstance(selectCatCallback);
                    categoryFragment.setArticleCallback(articleCallback);
                    setArgs(categoryFragment, categoriesList.get(i));
                    fragmentsList.add(categoryFragment);
                }
            } else {
                // Position i of the new sorted list is written into page i + 1, so a reorder
                // changes which category each existing fragment shows.
                for (int i = 0; i < categoriesList.size(); i++) {
                    HomeFragment categoryFragment = fragmentsList.get(i + 1);
                    setArgs(categoryFragment, categoriesList.get(i));
                }
                homeFragment.init();
            }
        }

        private void setArgs(HomeFragment fragment, CategoryModal.Categories category) {
            fragment.setCatid(category.getCatId());
            fragment.setCatTitle(category.getTitle());
        }

        @Override
        public boolean isViewFromObject(View view, Object fragment) {
            // Pages are matched by their fragment's root view, since instantiate returns the
            // HomeFragment itself.
            return fragment != null ? ((HomeFragment) fragment).getView() == view : false;
        }

        @Override
        public HomeFragment getItem(int position) {
            // Returns the stored instance rather than creating one, so the pager always shows the
            // fragments kept in fragmentsList.
            return fragmentsList.get(position);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no per-page fragment state for this adapter.
            return null;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        /**
         * Setting the refreshing state on every page, Home included, is how a publisher change
         * shows loading across all feeds.
         */
        public void setFragmentsRefreshing(boolean refreshing) {
            if (fragmentsList != null) {
                for (HomeFragment fragment : fragmentsList) {
                    fragment.setRefreshing(refreshing);
                }
            }
        }

        /**
         * With currentOnly true this scrolls the Home fragment, not the visible page; false
         * scrolls every page.
         */
        public void scrollToTop(boolean currentOnly) {
            if (currentOnly) {
                homeFragment.scrollToTop();
            } else {
                for (HomeFragment fragment : fragmentsList) {
                    fragment.scrollToTop();
                }
            }
        }
    }

    private TabLayout.OnTabSelectedListener onTabReselectedListener = null;

    private void setupTabIcons() {
        // The previous one is removed so repeated setups leave one reselect listener.
        tabLayout.removeOnTabSelectedListener(onTabReselectedListener);
        tabLayout.addOnTabSelectedListener(onTabReselectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab expands the app bar and moves that tab's feed to the top; tab
                // position equals adapter position because tabs were built from the adapter.
                appbar.setExpanded(true, true);

                // Failures here, such as a reselect before the adapter exists, are logged and
                // ignored.
                try {
                    HomeFragment fragment = adapter.getItem(tab.getPosition());
                    fragment.moveToTop();
                } catch (Exception ex) {
                    Log.e("HomeActivity", ex.getMessage(), ex);
                }


            }
        });
    }

    /**
     * Rebuilds pager and tabs from the Realm store filled by initViewPager, keeping the stored
     * order; an empty store leaves the screen as it is.
     */
    private void loadOfflineData() {
        try {
            List<CategoryModal.Categories> categories = new ArrayList<>();
            RealmResults<Category> categoriesResults = CategoryController.with(this).getAllCategories();
            if (categoriesResults.size() > 0) {
                for (int i = 0; i < categoriesResults.size(); i++) {
                    CategoryModal.Categories modelCategory = new CategoryModal.Categories();
                    modelCategory.setCatId(categoriesResults.get(i).getCatId());
                    modelCategory.setTitle(categoriesResults.get(i).getTitle());
                    modelCategory.setImage(categoriesResults.get(i).getImage());
                    modelCategory.setSelected(categoriesResults.get(i).getSelected());
                    categories.add(modelCategory);
                }
                mViewPager.setOffscreenPageLimit(categories.size());
                setupViewPager(mViewPager, categories);
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.getTabAt(0).setText("Home");
                for (int i = 0; i < categories.size(); i++) {
                    tabLayout.getTabAt(i + 1).setText(categories.get(i).getTitle());
                }
                setupTabIcons();

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts the fetch on the shared CategoryManager; this class reacts through
     * categoriesListener's loaded, updated and error methods.
     */
    private void getCategories() {
        InstanceFactory.getInstance(this).getCategoryManager().getCategories();
    }

    private void getPublishers() {
        // One successful load is kept for the life of the activity; failures leave the flag false
        // so drawer opens and connectivity changes retry.
        if (publishersLoaded) {
            return;
        }

        pubLoadingIndicator.setVisibility(View.VISIBLE);
        final List<PublisherModal.Publisher> publishers = new ArrayList<>();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The publisher list is requested for the stored user id.
        final String userId = TelenorPrefrences.create(this).getStringAttribute("user_id");
        Call<PublisherModal> call = apiService.getPublishers(userId);
        call.enqueue(new retrofit2.Callback<PublisherModal>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(Call<PublisherModal> call, Response<PublisherModal> response) {
                try {
                    // A missing body throws here and is caught below, which only hides the loading
                    // indicator.
                    if (response != null && response.body().getStatus()) {
                        // The stored publishers are cleared before re-adding, so the store matches
                        // the latest response even when publishers were removed.
                        PublisherController.with(HomeActivity.this).clearAll();
                        if (response.body().getPublishers() != null) {
                            JSONObject publisherTags = new JSONObject();
                            for (int i = 0; i < response.body().getPublishers().size(); i++) {
                                PublisherModal.Publisher pub = response.body().getPublishers().get(i);
                                publishers.add(new PublisherModal.Publisher(pub));

                                PublisherController.with(HomeActivity.this).addOrUpdatePublisher(new Publisher(pub));

                                // Builds one push tag per publisher: lowercased title mapped to
                                // its selected flag. A publisher whose tag cannot be added is
                                // skipped, and the rest are still sent to OneSignal.
                                try {
                                    publisherTags.put(pub.getTitle().toLowerCase(), pub.isSelected());
                                } catch (Exception ex) {
                                }
                            }
                            // Only sent when the response had a publisher list; the empty case
                            // shows a toast instead.
                            OneSignal.sendTags(publisherTags);
                        } else {
                            DialogUtils.showToast(HomeActivity.this, getResources().getString(R.string.no_pub), Toast.LENGTH_SHORT);
                        }

                        if (TelenorPrefrences.create(HomeActivity.this).getBooleanAttribute("publisher_clicked") == false) {
                            ivPublisherIndicator.setVisibility(View.VISIBLE);
                        } else {
                            ivPublisherIndicator.setVisibility(View.GONE);
                        }

                        // Set before the replay so handleExternalAction sees publishers as loaded;
                        // it still waits if categories have not arrived.
                        publishersLoaded = true;
                        if (pendingNotification != null) {
                            handleExternalAction(pendingNotification);
                        }

                         // A new adapter is created on each successful load, backed by the copied
                         // list built above.
                         publishersAdapter = new PublishersAdapter(HomeActivity.this, publishers);
                        publishersAdapter.setCallback(new Callback<Integer, Object>() {
                            @Override
                            public void call(Integer ccActionType, Object payload) {
                                // Action 1 shows refreshing on every page and re-initialises Home
                                // after a publisher change; action 3 scrolls every page to the
                                // top.
                                if (ccActionType == 1) {
                                    if (adapter!=null)
                                        adapter.setFragmentsRefreshing(true);
                                    // Home's page exists only once the category tabs are set up.
                                    if (homeFragment != null)
                                        homeFragment.init();
                                } else if (ccActionType == 3 && adapter != null) {
                                    adapter.scrollToTop(false);
                                }
                            }
                        });
                       publishersRecyclerView.setAdapter(publishersAdapter);
                    }
                    pubLoadingIndicator.setVisibility(View.GONE);
                } catch (Exception ex) {
                    pubLoadingIndicator.setVisibility(View.GONE);
                    ex.printStackTrace();
                }
            }


            @Override
            public void onFailure(Call<PublisherModal> call, Throwable t) {
                publisherRetryCount = 0;
                pubLoadingIndicator.setVisibility(View.GONE);
                // A failed request only hides the indicator and shows a toast; publishersLoaded
                // stays false so the next trigger retries.
                DialogUtils.showToast(HomeActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BACK_FROM_ARTICLE is the request code articleCallback uses when opening an article.
        if (requestCode == TelenorConstants.BACK_FROM_ARTICLE) {
            DialogUtils.handleForFeedbackDialog1(HomeActivity.this);
            DialogUtils.handleForFeedbackDialog2(HomeActivity.this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When the pager settles on the Home page the keyboard is hidden.
        if (ViewPager.SCROLL_STATE_IDLE == state && mViewPager.getCurrentItem() == 0) {
            hideKeyboard(HomeActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the screen reuses the existing registration instead of adding a second one.
        registerNetworkReciever();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared CategoryManager, the receiver registration and the static field would
        // otherwise keep this destroyed activity.
        InstanceFactory.getInstance(this).getCategoryManager().removeListener(categoriesListener);
        // Pairs with the single registration in registerNetworkReciever.
        unregisterReceiver(networkChangeReceiver);
        if (homeActivity == this) {
            homeActivity = null;
        }
    }

    private CategoryManager.CategoriesListener categoriesListener = null;

    /**
     * Offline, this only shows the no-internet panel (or a toast when pages already exist) and
     * registers no listener, so category results are handled only after a connected call.
     */
    private void initManagersInstaceFactory() {
        // mViewPager having no adapter means nothing has loaded yet, so the full-screen panel
        // replaces the empty pager; otherwise existing feeds stay visible.
        if (!Utils.isConnectingToInternet(this)) {
            if (mViewPager.getAdapter() == null) {
                llNoInternet.setVisibility(View.VISIBLE);
                llNoDataFound.setVisibility(View.GONE);
            } else {
                DialogUtils.showToast(HomeActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            }
            return;
        }

        // onNetworkChangeReceived calls this again, so the previous listener is removed first and
        // the shared CategoryManager holds one for this activity; onDestroy removes it.
        CategoryManager categoryManager = InstanceFactory.getInstance(this).getCategoryManager();
        categoryManager.removeListener(categoriesListener);
        categoryManager.addListener(categoriesListener = new CategoryManager.CategoriesListener() {
            @Override
            public void loaded(List<CategoryModal.Categories> categories) {
                llNoInternet.setVisibility(View.GONE);
                llNoDataFound.setVisibility(View.GONE);
                // Defaults are applied before both the pager and the selection dialog see the
                // list, so a user with no selection starts with the default categories checked.
                final List<CategoryModal.Categories> list = markCategoriesIfAllUnselected(categories);
                // initViewPager runs 300 ms later on this thread's Handler; the selection dialog
                // below is shown without waiting for it.
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                              public void run() {
                                                  initViewPager(list, true, null);
                                              }
                                          },
                        300);

                // The selection dialog appears while the "cat_selected" preference is unset, and
                // at most once per activity instance because categorySelectionFragment stays set
                // afterwards.
                final boolean categorySelectionToBeShown = !TelenorPrefrences.create(HomeActivity.this).getBooleanAttribute("cat_selected")
                        && categorySelectionFragment == null;
                if (categorySelectionToBeShown) {
                    categorySelectionFragment = new CategorySelectionFragment();
                    categorySelectionFragment.setCategoriesArrayList(new ArrayList<CategoryModal.Categories>(list));
                    categorySelectionFragment.show(HomeActivity.this.getFragmentManager(), "");
                }
            }

            // Updates pass categoryOrderChanged as setupTabs, so tabs are rebuilt only when the
            // order changed, while the drawer and id map are refreshed every time.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void updated(List<CategoryModal.Categories> categories, boolean categoryOrderChanged, Object dataSource) {
                llNoInternet.setVisibility(View.GONE);
                llNoDataFound.setVisibility(View.GONE);
                initViewPager(categories, categoryOrderChanged, dataSource);
            }

            // An error shows the no-data panel rather than the no-internet one and hides the
            // category spinner.
            @Override
            public void error() {
                categoryRetryCount = 0;
                llNoInternet.setVisibility(View.GONE);
                llNoDataFound.setVisibility(View.VISIBLE);
                catLoadingIndicator.setVisibility(View.GONE);
                DialogUtils.showToast(HomeActivity.this, R.string.something_wrong);
            }
        });

    }

    /**
     * Saving the preference is what keeps the menu dot hidden on later launches (see
     * initViewPager).
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void categoryMenuOpened() {
        TelenorPrefrences.create(HomeActivity.this).saveAttribute("burger_clicked", true);
        ivMenuIndicator.setVisibility(View.GONE);
    }

    /**
     * Same effect as the publisher button in onClick, so the dot and event happen whether the
     * drawer is opened by swipe or by button.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void publisherMenuOpened() {
        TelenorPrefrences.create(HomeActivity.this).saveAttribute("publisher_clicked", true);
        ivPublisherIndicator.setVisibility(View.GONE);
        AnalyticsManager.getInstance(HomeActivity.this).trackMixPanel("Publishers Action Button Clicked");
    }

    /**
     * Checks both sides on every call because the drawer callbacks do not say which drawer moved.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void markDrawerOpened() {
        if (slidingDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            categoryMenuOpened();
        }
        if (slidingDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            publisherMenuOpened();
        }
    }

    /**
     * Each connectivity broadcast re-registers the category listener and re-runs both fetches; a
     * publisher fetch is skipped if it already succeeded.
     */
    @Override
    public void onNetworkChangeReceived() {
        initManagersInstaceFactory();
        loadData();
    }

    /**
     * The publisher and menu cases save the same preferences and hide the same dots as the drawer
     * callbacks, so either route clears them.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_search:
                Intent search = new Intent(HomeActivity.this, SearchResultActivity.class);
                startActivity(search);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            case R.id.imgbtn_bookmark:
                Intent fav = new Intent(HomeActivity.this, FavoritesActivity.class);
                startActivity(fav);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            case R.id.imgbtn_publisher:
            case R.id.rl_publisher:
                // The button path records the analytics event itself, and opening the drawer then
                // runs publisherMenuOpened through the drawer listener.
                TelenorPrefrences.create(HomeActivity.this).saveAttribute("publisher_clicked", true);
                ivPublisherIndicator.setVisibility(View.GONE);
                AnalyticsManager.getInstance(HomeActivity.this).trackMixPanel("Publishers Action Button Clicked");
                slidingDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.burger:
            case R.id.rl_menu:
                // The keyboard is hidden before the left drawer opens.
                TelenorPrefrences.create(HomeActivity.this).saveAttribute("burger_clicked", true);
                ivMenuIndicator.setVisibility(View.GONE);
            hideKeyboard(HomeActivity.this);
            slidingDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * Falls back to a new, unattached View when nothing has focus so there is always a view to
     * read a window token from.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The receiver is obtained and registered only when this instance has none, and this activity
     * becomes its callback target.
     */
    private void registerNetworkReciever() {
        if (networkChangeReceiver == null) {
            networkChangeReceiver = NetworkChangeReceiver.getInstance();
            networkChangeReceiver.setiNetworkChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    /**
     * Articles are opened for a result so onActivityResult can react on return; the Boolean
     * argument is not used.
     */
    private Callback<Boolean, Intent> articleCallback = new Callback<Boolean, Intent>() {
        @Override
        public void call(Boolean isPremium, Intent intent) {
            HomeActivity.this.startActivityForResult(intent, TelenorConstants.BACK_FROM_ARTICLE);
        }
    };

    /**
     * Lets a feed fragment jump to a category tab; the feed tag makes the tab listener record the
     * selection as coming from the news feed.
     */
    private Callback<Boolean, Integer> selectCatCallback = new Callback<Boolean, Integer>() {
        @Override
        public void call(Boolean ignore, Integer catId) {
            slidingDrawerLayout.closeDrawers();
            tabLayout.setTag(R.id.cat_sel_feed, true);
            tabLayout.getTabAt(categoriesIdToIndex.get(catId) + 1).select();
        }
    };

    private RelativeLayout rlMenu;
    private RelativeLayout rlPublisher;

    /**
     * Opens a link in the in-app article screen flagged as coming from a push; the notification
     * title fills the title, pub_title and catId extras.
     */
    private void openInAppBrowser(String title,String url) {
        Intent intent = new Intent(this, ArticleDetailRssActivity.class);
        intent.putExtra("is_from_push",true);
        intent.putExtra("article_link",  url);
        intent.putExtra("share_link",url);
        intent.putExtra("title",title);
        intent.putExtra("pub_title", title);
        intent.putExtra("catId", title);
        startActivity(intent);
    }

    /**
     * Mutates the given list in place and returns the same list; null or empty input is returned
     * unchanged.
     */
    private List<CategoryModal.Categories> markCategoriesIfAllUnselected(List<CategoryModal.Categories> cats){
        if(cats == null || cats.size() <= 0) return cats;
        int selectedCount = 0;
        for (int i = 0; i < cats.size(); i++) {
            if(cats.get(i).isSelected()){
                selectedCount++;
            }
        }
        // Example: ids 5, 21 and 44 all unselected end with 21 and 44 selected; if any one was
        // already selected nothing changes.
        if(selectedCount == 0){
            for (int i = 0; i < cats.size(); i++) {
                if(cats.get(i).getCatId() == CAT_PAKISTAN || cats.get(i).getCatId() == CAT_URDU){
                    cats.get(i).setSelected(true);
                }
            }
        }
        return cats;
    }

    /**
     * Routes a tapped notification: it first tracks an optional event, then either opens the store
     * listing, opens a category tab or publisher screen, opens a link in-app, or shows the
     * incentive or feedback screens.
     */
    private void handleExternalAction(OSNotificationOpenResult notif) {
        // Cleared first so a replay from a load callback cannot run the same notification twice.
        pendingNotification = null;

        // Parking the notification here means the later of the two load callbacks delivers it.
        if (!publishersLoaded || !categoriesLoaded) {
            pendingNotification = notif;
            return;
        }

        try {
            JSONObject data = notif.notification.payload.additionalData;

            if (notif.notification.payload.additionalData.has("track_event")) {
                AnalyticsManager.getInstance(HomeActivity.this).trackMixPanel(
                        notif.notification.payload.additionalData.getString("track_event"));
            }

            // An update request opens the store listing for this package and skips every other
            // action in the payload.
            if (notif.notification.payload.additionalData.has("app_update")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.solletor.newsmix"));
                startActivity(intent);
                return ;
            }

            // The url, incentive and feedback keys are exclusive in that order; only the first
            // present one is acted on.
            if (data.has("url")) {
                String strUrl = data.getString("url");
                String title = notif.notification.payload.title;
                try {
                    URL url = new URL(strUrl);
                    // The leading slash is dropped before splitting, so a path "/categories/21"
                    // gives ["categories", "21"] and id 21; an empty path throws and falls back to
                    // the in-app browser.
                    String path = url.getPath().substring(1);
                    String [] paths = path.split("/");
                    // Only links on the app's own host with a categories or publishers first
                    // segment are handled natively; anything else opens in the in-app browser.
                    if(url.getAuthority().endsWith("portal.example") && ("categories".equals(paths[0])
                            || "publishers".equals(paths[0]))) {
                        // A non-numeric or missing second segment throws and lands in the fallback
                        // below.
                        int id = Integer.parseInt(paths[1]);
                        if("categories".equals(paths[0])) {
                            slidingDrawerLayout.closeDrawers();
                            // The tab index comes from categoriesIdToIndex, + 1 for the Home tab.
                            tabLayout.getTabAt(categoriesIdToIndex.get(id) + 1).select();
                        } else {
                            // Publisher links open the filtered article list, reading title and
                            // image from the publisher store saved by getPublishers.
                            Intent intent = new Intent(this,FilterArticleActivity.class);
                            // An id absent from the store gives null here, and the
                            // NullPointerException falls back to opening the link.
                            Publisher publisher = PublisherController.with(this).getPublisher(id);

                            intent.putExtra("title", publisher.getTitle());
                            intent.putExtra("pubId", id );
                            intent.putExtra("link", publisher.getImage());
                            startActivity(intent);

                        }
                    } else {
                        // The raw URL and notification title are passed through unchanged.
                        openInAppBrowser(title,strUrl);
                    }
                } catch(Exception ex) {
                    // Any failure while parsing or routing a link still opens it, so a tap on a
                    // link always leads somewhere.
                    openInAppBrowser(title,strUrl);
                }
            } else if (data.has("incentive") && data.getString("incentive").equals("1")) {
                startActivity(new Intent(this, LandingActivity.class));
            } else if (data.has("feedback") && data.getString("feedback").equals("1")) {
                DialogUtils.handleForFeedbackDialog(this, true);
            }

        } catch (Exception e) {
            // Covers a missing additionalData or bad values for the non-URL keys; the tap then
            // does nothing beyond this log.
            Log.e("PushNotifTapException", "Unable to process push notification payload.", e);
        }
    }
}
