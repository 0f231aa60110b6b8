/*
 * Wraps one Realm instance for Publisher records, shared through a lazily created singleton like
 * the other Realm controllers. The with() overloads create the instance once, and getInstance
 * returns null before that. Reads filter on pubId or the selected flag. The add-or-update write is
 * the only one here that catches its own exceptions.
 */
package com.solletor.newsmix.realmcontrollers;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.util.Log;

import com.solletor.newsmix.realmentitymodals.Publisher;

import io.realm.Realm;
import io.realm.RealmResults;

public class PublisherController {

    private static PublisherController instance;
    private final Realm realm;

    private PublisherController(Application application) {
        // Opens the default Realm; the Application argument is ignored.
        realm = Realm.getDefaultInstance();
    }

    public static PublisherController with(Fragment fragment) {
        if (instance == null) {
            instance = new PublisherController(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static PublisherController with(Activity activity) {
        if (instance == null) {
            instance = new PublisherController(activity.getApplication());
        }
        return instance;
    }

    public static PublisherController with(Application application) {
        if (instance == null) {
            instance = new PublisherController(application);
        }
        return instance;
    }

    public static PublisherController getInstance() {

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
        // clear(Publisher.class) deletes every Publisher record inside the transaction.
        realm.clear(Publisher.class);
        realm.commitTransaction();
    }

    public RealmResults<Publisher> getAllPublishers() {

        return realm.where(Publisher.class).findAll();
    }

    public Publisher getPublisher(int pubId) {
        // Returns null when no publisher has this pubId.
        return realm.where(Publisher.class).equalTo("pubId", pubId).findFirst();
    }

    public RealmResults<Publisher> getSelectedPublisher() {

        // Live results of publishers whose selected flag is true.
        return realm.where(Publisher.class).equalTo("selected", true).findAll();
    }

    /**
     * Exceptions from the write cancel it and are logged under the tag "Realm Error" rather than
     * passed to the caller.
     */
    public void addOrUpdatePublisher(Publisher publisher) {

        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(publisher);
            realm.commitTransaction();
        } catch (Exception e) {
            // Undoing the unfinished write keeps this shared Realm from being left inside an open
            // transaction, which would make later beginTransaction calls fail.
            realm.cancelTransaction();
            Log.e("Realm Error",  "error" + e);
        }
    }
}
