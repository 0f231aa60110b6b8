/*
 * Runs article searches and shows the results in a paged list with pull-to-refresh. As a
 * SearchResultActivity.SearchListener it reacts to onSearch, onTextChanged and onCrossPressed.
 * onSearch and refresh start a fresh search with an empty index, while scrolling to the end asks
 * for the next page, using the number of results already held as the index. searchArticle sends
 * the request and either replaces articlesList and the adapter or appends to the list, and
 * failures go through onNoResultFound. The fields query, isLoading and isTextChanged are shared by
 * these paths, and category or publisher clicks open FilterArticleActivity.
 */
package com.solletor.newsmix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.activities.SearchResultActivity;
import com.solletor.newsmix.customadapters.SearchFagmentAdapter;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.interfaces.IOnCategoryOrPublisherClick;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searching fragment class.
 */

public class SearchFragment extends BaseFragment implements IOnCategoryOrPublisherClick, SearchResultActivity.SearchListener {
    
    private final static String EXTRA_TITLE = "title";
    private final static String EXTRA_CAT_ID = "catId";
    private final static String EXTRA_PUB_ID = "pubId";
    private final static String EXTRA_USER_ID = "user_id";
    private final static String EXTRA_LINK = "link";
    private Context mContext;
    private ApiInterface apiInterface;
    private ArrayList<ArticleModal.Article> articlesList;
    /**
     * Results per page. A list whose size is an exact multiple of this is taken to have more pages
     * to fetch.
     */
    private int mPageSize = 21;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatImageView imgNoResultFound;
    private SearchFagmentAdapter searchFagmentAdapter;
    /**
     * Set while a next-page request is in flight so that repeated scroll events send only one
     * request. Cleared in the response callback and in onNoResultFound.
     */
    private boolean isLoading = false;
    private String catId;
    private String pubId;
    /**
     * Set on every edit of the search text. It decides in onNoResultFound whether the results
     * already shown are cleared or kept.
     */
    private boolean isTextChanged = false;
    /**
     * Last submitted query, reused by refresh, paging and the analytics label.
     */
    private String query = "";
    
    public SearchFragment() {
        super();
    }
    
    /*
    * Returns a new instance of this fragment.
    * @return A new instance of fragment SearchFragment.
    */
    public static SearchFragment newInstance() {
        return new SearchFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API client is built once per fragment and reused by every request.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        mContext = getActivity();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_searchfragment);
        imgNoResultFound = (AppCompatImageView) view.findViewById(R.id.img_noresultfound_search);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_searchfragment);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setLayoutManager(layoutManager);
        
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no submitted query, a refresh only empties the list and asks for text,
                // without calling the server.
                if (query.length() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    ArrayList<ArticleModal.Article> list = new ArrayList<>();
                    searchFagmentAdapter = new SearchFagmentAdapter(getContext(), SearchFragment.this, list, pubId, catId);
                    recyclerView.setAdapter(searchFagmentAdapter);
                    searchFagmentAdapter.notifyDataSetChanged();
                    DialogUtils.showToast(getContext(), "Enter text to search", Toast.LENGTH_SHORT);
                    return;
                }
                // An empty index restarts from the first page, so the current results are replaced
                // rather than extended.
                searchArticle(query, "");
            }
        });
        
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return view;
    }
    
    @Override
    public void onTextChanged(String text) {
        isTextChanged = true;
    }
    
    @Override
    public void onSearch(String query) {
        if (!isAdded()) return;
        if (!Utils.isConnectingToInternet(getContext())) {
            DialogUtils.showToast(mContext, mContext.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }
        if (query.length() == 0) {
            DialogUtils.showToast(getContext(), "Enter text to search", Toast.LENGTH_SHORT);
        } else {
            // Runs before query is overwritten, so the recorded time belongs to the previous
            // search.
            recordTrackingEvent();
            this.query = query;
            searchArticle(this.query, "");
        }
    }
    
    private void recordTrackingEvent() {
        // Nothing is recorded until a search has been submitted.
        if (!TextUtils.isEmpty(query)) {
            recordTimeSpent();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        recordTrackingEvent();
    }
    
    @Override
    public void onCrossPressed() {
        recordTrackingEvent();
        isTextChanged = false;
        imgNoResultFound.setVisibility(View.GONE);
        // Clears the visible list with a new empty adapter, while articlesList still holds the
        // last results.
        searchFagmentAdapter = new SearchFagmentAdapter(getContext(),
                SearchFragment.this, new ArrayList<ArticleModal.Article>(), pubId, catId);
        recyclerView.setAdapter(searchFagmentAdapter);
        searchFagmentAdapter.notifyDataSetChanged();
    }
    
    /**
     * Fetches one page for searchQuery. An index of "" asks for the first page; any other index is
     * the count of results already held, as built in onScrolled. Both callbacks end loading and
     * the refresh spinner, either directly or through onNoResultFound.
     */
    private void searchArticle(String searchQuery, final String index) {
        final String errMsgInternet = mContext.getResources().getString(R.string.time_out);
        swipeRefreshLayout.setRefreshing(true);
        Call<ArticleModal> call = apiInterface.searchArticles(TelenorPrefrences.
                create(getContext()).getStringAttribute(EXTRA_USER_ID), searchQuery, index);
        call.enqueue(new Callback<ArticleModal>() {
            @Override
            public void onResponse(Call<ArticleModal> call, Response<ArticleModal> response) {
                isLoading = false;
                try {
                    // Only a non-null body with a true status counts as success, and only then is
                    // startTime called.
                    if (response != null && response.body() != null && response.body().getStatus()) {
                        startTime();
                        if (response.body().getArticles() != null) {
                            isTextChanged = false;
                            imgNoResultFound.setVisibility(View.GONE);
                            // The first page replaces both the list and the adapter. Later pages
                            // are appended in place, so the adapter and scroll position stay the
                            // same.
                            if (index.equals("")) {
                                articlesList = response.body().getArticles();
                                searchFagmentAdapter = new SearchFagmentAdapter(getContext(), SearchFragment.this, articlesList, pubId, catId);
                                recyclerView.setAdapter(searchFagmentAdapter);
                            } else {
                                for (int i = 0; i < response.body().getArticles().size(); i++) {
                                    articlesList.add(response.body().getArticles().get(i));
                                }
                                searchFagmentAdapter.notifyDataSetChanged();
                            }
                            
                        } else {
                            // A successful status with no article list shows the server's own
                            // message.
                            onNoResultFound(response.body().getMessage());
                        }
                    } else {
                        // A server error or a false status is reported like a failed request.
                        onNoResultFound(errMsgInternet);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (NullPointerException e) {
                    onNoResultFound(errMsgInternet);
                    e.printStackTrace();
                } catch (Exception e) {
                    onNoResultFound(errMsgInternet);
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Call<ArticleModal> call, Throwable t) {
                String internetIssueMsg = mContext.getResources().getString(R.string.internet_issue);
                try {
                    onNoResultFound(internetIssueMsg);
                } catch (NullPointerException e) {
                    onNoResultFound(internetIssueMsg);
                    e.printStackTrace();
                } catch (Exception e) {
                    onNoResultFound(internetIssueMsg);
                    e.printStackTrace();
                }
                
            }
        });
    }
    
    /**
     * Stops every loading indicator and hides the keyboard. It then either keeps the current
     * results or swaps in an empty list, shows the no-result image and shows a toast with message.
     */
    private void onNoResultFound(String message) {
        hideKeyboard((Activity) mContext);
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        // Results already loaded are kept when the user has not typed since they arrived. For
        // example, a failed next-page request leaves the existing list on screen and shows no
        // toast.
        if (articlesList != null && !isTextChanged) {
            return;
        }
        isTextChanged = false;
        imgNoResultFound.setVisibility(View.VISIBLE);
        ArrayList<ArticleModal.Article> list = new ArrayList<>();
        searchFagmentAdapter = new SearchFagmentAdapter(getContext(), SearchFragment.this, list, pubId, catId);
        recyclerView.setAdapter(searchFagmentAdapter);
        searchFagmentAdapter.notifyDataSetChanged();
        DialogUtils.showToast(getContext(), message, Toast.LENGTH_SHORT);
    }
    
    @Override
    public void onCategoryOrPublisherClick(int catId, int pubId, String title, String link) {
        Intent intent = new Intent(mContext, FilterArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CAT_ID, catId);
        intent.putExtra(EXTRA_PUB_ID, pubId);
        intent.putExtra(EXTRA_LINK, link);
        mContext.startActivity(intent);
    }
    
    private int returnPageIndex(int itemPosition) {
        return itemPosition / mPageSize;
    }
    
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            
        }
        
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int childCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // Fetches more only when scrolling down, the last page was full, no request is
            // pending, the last item is on screen and the list is past its top. Example: with 21
            // items, 7 visible from position 14, 7 + 14 >= 21, so a request goes out.
            if (dy > 0 && articlesList.size() % mPageSize == 0
                    && !isLoading && (childCount + firstVisiblePosition >= itemCount)
                    && firstVisiblePosition >= 1) {
                isLoading = true;
                // Cleared so that a failed page request keeps the current list in onNoResultFound.
                isTextChanged = false;
                // The current size becomes the next index, so 21 held results request from index
                // "21".
                int length = articlesList.size();
                searchArticle(query, String.valueOf(length));
            }
        }
    };
    
    /**
     * Hides the soft keyboard for whichever view in activity has focus.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            // With nothing focused, a new View stands in so that getWindowToken still has an
            // object to call.
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }
    
    public void moveToTop() {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        // Target is the visible child count minus 20, clamped at 0. For example, 8 children give
        // -12, so the target becomes 0.
        int childs = layoutManager.getChildCount() - 20;
        smoothScroller.setTargetPosition(childs < 0 ? 0 : childs);
        layoutManager.startSmoothScroll(smoothScroller);
        // After 150 ms the list jumps straight to position 0, so it ends at the top wherever the
        // smooth scroll stopped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        }, 150);
    }
    
    @Override
    protected String getScreenName() {
        return "Search";
    }
    
    @Override
    protected String getGALabel() {
        // The label is marked as empty while the no-result image shows. For example, query
        // "cricket" gives "No result - cricket".
        String prefix = imgNoResultFound.getVisibility() == View.VISIBLE ? "No result - " : "";
        return prefix + this.query;
    }
    
    @Override
    protected String getGAAction() {
        return "SearchFeed";
    }
    
    @Override
    protected String getGACategory() {
        return "NewsFeedViewed";
    }
}
