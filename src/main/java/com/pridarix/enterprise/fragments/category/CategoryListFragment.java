/*
 * Shows one level of categories, chosen by the tab position given at creation, in a list the user
 * can refresh by swiping. newInstance stores the position in the arguments, onCreate reads it
 * back, and onCreateView builds the list and refresh views and starts the first load.
 * updateCategoryList and the swipe gesture both go through getCategoryList, which starts a
 * GetCategoryTask only when none is running. The task posts a JSON request in the background and,
 * back on the main thread, hands the parsed list to the adapter, or an empty list on failure.
 */
package com.pridarix.enterprise.fragments.category;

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

import com.pridarix.common.constants.ParamConstants;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.CategoryListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends Fragment implements HelperInterface, SwipeRefreshLayout.OnRefreshListener {

    private CategoryListAdapter categoryListAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView txtEmpty;
    /**
     * Tab index read from the arguments; 0, 1 and 2 pick the category type sent to the server, and
     * any other value leaves the type unset.
     */
    private int position;
    /**
     * Non-null while a fetch is in flight; getCategoryList uses it to refuse a second fetch, and
     * onPostExecute resets it to null.
     */
    private GetCategoryTask getCategoryTask = null;

    public CategoryListFragment(){
    }

    public static Fragment newInstance(int position) {
        Fragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt("position",position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless arguments were set, as newInstance does, so the fragment
        // must be built through newInstance or getInt throws.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        refreshLayout =  view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_dark, R.color.color_primary, R.color.color_primary_dark);
        // The adapter starts empty and is attached to the list only when a fetch finishes.
        categoryListAdapter = new CategoryListAdapter(getActivity(), new ArrayList<>(), txtEmpty,position);
        updateCategoryList();
        return view;
    }

    public void updateCategoryList(){
        // Posting to the view runs the block later on the main thread, after onCreateView has
        // returned, so the spinner and the fetch start once the layout is in place.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
                getCategoryList();
            }
        });
    }

    private void getCategoryList(){
        // A call while a task is running does nothing, so a swipe during a fetch adds no second
        // request and the spinner stays on until the running fetch ends.
        if (getCategoryTask == null) {
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                getCategoryTask = new GetCategoryTask();
                getCategoryTask.execute();
            } else {
                // Without a connection no task is created, so the guard field stays null and the
                // next refresh tries again.
                refreshLayout.setRefreshing(false);
                ApplicationUtil.showMessageNoConnection(txtEmpty, getActivity());
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onRefresh() {
        getCategoryList();
    }

    class GetCategoryTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled in doInBackground and read in onPostExecute; left null when the request fails.
         */
        private List<Category> categories;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            Gson gson = new Gson();

            Common request = new Common();
            request.setApi("getcategorieslist");
            request.setMethod("POST");

            Category category = new Category();
            category.setOrgId(getHelper().getSite(getActivity()).getOrgId());
            category.setSiteId(getHelper().getSite(getContext()).getId());

            // The tab position selects the category level to load
            if(position == 0){
                category.setType(ParamConstants.TYPE_CAT);
            }else if(position == 1){
                category.setType(ParamConstants.TYPE_SUB_CAT);
            }else if(position == 2){
                category.setType(ParamConstants.TYPE_SUB_SUB_CAT);
            }

            request.setRequest(gson.toJson(category));

            HttpInvoker invoker = new HttpInvoker();
            try {
                String response = invoker.loadFromNetwork(request, getActivity());
                // Only a non-null response that is a JSON array is parsed; any other reply leaves
                // success false.
                if (response != null && ApplicationUtil.isValidJSONArray(response)) {
                    Type listType = new TypeToken<List<Category>>(){}.getType();
                    categories = gson.fromJson(response, listType);
                    success = true;
                }
            }catch(Exception ex){ex.printStackTrace();}
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            refreshLayout.setRefreshing(false);
            // Clearing the field before the result is applied lets the next refresh start a new
            // task.
            getCategoryTask = null;
            if (success) {
                recyclerView.setAdapter(categoryListAdapter);
                categoryListAdapter.swap(categories);
            } else {
                // On failure the list is swapped to empty rather than left stale, so the adapter
                // can show its empty view, and the failure is reported.
                recyclerView.setAdapter(categoryListAdapter);
                categoryListAdapter.swap(new ArrayList<Category>());
                ApplicationUtil.showMessage(txtEmpty, getResources().getString(R.string.error_in_loading_category));
            }
        }
    }

    /**
     * A fetch still running is cancelled, so its result goes to onCancelled instead of reaching
     * the detached fragment in onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getCategoryTask != null) {
            getCategoryTask.cancel(true);
        }
    }
}
