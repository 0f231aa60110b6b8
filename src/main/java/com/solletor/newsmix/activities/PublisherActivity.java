/*
 * Lets the user pick which publishers to follow from a two-column grid, then stores that choice
 * locally and sends it to the server. At start, publishers come from the server when a connection
 * exists, and the Realm-backed PublisherController store is rebuilt from that reply; offline, they
 * come from that store instead. Both paths fill publisherArrayList and hand it to a
 * CategorySelectionAdapter. Tapping Done reads the toggled state back from the adapter's static
 * publisherList, writes it locally and posts the selected ids as a JSON array. Any server reply
 * then closes this screen and the home screen and starts a new HomeActivity.
 */
package com.solletor.newsmix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.solletor.newsmix.AnalyticsTrackers;
import com.solletor.newsmix.R;
import com.solletor.newsmix.customadapters.CategorySelectionAdapter;
import com.solletor.newsmix.customadapters.ItemOffsetDecoration;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.datamodals.PublisherModal;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmcontrollers.CategoryController;
import com.solletor.newsmix.realmcontrollers.PublisherController;
import com.solletor.newsmix.realmentitymodals.Publisher;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublisherActivity extends BaseActivity {

    /**
     * Preference key of the logged-in user's id, sent with both the fetch and the save request.
     */
    private static final String PREF_USER_ID = "user_id";
    /**
     * UI copy of the publishers, filled by either loadOfflineData or getPublishers and passed to
     * the adapter.
     */
    private ArrayList<PublisherModal.Publisher> publisherArrayList = new ArrayList<>();
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private CategorySelectionAdapter categorySelectionAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatTextView imgDone;
    private ApiInterface apiInterface;
    private RecyclerView recyclerView;
    private Toolbar toolbar;


    @Override
    protected String getScreenName() {
        return "Publishers Selection";
    }

    /**
     * This screen supplies no event category, action or label to BaseActivity; only the screen
     * name is given.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher);
        // initView must run before initListeners, because the listeners attach to toolbar and
        // imgDone, which initView looks up.
        initView();
        initListeners();
        AnalyticsTrackers.getInstance().trackScreenView(getResources().getString(R.string.publisher_selection_screen), this);
    }

    private void initView() {
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        CategoryController.with(this).getRealm();

        toolbar = (Toolbar) findViewById(R.id.toolbar_pubselection);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_publisher);
        // Pull-to-refresh is turned off; the layout is used only for its spinner, which the load
        // and save calls switch on and off.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        imgDone = (AppCompatTextView) findViewById(R.id.img_pubselection_done);

        recyclerViewLayoutManager = new GridLayoutManager(this, 2);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(2);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_publisher);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        // Connectivity picks the data source once at startup: offline reads the stored publishers,
        // online fetches them and rewrites the store.
        if (!Utils.isConnectingToInternet(PublisherActivity.this)) {
            DialogUtils.showToast(PublisherActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            loadOfflineData();
        } else {
            getPublishers();
        }

    }

    /**
     * Copies each stored Realm Publisher into the same PublisherModal.Publisher type the online
     * path builds, so the adapter gets one kind of item either way. An empty store stops the
     * spinner and shows a no-publishers toast. Any exception only stops the spinner and logs the
     * trace.
     */
    private void loadOfflineData() {
        try {
            swipeRefreshLayout.setRefreshing(true);
            RealmResults<Publisher> publisherResults = PublisherController.with(PublisherActivity.this).getAllPublishers();
            if (publisherResults.size() > 0) {
                for (int i = 0; i < publisherResults.size(); i++) {
                    PublisherModal.Publisher publisher = new PublisherModal.Publisher();
                    publisher.setPubId(publisherResults.get(i).getPubId());
                    publisher.setTitle(publisherResults.get(i).getTitle());
                    publisher.setImage(publisherResults.get(i).getImage());
                    publisher.setSelected(publisherResults.get(i).getSelected());

                    publisherArrayList.add(publisher);
                }

                categorySelectionAdapter = new CategorySelectionAdapter(PublisherActivity.this, publisherArrayList, true);
                recyclerView.setAdapter(categorySelectionAdapter);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                DialogUtils.showToast(PublisherActivity.this, getResources().getString(R.string.no_pub), Toast.LENGTH_SHORT);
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

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Done requires a connection; offline taps only show a toast and change nothing, locally
        // or remotely.
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isConnectingToInternet(PublisherActivity.this)) {
                    DialogUtils.showToast(PublisherActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                } else {
                    saveSelectedPublishersLocaly();
                }
            }
        });

    }

    /**
     * Fetches this user's publishers. On a true status, each returned publisher is added to the UI
     * list and also written to the store, so the cache mirrors the last server answer.
     */
    private void getPublishers() {
        swipeRefreshLayout.setRefreshing(true);
        String userID = TelenorPrefrences.create(PublisherActivity.this).getStringAttribute(PREF_USER_ID);
        Call<PublisherModal> call = apiInterface.getPublishers(userID);
        call.enqueue(new Callback<PublisherModal>() {
            @Override
            public void onResponse(@Nullable Call<PublisherModal> call, Response<PublisherModal> response) {
                try {
                    // A null body raises NullPointerException here, which the catch below turns
                    // into just stopping the spinner. A false status skips to stopping the spinner
                    // and leaves the grid without an adapter.
                    if (response != null && response.body().getStatus()) {
                        /*set the data to recyclerview adapter*/
                        PublisherController.with(PublisherActivity.this).clearAll();
                        if (response.body().getPublishers() != null) {
                            for (int i = 0; i < response.body().getPublishers().size(); i++) {
                                /*For Ui*/
                                PublisherModal.Publisher publisher = new PublisherModal.Publisher();
                                publisher.setPubId(response.body().getPublishers().get(i).getPubId());
                                publisher.setTitle(response.body().getPublishers().get(i).getTitle());
                                publisher.setImage(response.body().getPublishers().get(i).getImage());
                                publisher.setSelected(response.body().getPublishers().get(i).isSelected());
                                publisherArrayList.add(publisher);
                                /*For RealmInsertion*/
                                Publisher pub = new Publisher();
                                pub.setPubId(response.body().getPublishers().get(i).getPubId());
                                pub.setTitle(response.body().getPublishers().get(i).getTitle());
                                pub.setImage(response.body().getPublishers().get(i).getImage());
                                pub.setSelected(response.body().getPublishers().get(i).isSelected());
                                PublisherController.with(PublisherActivity.this).addOrUpdatePublisher(pub);
                            }
                        } else {
                            // With no publishers, hideTick disables Done, yet an adapter over the
                            // empty list is still set below.
                            DialogUtils.showToast(PublisherActivity.this, getResources().getString(R.string.no_pub), Toast.LENGTH_SHORT);
                            hideTick();
                        }
                        // The adapter is rebuilt in both branches, so the grid always reflects
                        // publisherArrayList after a true status.
                        categorySelectionAdapter = new CategorySelectionAdapter(PublisherActivity.this, publisherArrayList, true);
                        recyclerView.setAdapter(categorySelectionAdapter);
                        recyclerView.invalidate();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (NullPointerException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            // Network or parsing failure: the spinner stops, the list stays as it was, and the
            // user is told of the connection problem.
            @Override
            public void onFailure(@Nullable Call<PublisherModal> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                DialogUtils.showToast(PublisherActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);

            }
        });
    }

    /**
     * The selection is taken from CategorySelectionAdapter's static publisherList, which holds the
     * user's toggles. A NullPointerException anywhere here, such as before any adapter exists, is
     * only logged, and nothing is sent.
     */
    private void saveSelectedPublishersLocaly() {
        List<String> pubIdList = new ArrayList<>();
        try {
            for (int i = 0; i < CategorySelectionAdapter.publisherList.size(); i++) {
                Publisher publisher = new Publisher();
                publisher.setPubId(CategorySelectionAdapter.publisherList.get(i).getPubId());
                publisher.setTitle(CategorySelectionAdapter.publisherList.get(i).getTitle());
                publisher.setImage(CategorySelectionAdapter.publisherList.get(i).getImage());
                publisher.setSelected(CategorySelectionAdapter.publisherList.get(i).isSelected());
                PublisherController.with(PublisherActivity.this).addOrUpdatePublisher(publisher);

                // Deselected publishers lose their stored articles, but only if a connection
                // exists at that moment.
                if (!publisher.getSelected()) {
                    if (Utils.isConnectingToInternet(this))
                        ArticleController.with(PublisherActivity.this).removeAllArticlesByPublisherId(publisher.getPubId());
                }
                // Example: items A (id 3, selected), B (id 7, not selected) and C (id 12,
                // selected) give pubIdList ["3","12"], and articles of publisher 7 are removed.
                if (publisher.getSelected())
                    pubIdList.add(String.valueOf(CategorySelectionAdapter.publisherList.get(i).getPubId()));
            }

            // Connectivity is checked again after the local writes, so losing the connection
            // mid-way leaves the new selection stored locally but not sent.
            if (!Utils.isConnectingToInternet(PublisherActivity.this)) {
                DialogUtils.showToast(PublisherActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            } else {
                // Gson turns the string list into JSON array text such as ["3","12"], which is
                // sent as a single string parameter.
                Gson gson = new Gson();
                JsonElement element = gson.toJsonTree(pubIdList, new TypeToken<List<String>>() {
                }.getType());
                JsonArray jsonArray = element.getAsJsonArray();
                String pubIdsJson = jsonArray.toString();
                saveSelectedPublishersOnServer(pubIdsJson);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the id string as a Mixpanel event, then posts it with the stored user id.
     */
    private void saveSelectedPublishersOnServer(String pubIds) {
        swipeRefreshLayout.setRefreshing(true);
        String userID = TelenorPrefrences.create(PublisherActivity.this).getStringAttribute(PREF_USER_ID);
        AnalyticsManager.getInstance(this).trackMixPanel("Save Publishers Clicked", "Publisher_Ids", pubIds);
        Call<GeneralResponseModal> call = apiInterface.savePublishers(userID, pubIds);
        call.enqueue(new Callback<GeneralResponseModal>() {
            @Override
            public void onResponse(@Nullable Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                // The server's message is toasted only when the body exists and its status is
                // true.
                if (response != null && response.body() != null && response.body().getStatus())
                    DialogUtils.showToast(PublisherActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT);

                // Whatever the status, this screen and the static HomeActivity.homeActivity (when
                // set) are finished, and a fresh HomeActivity is started so the home screen is
                // built again.
                swipeRefreshLayout.setRefreshing(false);
                finish();
                if (HomeActivity.homeActivity != null)
                    HomeActivity.homeActivity.finish();
                startActivity(new Intent(PublisherActivity.this, HomeActivity.class));
            }

            @Override
            public void onFailure(@Nullable Call<GeneralResponseModal> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                DialogUtils.showToast(PublisherActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Enables the Done control and gives it the active colour; hideTick below does the reverse and
     * is called here when the server returns no publishers.
     */
    public void showTick() {
        imgDone.setEnabled(true);
        imgDone.setBackgroundColor(getResources().getColor(R.color.button_color));
    }

    public void hideTick() {
        imgDone.setEnabled(false);
        imgDone.setBackgroundColor(getResources().getColor(R.color.colorMediumGray));
    }
}
