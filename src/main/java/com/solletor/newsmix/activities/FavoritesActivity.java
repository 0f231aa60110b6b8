package com.solletor.newsmix.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.solletor.newsmix.R;
import com.solletor.newsmix.fragments.FavouriteFragment;

/**
 * Hosts the favourites list, opened from Home's bookmark button.
 */
public class FavoritesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        Toolbar toolbar = findViewById(R.id.toolbar_favorites);
        toolbar.setNavigationOnClickListener(view -> finish());
        // Added only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_favorites, FavouriteFragment.newInstance())
                    .commit();
        }
    }
}
