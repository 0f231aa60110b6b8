/*
 * Wraps one Realm instance for reading and writing Articles records, shared through a lazily
 * created singleton. All three with() overloads fill the same static instance, and getInstance
 * only returns it. The Realm is opened on the thread of the first with() call, and Realm instances
 * are bound to the thread that opened them. Queries return live RealmResults, and writes run
 * either between begin and commit or inside executeTransaction.
 */
package com.solletor.newsmix.realmcontrollers;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;

import com.solletor.newsmix.realmentitymodals.Articles;

import io.realm.Realm;
import io.realm.RealmResults;

public class ArticleController {

    private static ArticleController instance;
    private final Realm realm;

    private ArticleController(Application application) {
        // The Application argument is not used; every controller gets the default Realm.
        realm = Realm.getDefaultInstance();
    }

    public static ArticleController with(Fragment fragment) {
        if (instance == null) {
            // getActivity() is null for a detached fragment, so the first call must come from an
            // attached one.
            instance = new ArticleController(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static ArticleController with(Activity activity) {
        if (instance == null) {
            instance = new ArticleController(activity.getApplication());
        }
        return instance;
    }

    public static ArticleController with(Application application) {
        if (instance == null) {
            instance = new ArticleController(application);
        }
        return instance;
    }

    /**
     * Returns null until one of the with() methods has run.
     */
    public static ArticleController getInstance() {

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
        realm.clear(Articles.class);
        realm.commitTransaction();
    }

    public void addOrUpdateArticle(Articles articles) {
        realm.beginTransaction();
        // Inserts a new record or overwrites the one with the same primary key, so Articles needs
        // a primary key.
        realm.copyToRealmOrUpdate(articles);
        realm.commitTransaction();
    }

    public RealmResults<Articles>  getAllArticles() {

       return realm.where(Articles.class).findAll();
    }

    public RealmResults<Articles> getArticleByCategory(int catId)
    {
      // Field names are passed as strings and must match the Articles fields exactly, or Realm
      // rejects the query at runtime.
      return realm.where(Articles.class).equalTo("categoryId",catId).findAll();
    }

    public RealmResults<Articles> getFavoriteArticle()
    {
        return realm.where(Articles.class).equalTo("isFavourite",true).findAll();
    }

    public Articles getArticlesByID(int id)
    {
      // findFirst gives null when no article has this id.
      return  realm.where(Articles.class).equalTo("id",id).findFirst();
    }

    public void removeAllArticlesByCategoryId(final int catId)
    {
        // executeTransaction commits when execute returns and cancels if it throws. The inner
        // realm parameter shadows the field.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Articles> results = realm.where(Articles.class).equalTo("categoryId",catId).findAll();
                // clear() on the results deletes the matched objects from the Realm, not just from
                // the list.
                results.clear();
            }
        });

    }

    public void removeAllArticlesByPublisherId(final int pubId)
    {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Articles> results = realm.where(Articles.class).equalTo("publisherId",pubId).findAll();
                results.clear();
            }
        });

    }

    public void removeArticleById(final int id)
    {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Uses findAll, so every record with this id is deleted; with id as a primary key
                // that is at most one.
                RealmResults<Articles> results = realm.where(Articles.class).equalTo("id",id).findAll();
                results.clear();
            }
        });

    }
}
