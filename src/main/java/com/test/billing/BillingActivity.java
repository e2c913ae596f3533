/*
 * Runs a four-page onboarding pager and closes at once when acceptance is already stored. Pages
 * move through nextFragment, prevFragment and skip, which each change the shared position counter
 * first and then post setCurrentItem to the main looper after the given delay. The page-change
 * listener writes the page reached by swiping back into position, so the counter and pager agree.
 * It also hides skip on the last page and back on the first.
 */
package com.test.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {
    /**
     * Mirrors the pager's current page. onPageSelected sets it, and the navigation methods change
     * it before their delayed setCurrentItem runs.
     */
    private int position;
    private TextView skipButton;
    private ImageButton backButton;
    private ViewPager          pager;
    private TabLayout          tabs;
    private ViewPagerAdapter   adapter;
    private Handler            handler;

    public BillingActivity() {
        handler   = new Handler(Looper.getMainLooper());
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        position = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning after finish skips setContentView, so no view field is assigned once Fragment4
        // has stored the acceptance flag.
        if (BillingHandler.hasAccepted(this)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_billing);

        skipButton = findViewById(R.id.btn_billing_skip);
        skipButton.setOnClickListener((View v) -> skip(0));

        backButton = findViewById(R.id.btn_billing_back);
        // Back starts hidden because the pager opens on page 0. onPageSelected shows it again on
        // any later page.
        backButton.setVisibility(View.GONE);

        backButton.setOnClickListener((View v) -> prevFragment(0));

        pager = findViewById(R.id.pager);

        tabs = findViewById(R.id.tabDots);
        // With autoRefresh true, the dot tabs follow the adapter, giving one dot per added
        // fragment.
        tabs.setupWithViewPager(pager, true);
        tabs.setTabRippleColor(null);

        // The order fixed here decides navigation: the last page added, Fragment4, is where skip()
        // lands and where the skip button is hidden. The empty titles keep the dots unlabeled.
        adapter.addFrag(new Fragment1(), "");
        adapter.addFrag(new Fragment2(), "");
        adapter.addFrag(new Fragment3(), "");
        adapter.addFrag(new Fragment4(), "");

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int currentPage, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int currentPage) {
                position = currentPage;
                // With four pages, getCount() - 1 is 3, so skip hides only on Fragment4 and back
                // hides only on page 0.
                if (currentPage == adapter.getCount() - 1) skipButton.setVisibility(View.GONE);
                else skipButton.setVisibility(View.VISIBLE);
                if (currentPage == 0) backButton.setVisibility(View.GONE);
                else backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * The counter moves at once but the page changes only after timeout ms. Two calls made before
     * the first post fires therefore move two pages. For example, from page 1 with 200, position
     * becomes 2 and the pager shows page 2 after 200 ms.
     */
    public void nextFragment(int timeout) {
        position++;
        handler.postDelayed(() -> pager.setCurrentItem(position), timeout);
    }

    public void prevFragment(int timeout) {
        position--;
        handler.postDelayed(() -> pager.setCurrentItem(position), timeout);
    }

    /**
     * Jumps straight to the last index, 3 for the four pages added in onCreate.
     */
    public void skip(int timeout) {
        position = adapter.getCount() - 1;
        handler.postDelayed(() -> pager.setCurrentItem(position), timeout);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag appends to together, so index
     * i means the same page in both. getItem returns the stored instance rather than building a
     * new one.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
}
