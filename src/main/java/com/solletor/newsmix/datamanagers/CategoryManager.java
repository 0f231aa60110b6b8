/*
 * Keeps the app's category list in memory as one shared instance, fetches it from the server once,
 * and sends the result to registered listeners. It also saves selection, order and notification
 * changes back to the server. getCategories must have stored a list before updateCat runs, because
 * updateCat reorders and renumbers that cached list in place. Listeners hear loaded after a fetch,
 * updated after a local edit or a save reply, and error on failure. All server calls are
 * asynchronous through Retrofit's enqueue, and isLoading stops a second fetch while one is
 * pending.
 */
package com.solletor.newsmix.datamanagers;

import android.content.Context;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.datamodals.CategoryRequest;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryManager {
    /**
     * Null until a fetch returns a non-empty list; kept sorted by the categories' natural ordering
     * and later mutated in place by updateCat.
     */
    private List<CategoryModal.Categories> categoriesList;
    /**
     * A HashSet, so a listener added twice is notified once, and the order of notification is not
     * defined.
     */
    private Set<CategoriesListener> listeners;
    private Context context;
    private static CategoryManager instance;
    private boolean isLoading = false;

    private CategoryManager(Context context) {
        this.context = context;
        listeners = new HashSet<>();
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static CategoryManager getInstance(Context context) {
        if (instance == null)
            instance = new CategoryManager(context);
        return instance;
    }

    public void getCategories() {
        // The connection check runs before the cache check, so offline callers get only a toast
        // and no callback, even when a list is cached.
        if (!Utils.isConnectingToInternet(context)) {
            DialogUtils.showToast(context, context.getString(R.string.time_out), Toast.LENGTH_SHORT);
            return;
        }
        // With a cached list, every current listener gets it at once, with no network call.
        if (categoriesList != null) {
            for (CategoriesListener listener : listeners) {
                listener.loaded(categoriesList);
            }
        } else {
            // A repeat call during a pending fetch returns silently; the pending reply will notify
            // whoever is registered when it arrives.
            if (isLoading)
                return;
            isLoading = true;
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<CategoryModal> call = apiService.getCategories(TelenorPrefrences.create(context).getStringAttribute("user_id"));
            call.enqueue(new Callback<CategoryModal>() {
                @Override
                public void onResponse(Call<CategoryModal> call, Response<CategoryModal> response) {
                    // Cleared before the body is read, so a later call can retry even if handling
                    // the reply throws.
                    isLoading = false;
                       try {
                           // body() is null for non-2xx replies, which raises the
                           // NullPointerException caught below and turns into error() for
                           // listeners.
                           if (response.body().getStatus()) {
                               // A null or empty list leaves the cache as it was, yet loaded is
                               // still sent, possibly with null on a first fetch.
                               if (response.body().getCategories() != null && response.body().getCategories().size() > 0) {
                                   categoriesList = response.body().getCategories();
                                   Collections.sort(categoriesList);
                               }
                               for (CategoriesListener listener : listeners) {
                                   listener.loaded(categoriesList);
                               }
                           } else {
                               for (CategoriesListener listener : listeners) {
                                   listener.error();
                               }
                           }
                       }catch (NullPointerException e){
                           for (CategoriesListener listener : listeners) {
                               listener.error();
                           }
                           e.printStackTrace();
                       }
                }

                @Override
                public void onFailure(Call<CategoryModal> call, Throwable t) {
                    isLoading = false;
                    for (CategoriesListener listener : listeners) {
                        listener.error();
                    }
                }
            });
        }
    }

    /**
     * Sends the given categories' current flags and indexes with this manager as the caller;
     * listeners hear updated only once the server replies.
     */
    public void updateFirstSelectedCats(List<CategoryModal.Categories> selectedCats) {
        List<CategoryRequest> requestList = new ArrayList<>();
        for (CategoryModal.Categories cat : selectedCats) {
            CategoryRequest request = new CategoryRequest(Integer.toString(cat.getCatId()), cat.isSelected(), cat.getSortIndex(), cat.isNotif());
            requestList.add(request);
        }
        updateCategory(requestList, true, this, true);
    }

    /**
     * Same as updateFirstSelectedCats, but listeners receive the supplied caller so they can tell
     * who started the save.
     */
    public void updateCats(List<CategoryModal.Categories> selectedCats, Object caller) {
        List<CategoryRequest> requestList = new ArrayList<>();
        for (CategoryModal.Categories cat : selectedCats) {
            CategoryRequest request = new CategoryRequest(Integer.toString(cat.getCatId()), cat.isSelected(), cat.getSortIndex(), cat.isNotif());
            requestList.add(request);
        }
        updateCategory(requestList, true, caller, true);
    }

    /**
     * Needs a cached list. Example: list [A,B,C] with oldIndex 0 and newIndex 2 removes A to give
     * [B,C], then inserts at 2 to give [B,C,A]. A -1 in either index skips the move.
     */
    public void updateCat(int catId, int oldIndex, int newIndex, boolean isSelected, boolean isNotification, boolean apply, Object caller) {
        if (newIndex != -1 && oldIndex != -1) {
            CategoryModal.Categories selectedCat = categoriesList.remove(oldIndex);
            categoriesList.add(newIndex, selectedCat);
        }
        // Every category is renumbered from 1 in list order, so the loop above sets B=1, C=2, A=3.
        int countIndex = 0;
        List<CategoryRequest> requestList = new ArrayList<>();
        for (CategoryModal.Categories cat : categoriesList) {
            countIndex++;
            cat.setSortIndex(countIndex);
            // Only the matching category takes the new selection and notification flags, but the
            // whole list is sent.
            if (cat.getCatId() == catId) {
                cat.setSelected(isSelected);
                cat.setNotif(isNotification);
            }
            CategoryRequest request = new CategoryRequest(Integer.toString(cat.getCatId()), cat.isSelected(), cat.getSortIndex(), cat.isNotif());
            requestList.add(request);
        }
        // Listeners are told at once, before the server replies; doCall is false below, so they
        // hear nothing more from this save.
        for (CategoriesListener listener : listeners) {
            listener.updated(categoriesList, apply, caller);
        }
        updateCategory(requestList, apply, caller, false);
    }

    /**
     * Returns null when offline or when no category has the id.
     */
    private CategoryModal.Categories getCat(int catId) {
        if (!Utils.isConnectingToInternet(context)) {
            DialogUtils.showToast(context, context.getString(R.string.time_out), Toast.LENGTH_SHORT);
            return null;
        }
        for (CategoryModal.Categories cat : categoriesList) {
            if (catId == cat.getCatId()) {
                return cat;
            }
        }
        return null;
    }

    /**
     * The list is sent as one JSON string parameter. With doCall set, listeners are told after any
     * HTTP response, including error codes, and hear error() on a network failure.
     */
    private void updateCategory(List<CategoryRequest> list, final boolean apply, final Object caller, final boolean doCall) {
        Gson gson = new Gson();
        // Each CategoryRequest becomes a JSON object with category_id, selected, sort_index and
        // notif.
        String categories = gson.toJson(list);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<GeneralResponseModal> call = apiService.saveCategories(TelenorPrefrences.create(context).getStringAttribute("user_id"), categories);
        call.enqueue(new Callback<GeneralResponseModal>() {
            @Override
            public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                // The reply's status is not checked; any HTTP reply counts as done.
                if (doCall) {
                    for (CategoriesListener listener : listeners) {
                        listener.updated(categoriesList, apply, caller);
                    }
                }
            }

            @Override
            public void onFailure(Call<GeneralResponseModal> call, Throwable t) {
                if (doCall) {
                    for (CategoriesListener listener : listeners) {
                        listener.error();
                    }
                }
            }
        });
    }

    /**
     * The shared instance keeps listeners until removeListener is called.
     */
    public void addListener(CategoriesListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CategoriesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Callbacks for fetch results, local or saved updates, and failures.
     */
    public interface CategoriesListener {
        void loaded(List<CategoryModal.Categories> categories);

        void updated(List<CategoryModal.Categories> categories, boolean apply, Object caller);

        void error();
    }
}
