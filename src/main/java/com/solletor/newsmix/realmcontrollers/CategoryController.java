/*
 * Wraps one Realm instance for Category records, built the same way as the article controller. The
 * with() overloads fill one static instance, and getInstance returns null before any of them is
 * called. Reads return live results or single records, and writes run in a begin/commit pair on
 * the Realm opened by the first caller's thread.
 */
package com.solletor.newsmix.realmcontrollers;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;

import com.solletor.newsmix.realmentitymodals.Category;

import io.realm.Realm;
import io.realm.RealmResults;

public class CategoryController {

    private static CategoryController instance;
    private final Realm realm;

    private CategoryController(Application application) {
        // The Application argument goes unused; the default Realm is always opened.
        realm = Realm.getDefaultInstance();
    }

    public static CategoryController with(Fragment fragment) {
        if (instance == null) {
            instance = new CategoryController(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static CategoryController with(Activity activity) {
        if (instance == null) {
            instance = new CategoryController(activity.getApplication());
        }
        return instance;
    }

    public static CategoryController with(Application application) {
        if (instance == null) {
            instance = new CategoryController(application);
        }
        return instance;
    }

    public static CategoryController getInstance() {

        return instance;
    }

    public Realm getRealm() {

        return realm;
    }

    public void refresh() {

        realm.refresh();
    }

    public void clearAll() {

        realm.beginTransaction();
        realm.clear(Category.class);
        realm.commitTransaction();
    }

    public RealmResults<Category>  getAllCategories() {

        return realm.where(Category.class).findAll();
    }
    public RealmResults<Category>  getSelectedCategories() {

        // Categories whose selected flag is true; a change to the flag updates the live results.
        return realm.where(Category.class).equalTo("selected", true).findAll();
    }

    public Category getCategory(int catId)
    {
        // Looks up by catId and returns null when no category has it.
        return realm.where(Category.class).equalTo("catId",catId).findFirst();
    }

    public void addOrUpdateCategory(Category category) {
        realm.beginTransaction();
        // Overwrites any stored category with the same primary key.
        realm.copyToRealmOrUpdate(category);
        realm.commitTransaction();
    }

}
