/*
 * Shows the menu items of one category for the current site, with a cart badge, a filter popup and
 * pull-to-refresh. onCreate reads the category and nesting level from the intent and shows any
 * items cached under the category and site ids. It fetches from the "menus" API only when that
 * cache is empty. GetMenuItemTask replaces the shared menuItems list and the cache, and updateList
 * then builds the visible list from menuItems and the filters set, which the popup toggles. While
 * the activity is started, a local broadcast named after this class shows a promotion alert.
 */
package com.pridarix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridarix.common.adapters.MenuAdapter;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuActivity extends AppCompatActivity implements HelperInterface, PopupMenu.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView ;
    private MenuAdapter menuAdapter ;
    private TextView txtEmpty ;
    private View viewPopup ;
    private Site site ;
    private Category category ;
    private List<MenuItem> menuItems ;
    private SwipeRefreshLayout refreshLayout ;
    /**
     * Filter keys; updateList keeps an item only when its Type or SubType string equals a key, so
     * the strings in addFilter and showFilterPopup must agree with those values.
     */
    private Set<String> filters = new HashSet<>();
    /**
     * Read from the "level" extra: 0 sends the category id as SubCatId, 1 as SubSubCatId, and any
     * other value sends neither.
     */
    private int level = 0 ;
    /**
     * Non-null while a request is running; getMenuList uses it to allow only one task at a time,
     * and onPostExecute clears it.
     */
    private GetMenuItemTask getMenuItemTask = null ;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "message" extra carries the Message as JSON text.
            Message message = new Gson().fromJson(intent.getStringExtra("message"), Message.class) ;
            ActivityHelper.showPromotionAlert(message, MenuActivity.this);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so alerts sent with this class name as
        // action reach the screen only while it is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(MenuActivity.class.getName()));
    }
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        level = getIntent().getIntExtra("level", 0);

        // The "category" extra is required: its name titles the action bar, and its id builds both
        // the cache key and the request.
        category = new Gson().fromJson(getIntent().getStringExtra("category"), Category.class);
        site = getHelper().getSite(this);

        getSupportActionBar().setTitle(category.getName());

        viewPopup = findViewById(R.id.view_popup);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        menuAdapter = new MenuAdapter(this, new ArrayList<MenuItem>(), txtEmpty);
        recyclerView.setAdapter(menuAdapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary);
        // The cache key joins the category and site ids as text, so category 12 at site 3 uses
        // "123". A non-empty cached list is shown at once and no request is made; pull-to-refresh
        // then fetches a fresh one.
        menuItems = PreferenceUtil.getMenuItems(this, category.getId()+ "" + site.getId());
        if (menuItems != null && menuItems.size() > 0) {
            recyclerView.setAdapter(menuAdapter);
            menuAdapter.swap(menuItems);
        } else {
            updateMenuList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen, such as the cart, rebuilds the options menu so the badge
        // shows the current order count, and redraws the rows.
        updateCartBadge();
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        android.view.MenuItem itemCart = menu.findItem(R.id.action_cart);
        // The cart and filter items get their badge views on every prepare, since
        // invalidateOptionsMenu is how both counts refresh. A custom action view takes clicks
        // itself, so each one gets its own click listener.
        itemCart.setActionView(R.layout.layout_badge_cart);
        itemCart.expandActionView();
        View actionView = itemCart.getActionView();
        TextView textView = (TextView) actionView.findViewById(R.id.txt_badge_cart);
        textView.setText(String.valueOf(OrderHelper.getOrderCount()));

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, CartActivity.class));
            }
        });

        android.view.MenuItem itemFilter = menu.findItem(R.id.action_filter);
        itemFilter.setActionView(R.layout.layout_badge_filter);
        itemFilter.expandActionView();
        View actionFilterView = itemFilter.getActionView();
        TextView txtFilter = (TextView) actionFilterView.findViewById(R.id.txt_badge_filter);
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
        int id = item.getItemId() ;
        if(id == android.R.id.home) {
            finish();
        } else if(id == R.id.action_cart) {
            startActivity(new Intent(this, CartActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        int itemId = item.getItemId() ;
        if(itemId == R.id.action_veg) {
            addFilter("Veg") ;
        } else if(itemId == R.id.action_non_veg) {
            addFilter("Non Veg") ;
        } else if(itemId == R.id.action_spicy) {
            addFilter("Spicy") ;
        } else if(itemId == R.id.action_very_spicy) {
            addFilter("Very Spicy") ;
        } else if(itemId == R.id.action_chef_recommended) {
            addFilter("Chef Recommended") ;
        }
        // Only the filters set changes here; the list is rebuilt when the popup's dismiss listener
        // runs.
        return false;
    }

    public void showFilterPopup() {
        PopupMenu popupMenu = new PopupMenu(this, viewPopup);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.filter, popupMenu.getMenu());
        // Check marks are set from the current filters each time, since a new PopupMenu is
        // inflated on every call.
        if(filters != null && filters.size() > 0) {
            if(filters.contains("Veg")) {
                popupMenu.getMenu().findItem(R.id.action_veg).setChecked(true);
            }
            if(filters.contains("Non Veg")) {
                popupMenu.getMenu().findItem(R.id.action_non_veg).setChecked(true);
            }
            if(filters.contains("Spicy")) {
                popupMenu.getMenu().findItem(R.id.action_spicy).setChecked(true);
            }
            if(filters.contains("Very Spicy")) {
                popupMenu.getMenu().findItem(R.id.action_very_spicy).setChecked(true);
            }
            if(filters.contains("Chef Recommended")) {
                popupMenu.getMenu().findItem(R.id.action_chef_recommended).setChecked(true);
            }
        }
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                invalidateOptionsMenu();
                updateList();
            }
        });
        popupMenu.show();
    }

    /**
     * Toggles a key: choosing an active filter again removes it, so the set never holds
     * duplicates. The menu is invalidated so the filter badge shows the new count.
     */
    private void addFilter(String key) {
        if(filters == null)
            filters = new HashSet<>() ;
        if(filters.contains(key)) {
            filters.remove(key) ;
        } else {
            filters.add(key);
        }
        invalidateOptionsMenu();
    }

    public void updateCartBadge() {
        invalidateOptionsMenu();
    }

    /**
     * An item is kept when its Type or its SubType is in filters, so more filters widen the list
     * rather than narrow it. With Veg and Spicy chosen, an item of type Veg and one of type Non
     * Veg with subtype Spicy are both kept, while type Non Veg with subtype Very Spicy is dropped.
     * With no filters the full list is shown.
     */
    public void updateList() {
        List<MenuItem> newMenu = new ArrayList<>() ;
        if(filters != null && filters.size() > 0 && menuItems != null) {
            for(MenuItem menuItem : menuItems) {
                if(menuItem.getType() != null && filters.contains(menuItem.getType())) {
                    newMenu.add(menuItem) ;
                } else if(menuItem.getSubType() != null && filters.contains(menuItem.getSubType())) {
                    newMenu.add(menuItem) ;
                }
            }
            menuAdapter.swap(newMenu);
        } else {
            menuAdapter.swap(menuItems);
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onRefresh() {
        getMenuList();
    }

    public void updateMenuList() {

        // Posted so that setRefreshing runs from the layout's message queue after onCreate has
        // returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

                getMenuList();
            }
        });
    }

    private void getMenuList() {
        if(getMenuItemTask == null) {
            getMenuItemTask = new GetMenuItemTask();
            getMenuItemTask.execute();
        }
    }

    /**
     * Loads the category's menu items for the site in the background; it has no onPreExecute, so
     * progress is shown only by the refresh spinner, which onPostExecute turns off.
     */
    class GetMenuItemTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common com = new Common();
            com.setApi("menus");
            com.setMethod("POST");
            MenuItem mItem = new MenuItem();
            mItem.setSiteId(site.getId());
            mItem.setOrgId(site.getOrgId());
            if(level == 0) {
                mItem.setSubCatId(category.getId());
            } else if(level == 1) {
                mItem.setSubSubCatId(category.getId());
            }

            com.setRequest(gson.toJson(mItem));

            HttpInvoker http = new HttpInvoker();
            try {
                String response = http.loadFromNetwork(com, MenuActivity.this);
                if (response != null && ApplicationUtil.isValidJSONArray(response)) {
                    Type type = new TypeToken<List<MenuItem>>() {
                    }.getType();
                    List<MenuItem> loaded = gson.fromJson(response, type);
                    if (loaded != null && loaded.size() > 0) {
                        // The shared menuItems field is replaced from the background thread, so a
                        // later filter works on the freshly loaded list. Only a non-empty result
                        // replaces it or is cached, so an empty response never overwrites a good
                        // list or cached menu.
                        menuItems = loaded;
                        PreferenceUtil.setMenuItems(MenuActivity.this, menuItems, category.getId() + "" + site.getId());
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
            // The spinner is stopped and the task reference cleared on every outcome, so the next
            // swipe can start a new request.
            refreshLayout.setRefreshing(false);
            getMenuItemTask = null;
            // Tested on the field rather than the status, so after a failed refresh an earlier
            // loaded list is shown again, through the active filters.
            if (menuItems != null && menuItems.size() > 0) {
                updateList();
            } else {
                menuAdapter.swap(new ArrayList<MenuItem>());
                ApplicationUtil.showMessage(txtEmpty, getResources().getString(R.string.empty_or_error_in_loading_menu_items));
            }
        }
    }
}
