/*
 * Shows the children of one category as swipeable tabbed pages. newInstance packs position, level
 * and the category into the arguments, with Gson turning the category into a JSON string, since
 * Category implements neither Parcelable nor Serializable. onCreate reads the arguments back, and
 * onCreateView builds a pager with one SubCategoryFragment per child, titled by the child's name,
 * then opens the requested tab. The arguments must be set through newInstance before onCreate
 * runs.
 */
package com.pridarix.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.common.R;
import com.pridarix.common.models.Category;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the category tree: a tab per category of category.getCategories(), each page a
 * SubCategoryFragment of that category's children at this level, opened at position.
 */
public class CategoryFragment extends Fragment {

    /**
     * Read from the arguments in onCreate. position picks the tab to open, and level is handed
     * unchanged to every page.
     */
    private Integer position;
    private Integer level;
    private Category category;

    /**
     * putInt unboxes position and level, so passing null for either throws NullPointerException. A
     * null category becomes the JSON text null and is read back as null.
     */
    public static Fragment newInstance(Integer position, Integer level, Category category) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("level", level);
        bundle.putString("category", new Gson().toJson(category));
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null on an instance not built by newInstance, and the next line
        // then throws.
        Bundle bundle = this.getArguments();
        position = bundle.getInt("position");
        level = bundle.getInt("level");
        // The category is rebuilt from JSON, so this fragment works on its own copy of the tree.
        category = new Gson().fromJson(bundle.getString("category"), Category.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        final List<Category> categories = (category != null && category.getCategories() != null)
                ? category.getCategories() : new ArrayList<Category>();

        ViewPager viewPager = view.findViewById(R.id.pager_category);
        TabLayout tabLayout = view.findViewById(R.id.tabs_category);

        // Pages live in this fragment's own manager, so every level keeps its own pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int i) {
                return SubCategoryFragment.newInstance(level, categories.get(i));
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int i) {
                return categories.get(i).getName();
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // SubCategoryAdapter passes -1 when it finds no match.
        if (position != null && position >= 0 && position < categories.size()) {
            // With three children, position 2 opens the third tab, while 3 or -1 fails the check
            // and the pager stays on the first tab. Passing false skips the scroll animation.
            viewPager.setCurrentItem(position, false);
        }
        return view;
    }
}
