package com.pridarix.enterprise;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.enterprise.fragments.category.AddCategoryFragment;
import com.pridarix.enterprise.fragments.category.CategoryListFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Manages the site's categories: three tabs of CategoryListFragment (category, sub category, sub
 * sub category) in the pager R.id.view_pager, and the category form added over them in
 * frame_category. The form and the list adapter refresh the shown tab through the pager's page tag
 * ("android:switcher:" + R.id.view_pager + ":" + mViewPager.getCurrentItem()).
 */
public class AddCategoryActivity extends ListFormActivity {

    public ViewPager mViewPager;
    private View layoutPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_category;
    }

    @Override
    protected int getTitleId() {
        return R.string.addcat_title;
    }

    @Override
    protected int getContainerId() {
        return R.id.frame_category;
    }

    /**
     * The tabs' pages are the pager's fragments, under the pager's own tags.
     */
    @Override
    protected String getListTag() {
        return null;
    }

    @Override
    protected Fragment newListFragment() {
        return null;
    }

    /**
     * Sets up the pager and its tabs, on every creation.
     */
    @Override
    protected void createList(Bundle savedInstanceState) {
        layoutPager = findViewById(R.id.layout_category_pager);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The tabs are hidden while the form is shown.
     */
    @Override
    protected View getListView() {
        return layoutPager;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_add_category;
    }

    @Override
    protected int getAddActionId() {
        return R.id.action_add_category;
    }

    /**
     * An empty form for the level of the current tab (0 category, 1 sub category, 2 sub sub
     * category), as CategoryListAdapter opens an edit. AddCategoryFragment calls onBack() after a
     * save.
     */
    @Override
    protected Fragment newFormFragment() {
        return AddCategoryFragment.newInstance(null, mViewPager.getCurrentItem());
    }

    @Override
    protected String getFormTag() {
        return "fragment_add_category";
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
