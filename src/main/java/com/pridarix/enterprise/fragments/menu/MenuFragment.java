/*
 * Shows the menu items of one category in a grid, fetched from the server's "menus" endpoint and
 * narrowed by the host activity's filter set. newInstance passes the Category as JSON in the
 * arguments, and onCreate rebuilds it; onCreateView attaches an empty adapter and starts the first
 * load. A refresh starts a GetMenuItemTask only when none is running. On success the task stores
 * the full list in menuItems and calls updateList, which applies the filters. updateList casts the
 * host to MenuListActivity, so the fragment must live inside one.
 */
package com.pridarix.enterprise.fragments.menu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.MenuListActivity;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.MenuListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MenuFragment extends Fragment implements HelperInterface, SwipeRefreshLayout.OnRefreshListener {

    public MenuListAdapter menuListAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView txtEmpty;
    /**
     * Non-null while a fetch runs; it blocks overlapping fetches and is reset in onPostExecute.
     */
    private GetMenuItemTask getMenuItemTask = null;
    /**
     * Unfiltered result of the last successful fetch, kept so updateList can apply changed filters
     * again without a new request; null until the first success and left unchanged by a failed
     * fetch.
     */
    private List<MenuItem> menuItems;
    private Category category;

    public MenuFragment() {

    }

    public static Fragment newInstance(Category category) {
        Fragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // The category travels as a JSON string under the key "category", which onCreate reads
        // back with Gson into a new Category object.
        String input = gson.toJson(category);
        args.putString("category", input);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getArguments().getString("category");
        Gson gson = new Gson();
        category = gson.fromJson(data, Category.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The column count comes from the integer resource menu_grids, so it can differ by device
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.menu_grids)));
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_dark, R.color.color_primary, R.color.color_primary_dark);
        menuListAdapter = new MenuListAdapter(getActivity(), new ArrayList<>(), txtEmpty);
        recyclerView.setAdapter(menuListAdapter);
        updateMenuList();
        return view;
    }

    @Override
    public void onRefresh() {
        getMenuList();
    }

    public void updateMenuList() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getMenuList();
            }
        });
    }

    private void getMenuList() {
        // A request while one is running is ignored; with no connection, only the spinner is
        // stopped and a message shown.
        if (getMenuItemTask == null) {
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                getMenuItemTask = new GetMenuItemTask();
                getMenuItemTask.execute();
            } else {
                refreshLayout.setRefreshing(false);
                ApplicationUtil.showMessageNoConnection(txtEmpty, getActivity());
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    class GetMenuItemTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            Gson gson = new Gson();

            Common request = new Common();
            request.setApi("menus");
            request.setMethod("POST");

            MenuItem mi = new MenuItem();
            mi.setSiteId(getHelper().getSite(getActivity()).getId());
            mi.setOrgId(getHelper().getSite(getActivity()).getOrgId());
            // The request carries the site id, the organisation id and the category id taken from
            // the Category rebuilt in onCreate.
            mi.setCatId(category.getId());

            String input = gson.toJson(mi);
            request.setRequest(input);

            HttpInvoker invoker = new HttpInvoker();
            try {
                String response = invoker.loadFromNetwork(request, getActivity());
                // Only a non-null JSON array response is parsed; an IOException or any other reply
                // leaves success false.
                if (response != null && ApplicationUtil.isValidJSONArray(response)) {
                    Type listType = new TypeToken<List<MenuItem>>() {
                    }.getType();
                    menuItems = gson.fromJson(response, listType);
                    success = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            refreshLayout.setRefreshing(false);
            getMenuItemTask = null;
            if (success) {
                // The new list is shown through the filters that are set.
                updateList();
            } else {
                // On failure the grid is emptied and the error is only logged, with no message put
                // in txtEmpty; menuItems still holds the previous list.
                menuListAdapter.swap(new ArrayList<MenuItem>());
                Log.d("MenuFragment","Error in loading menu");
            }
        }
    }

    /**
     * A fetch still running is cancelled, so its result goes to onCancelled instead of reaching
     * updateList on the detached fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMenuItemTask != null) {
            getMenuItemTask.cancel(true);
        }
    }

    /**
     * Keeps each item whose type, or failing that whose subType, is in the filter set; with
     * filters {"veg"}, an item with type "snack" and subType "veg" is kept, and one with type
     * "snack" and no subType is dropped. A null or empty filter set, or no fetched items yet,
     * passes menuItems through unchanged, and it may be null.
     */
    public void updateList() {
        Set<String> filters = ((MenuListActivity)getActivity()).filters;
        List<MenuItem> list = new ArrayList<MenuItem>();
        if (filters !=null && filters.size() > 0 && menuItems != null) {
            for (MenuItem item : menuItems){
                // The else-if adds an item at most once, even when both its type and its subType
                // match.
                if(item.getType()!=null && filters.contains(item.getType())){
                    list.add(item);
                }else if(item.getSubType()!=null && filters.contains(item.getSubType())){
                    list.add(item);
                }
            }
            this.menuListAdapter.swap(list);
        }
        else
            this.menuListAdapter.swap(menuItems);
    }
}
