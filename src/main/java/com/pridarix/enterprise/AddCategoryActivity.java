package com.pridarix.enterprise;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.enterprise.fragments.category.AddCategoryFragment;
import com.pridarix.enterprise.fragments.category.CategoryListFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Manages the site's categories: three tabs of CategoryListFragment (category, sub category, sub
 * sub category) in the pager R.id.view_pager, and the category form added over them in
 * frame_category. The form and the list adapter refresh the shown tab through the pager's page tag
 * ("android:switcher:" + R.id.view_pager + ":" + mViewPager.getCurrentItem()).
 */
public class AddCategoryActivity extends AppCompatActivity implements HelperInterface {

    public ViewPager mViewPager;
    private View layoutPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.addcat_title);

        layoutPager = findViewById(R.id.layout_category_pager);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateViews();
            }
        });
    }

    /**
     * The tabs are hidden and the add action removed while the form is shown.
     */
    private void updateViews() {
        layoutPager.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_add_category, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
            return true;
        } else if (id == R.id.action_add_category) {
            addAddCategory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an empty form for the level of the current tab (0 category, 1 sub category, 2 sub sub
     * category), as CategoryListAdapter opens an edit.
     */
    private void addAddCategory() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_category, AddCategoryFragment.newInstance(null, mViewPager.getCurrentItem()),
                "fragment_add_category");
        transaction.addToBackStack("fragment_add_category");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the form, or the screen when only the tabs are left. AddCategoryFragment calls this
     * after a save.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The position is the category level CategoryListFragment loads (26, 27, 28).
         */
        @Override
        public Fragment getItem(int position) {
            return CategoryListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.addcat_tab_category);
                case 1:
                    return getResources().getString(R.string.addcat_tab_sub_category);
                case 2:
                    return getResources().getString(R.string.addcat_tab_sub_sub_category);
            }
            return null;
        }
    }
}
