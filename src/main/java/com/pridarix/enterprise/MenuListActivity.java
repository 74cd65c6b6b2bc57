/*
 * Builds the ordering screen from the current site's categories. onCreate reads the site and its
 * cached category list, then does one of three things: builds the pager at once, fetches the list
 * in GetCategoryTask first, or, when offline, builds a pager with no categories and shows a
 * no-connection message. SectionsPagerAdapter turns the list into one fixed first page plus one
 * page per category, and TabLayout mirrors the pager. The cart and filter badges are custom action
 * views rebuilt in onPrepareOptionsMenu, so each state change ends with invalidateOptionsMenu. The
 * shared filters set is toggled from a popup and pushed to each loaded MenuFragment on dismiss and
 * on page change.
 */
package com.pridarix.enterprise;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.common.CartActivity;
import com.pridarix.common.UpActivity;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.fragments.menu.CategoryMenuFragment;
import com.pridarix.enterprise.fragments.menu.MenuFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Takes the order of a ticket: page 0 is the grid of the site's categories (CategoryMenuFragment,
 * whose adapter moves the pager to position + 1), page i + 1 the menu of category i
 * (MenuFragment). The cart badge counts the order's units and opens the cart as a checkout; the
 * filters are read by MenuFragment.updateList.
 */
public class MenuListActivity extends UpActivity implements HelperInterface, PopupMenu.OnMenuItemClickListener {

    /**
     * Set in onCreate before any listener or adapter uses it; it is also the anchor view for the
     * no-connection and load-error messages.
     */
    public ViewPager mViewPager;
    /**
     * Holds the exact label strings added by addFilter, and its size is the filter badge number;
     * for example, tapping Spicy twice leaves it empty again.
     */
    public Set<String> filters = new HashSet<>();

    private TabLayout tabLayout;
    /**
     * Anchor for the filter PopupMenu, so the popup opens at this view.
     */
    private View viewPopup;
    /**
     * Read once in onCreate and used without a null check; its id keys the category cache and goes
     * into the fetch request.
     */
    private Site site;
    /**
     * The site's top-level categories, in page order. Read from the cache written by the digital
     * menu and the device sync; fetched once here when nothing is cached.
     */
    private List<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list, R.string.menulist_title);

        site = getHelper().getSite(this);

        viewPopup = findViewById(R.id.view_popup);
        tabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.view_pager);

        // Filters set before a page finished loading are applied again when that page is shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With no filters set, a page switch triggers no refresh.
                if (filters.size() > 0) {
                    updateList();
                }
            }
        });

        // The cache is keyed by the site id as a string, and a null or empty list counts as
        // nothing cached, so a site cached with zero categories is fetched again when online.
        List<Category> cached = getHelper().getCategories(this, String.valueOf(site.getId()));
        if (cached != null && cached.size() > 0) {
            categories = cached;
            setupPager();
        } else if (NetworkUtil.checkNetworkConnection(this)) {
            // The pager is not built until the task's onPostExecute, which builds it whether or
            // not the fetch succeeded.
            new GetCategoryTask().execute();
        } else {
            // Offline with no cache, categories is still the empty list, so getCount returns 1 and
            // only the category page is shown.
            setupPager();
            ApplicationUtil.showMessageNoConnection(mViewPager, this);
        }
    }

    /**
     * Must run only once categories holds its final list, because the adapter reads the field in
     * getItem, getCount and getPageTitle, and setupWithViewPager takes each tab title from
     * getPageTitle.
     */
    private void setupPager() {
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, since the cart screen may have changed the order count.
        updateCartBadge();
        // The cart screen may have changed quantities that the menu rows show.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only MenuFragment pages whose list adapter already exists are refreshed; the
            // category grid is skipped.
            if (fragment instanceof MenuFragment && ((MenuFragment) fragment).menuListAdapter != null) {
                ((MenuFragment) fragment).menuListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu looks up action_cart and action_filter in this menu, so both items
        // must be in it.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        android.view.MenuItem itemCart = menu.findItem(R.id.action_cart);
        // The badge layout replaces the plain icon, and because the action view takes its own
        // clicks, a listener is set on it below.
        itemCart.setActionView(R.layout.layout_badge_cart);
        itemCart.expandActionView();
        View actionView = itemCart.getActionView();
        TextView txtCart = actionView.findViewById(R.id.txt_badge_cart);
        // Rebuilt on every invalidateOptionsMenu, which is how updateCartBadge refreshes it.
        txtCart.setText(String.valueOf(OrderHelper.getOrderCount()));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCart();
            }
        });

        android.view.MenuItem itemFilter = menu.findItem(R.id.action_filter);
        itemFilter.setActionView(R.layout.layout_badge_filter);
        itemFilter.expandActionView();
        View actionFilterView = itemFilter.getActionView();
        TextView txtFilter = actionFilterView.findViewById(R.id.txt_badge_filter);
        // Shows how many filters are on; for example, Veg and Spicy selected give 2.
        txtFilter.setText(String.valueOf(filters.size()));
        actionFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup();
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handles the same two items when they are selected as ordinary menu entries, sending them
        // to the same handlers as the badge clicks.
        int id = item.getItemId();
        if (id == R.id.action_cart) {
            showCart();
            return true;
        } else if (id == R.id.action_filter) {
            showFilterPopup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cart opens as a checkout: CartActivity then shows the coupon field and proceeds to
     * payment.
     */
    private void showCart() {
        Intent intent = new Intent(this, CartActivity.class);
        intent.putExtra("type", "checkout");
        startActivity(intent);
    }

    public void updateCartBadge() {
        // The badge TextViews are recreated in onPrepareOptionsMenu, so rebuilding the whole menu
        // is how their numbers change.
        invalidateOptionsMenu();
    }

    public void showFilterPopup() {
        // A new popup is built on each call, so its check marks are restored from filters every
        // time.
        PopupMenu popupMenu = new PopupMenu(this, viewPopup);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.filter, popupMenu.getMenu());
        // The check states are tested against the same strings that onMenuItemClick passes to
        // addFilter, so the two sets of strings must match exactly.
        popupMenu.getMenu().findItem(R.id.action_veg).setChecked(filters.contains("Veg"));
        popupMenu.getMenu().findItem(R.id.action_non_veg).setChecked(filters.contains("Non Veg"));
        popupMenu.getMenu().findItem(R.id.action_spicy).setChecked(filters.contains("Spicy"));
        popupMenu.getMenu().findItem(R.id.action_very_spicy).setChecked(filters.contains("Very Spicy"));
        popupMenu.getMenu().findItem(R.id.action_chef_recommended).setChecked(filters.contains("Chef Recommended"));
        // The filters are applied when the popup closes, not on each toggle.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Refreshes the filter badge before the pages are filtered.
                invalidateOptionsMenu();
                updateList();
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        // Each tap toggles exactly one label, and an id outside these five changes nothing.
        int itemId = item.getItemId();
        if (itemId == R.id.action_veg) {
            addFilter("Veg");
        } else if (itemId == R.id.action_non_veg) {
            addFilter("Non Veg");
        } else if (itemId == R.id.action_spicy) {
            addFilter("Spicy");
        } else if (itemId == R.id.action_very_spicy) {
            addFilter("Very Spicy");
        } else if (itemId == R.id.action_chef_recommended) {
            addFilter("Chef Recommended");
        }
        return false;
    }

    /**
     * A filter is a type ("Veg", "Non Veg") or a sub-type ("Spicy", "Very Spicy", "Chef
     * Recommended") of a menu item; a second tap removes it.
     */
    private void addFilter(String key) {
        // For example, filters {Veg} with key Veg becomes empty, while key Spicy makes it {Veg,
        // Spicy}.
        if (filters.contains(key)) {
            filters.remove(key);
        } else {
            filters.add(key);
        }
        // The badge updates right away, even though the pages are filtered only when the popup
        // closes.
        invalidateOptionsMenu();
    }

    /**
     * Applies the filters to every menu page the pager holds.
     */
    public void updateList() {
        // Only MenuFragments with a created view are updated; the category grid and pages whose
        // view is not yet created are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuFragment && fragment.getView() != null) {
                ((MenuFragment) fragment).updateList();
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // The same shared instance holds the current site and the cached categories read in
        // onCreate.
        return ApplicationHelper.getInstance();
    }

    /**
     * An inner class, so it reads the activity's categories field on every call rather than
     * keeping its own copy.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is always the category grid, and any other position p shows
            // categories.get(p - 1); for example, position 3 shows the third category.
            if (position == 0) {
                return CategoryMenuFragment.newInstance();
            } else {
                return MenuFragment.newInstance(categories.get(position - 1));
            }
        }

        @Override
        public int getCount() {
            // One page per category plus the grid, so 4 categories give 5 pages and 0 give 1.
            return categories.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getResources().getString(R.string.menulist_categories);
            }
            return categories.get(position - 1).getName();
        }
    }

    /**
     * Loads the site's categories ("categories", as the digital menu does) when none are cached,
     * stores them for CategoryMenuFragment, then builds the pages.
     */
    class GetCategoryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shown from onPreExecute until onPostExecute, covering the whole load.
         */
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(MenuListActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a worker thread, posting to the categories api a Category that carries only
            // the site and org ids.
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("categories");
            common.setMethod("POST");
            Category category = new Category();
            category.setSiteId(site.getId());
            category.setOrgId(site.getOrgId());
            common.setRequest(gson.toJson(category));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, MenuListActivity.this);
                // A null response, or one that is not a JSON array, falls through to false, the
                // same as an IOException.
                if (response != null && ApplicationUtil.isValidJSONArray(response)) {
                    Type typeToken = new TypeToken<List<Category>>() {
                    }.getType();
                    List<Category> list = gson.fromJson(response, typeToken);
                    // An empty list counts as a failure and is not cached, so the next launch
                    // fetches again.
                    if (list != null && list.size() > 0) {
                        getHelper().setCategories(list, MenuListActivity.this, String.valueOf(site.getId()));
                        categories = list;
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // The pager is built on failure too, leaving only the category page, with the error
            // message shown over it.
            progress.cancel();
            setupPager();
            if (!status) {
                ApplicationUtil.showMessage(mViewPager, getResources().getString(R.string.error_in_loading_categories));
            }
        }
    }
}
