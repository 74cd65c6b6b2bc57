/*
 * Loads the menu items of the current site from the server and shows them in a swipe-to-refresh
 * list. A load starts when the view is created and again on each pull gesture. Both paths go
 * through getMenuItemList, which runs at most one GetMenuItemTask at a time by keeping it in
 * getMenuItemTask until onPostExecute clears it. The task posts the site's org and site ids and
 * parses a JSON array reply. onPostExecute then hands the adapter either the parsed list or an
 * empty list with a message.
 */
package com.pridarix.enterprise.fragments.menuitem;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.MenuItemListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MenuItemListFragment extends Fragment implements HelperInterface, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private MenuItemListAdapter menuItemListAdapter;
    /**
     * Non-null only while a load is in flight. getMenuItemList starts no other load until
     * onPostExecute sets this back to null, so repeated refreshes never overlap.
     */
    private GetMenuItemTask getMenuItemTask = null;
    private TextView txtEmpty;
    private SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance(){
        return new MenuItemListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_item_list , container , false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        //Intializing refresh layout and setting color theme
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_dark,
                R.color.color_primary, R.color.color_primary_dark);
        // The adapter starts empty and is given txtEmpty. It is not attached to the RecyclerView
        // here, only when the first load finishes in onPostExecute.
        menuItemListAdapter = new MenuItemListAdapter(getActivity(), new ArrayList<MenuItem>() , txtEmpty);
        // The load is requested while the view is still being built, which is why
        // updateMenuItemList defers its work with post.
        updateMenuItemList();
        return view;
    }

    @Override
    public ApplicationHelper getHelper(){
        return ApplicationHelper.getInstance();
    }

    /**
     * Refresh menu Item list
     */
        public void updateMenuItemList(){
            // Posted so that setRefreshing and the load run after onCreateView has returned the
            // view.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    getMenuItemList();
                }
            });

    }

    /**
     * Shared by the first load and by swipe refreshes. A call while a task is running does
     * nothing, so the spinner stays on until that task ends. Without a connection no task starts,
     * the spinner stops and txtEmpty shows the no-connection message.
     */
    private void getMenuItemList(){
        if(getMenuItemTask == null){
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                getMenuItemTask = new GetMenuItemTask();
                getMenuItemTask.execute();
            } else {
                refreshLayout.setRefreshing(false);
                ApplicationUtil.showMessageNoConnection(txtEmpty, getActivity());
            }
        }
    }

    /**
     * Runs the request off the main thread. menuItemsList is filled in doInBackground and read in
     * onPostExecute, which the platform runs afterwards on the main thread.
     */
    class GetMenuItemTask extends AsyncTask<Void,Void,Boolean>{
        private List<MenuItem> menuItemsList;
        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("getmenuitems");
            common.setMethod("POST");

            MenuItem item = new MenuItem();
            // The org and site ids of the current site are the only fields set, so the serialized
            // MenuItem carries just those two values to the server.
            item.setOrgId(getHelper().getSite(getContext()).getOrgId());
            item.setSiteId(getHelper().getSite(getContext()).getId());

            common.setRequest(gson.toJson(item));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, getActivity());
                // Only a non-null body that is a valid JSON array is parsed. A null body, or one
                // that is not a JSON array, falls through to return false, as does any exception
                // from the network call or Gson.
                if(response != null && ApplicationUtil.isValidJSONArray(response)){
                    menuItemsList = gson.fromJson(response, new TypeToken<List<MenuItem>>(){}.getType());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            refreshLayout.setRefreshing(false);
            getMenuItemTask = null;
            // Both branches attach the adapter, since the list has none until the first load ends.
            // On failure the old items are replaced with an empty list and the error text goes to
            // txtEmpty.
            if(success){
                recyclerView.setAdapter(menuItemListAdapter);
                menuItemListAdapter.swap(menuItemsList);
            }else{
                recyclerView.setAdapter(menuItemListAdapter);
                menuItemListAdapter.swap(new ArrayList<MenuItem>());
                ApplicationUtil.showMessage(txtEmpty , getActivity().getResources().getString(R.string.empty_or_error_in_loading_menu_items));
            }
        }
    }

    @Override
    public void onRefresh() {
        // The gesture already shows the spinner, so unlike updateMenuItemList this does not set
        // refreshing before loading.
        getMenuItemList();
    }

    /**
     * A load still running is cancelled, so its result goes to onCancelled instead of reaching
     * the detached fragment in onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getMenuItemTask != null) {
            getMenuItemTask.cancel(true);
        }
    }
}
