/*
 * Hosts a search screen whose text box forwards each text change, the keyboard's search action and
 * the clear-cross tap to the SearchFragment placed in the layout under R.id.frag. The fragment is
 * used through the SearchListener interface declared at the bottom of the class. The back view and
 * the edit text's key listener both close the activity.
 */
package com.solletor.newsmix.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solletor.newsmix.R;
import com.solletor.newsmix.customviews.ClearableEditText;
import com.solletor.newsmix.fragments.SearchFragment;
import com.solletor.newsmix.interfaces.IOnCategoryOrPublisherClick;
import com.solletor.newsmix.utils.Utils;

public class SearchResultActivity extends FragmentActivity implements IOnCategoryOrPublisherClick {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        init();
    }

    private void init() {
        findViewById(R.id.back).setOnClickListener(view -> finish());
        // The fragment is looked up once, after setContentView, and cast to SearchListener, so it
        // has to come from this layout and implement that interface for the calls below to reach
        // it.
        final SearchListener searchListener = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.frag);
        final ClearableEditText editSearch = (ClearableEditText) findViewById(R.id.edt_searchfragment);
        editSearch.setKeyListener(SearchResultActivity.this::finish);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every change forwards the whole current text, not only the inserted or deleted
                // characters.
                searchListener.onTextChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editSearch.setCrossListener(searchListener::onCrossPressed);

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, hiding the keyboard afterwards; returning
                // false for other actions leaves them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchListener.onSearch(editSearch.getText().toString());
                    Utils.hideKeyBoard(SearchResultActivity.this, editSearch);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Category and publisher clicks are ignored in this activity.
     */
    @Override
    public void onCategoryOrPublisherClick(int catId, int pubId, String title, String image) {
    }

    /**
     * Contract between this activity's search box and the fragment showing the results.
     */
    public interface SearchListener {
        void onTextChanged(String text);

        void onSearch(String text);

        void onCrossPressed();
    }
}
