/*
 * Shows a three-page swipeable onboarding pager with a dot indicator. When a user id is already
 * stored in preferences, it also starts a category fetch through the shared InstanceFactory. Each
 * page is an OnboardingFragment that reads its image resource from its arguments. A page shows its
 * action button only when it was given a callback, and tapping that button records the onboarding
 * flag in preferences before invoking the callback.
 */
package com.solletor.newsmix.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletor.newsmix.R;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.utils.TelenorPrefrences;

import me.relex.circleindicator.CircleIndicator;

public class OnboardingActivity extends AppCompatActivity {

    @BindView(R.id.pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        ButterKnife.bind(this);
        // The adapter builds every one of its three pages with image 0 and a null callback, so
        // each page keeps the layout's default image and hides its button.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public OnboardingFragment getItem(int position) {
                return OnboardingFragment.newInstance(0, null);
            }

            @Override
            public int getCount() {
                return 3;
            }

        });
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // TextUtils.isEmpty treats both null and the empty string as empty, so the category
        // request runs only for a user whose id has already been saved.
        if (!TextUtils.isEmpty(TelenorPrefrences.create(OnboardingActivity.this).getStringAttribute("user_id")))
            InstanceFactory.getInstance(getApplicationContext()).getCategoryManager().getCategories();
    }

    public static class OnboardingFragment extends Fragment {

        public static final String IMG = "img";

        private int img;
        private Callback<Object, Object> callback;

        /**
         * The image id goes into the arguments Bundle, which the framework keeps across fragment
         * recreation, while the callback lives only in a plain field.
         */
        public static OnboardingFragment newInstance(int img, Callback<Object, Object> callback) {
            OnboardingFragment fragment = new OnboardingFragment();
            fragment.callback = callback;
            Bundle args = new Bundle();
            args.putInt(IMG, img);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A missing argument yields 0, which onViewCreated reads as "no image" and skips
            // setImageResource.
            img = getArguments().getInt(IMG, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_onboarding, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (img != 0)
                ((ImageView) view.findViewById(R.id.img)).setImageResource(img);
            // The onboarding flag is written before the callback runs, so anything the callback
            // opens can already read onboarding as done.
            view.findViewById(R.id.btn).setOnClickListener(v -> {
                TelenorPrefrences.create(getActivity()).saveAttribute(
                        "PREF_ONBOARDING",
                        true
                );
                OnboardingFragment.this.callback.call(null, null);
            });
            // Only a page given a callback exposes the button; otherwise it is GONE and takes no
            // layout space.
            if (callback != null)
                view.findViewById(R.id.btn).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.btn).setVisibility(View.GONE);
        }
    }
}
