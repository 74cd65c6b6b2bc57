/*
 * Shows the current site's promotions in a RecyclerView with pull-to-refresh. The first view
 * creation, a swipe and outside calls to updatePromotionList all go through getPromotionList,
 * which starts a GetPromotionTask only when none is running. The task posts the site and org ids
 * to the "promotions" API and stores a non-empty parsed list in the helper. onPostExecute stops
 * the spinner, clears the running task and fills the adapter from the helper or with an empty list
 * and a message.
 */
package com.pridarix.enterprise.fragments.promotion;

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
import com.pridarix.common.models.Promotion;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.PromotionListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromotionListFragment extends Fragment implements HelperInterface,
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;

    private TextView txtEmpty;

    private PromotionListAdapter promotionListAdapter;

    private SwipeRefreshLayout refreshLayout;
    
    /**
     * Null means no fetch is running; set in getPromotionList and cleared in onPostExecute, so
     * only one request runs at a time.
     */
    private GetPromotionTask getPromotionTask = null;

    public static Fragment newInstance() {
        return new PromotionListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_dark, R.color.color_primary, R.color.color_primary_dark);

        // The adapter starts empty and is given txtEmpty; it is attached to the RecyclerView only
        // when the first result arrives.
        promotionListAdapter = new PromotionListAdapter(getActivity(), new ArrayList<Promotion>(), txtEmpty);

        updatePromotionList();

        return view;
    }

    public void updatePromotionList() {
        // Posting defers the work through the view's message queue, so it runs after onCreateView
        // has returned the view, and the spinner is switched on before the fetch.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getPromotionList();
            }
        });
    }

    private void getPromotionList() {
        // A call while a task is running is ignored; the running task turns the spinner off when
        // it finishes.
        if (getPromotionTask == null) {
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                getPromotionTask = new GetPromotionTask();
                getPromotionTask.execute();
            } else {
                // With no network no task will stop the spinner, so it is stopped here.
                refreshLayout.setRefreshing(false);
                ApplicationUtil.showMessageNoConnection(txtEmpty, getActivity());
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe has already shown the spinner, so this path skips setRefreshing(true).
        getPromotionList();
    }

    @Override
    public void onDestroy() {
        if (getPromotionTask != null) {
            getPromotionTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
    
    class GetPromotionTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            final Gson gson = new Gson();

            final Common common = new Common();
            common.setApi("promotions");
            common.setMethod("POST");

            Promotion promotion = new Promotion();
            // The request body is a Promotion carrying only the site and org ids, used as the
            // filter.
            promotion.setSiteId(getHelper().getSite(getActivity()).getId());
            promotion.setOrgId(getHelper().getSite(getActivity()).getOrgId());

            common.setRequest(gson.toJson(promotion));

            HttpInvoker httpInvoker = new HttpInvoker();

            try {
                String response = httpInvoker.loadFromNetwork(common, getActivity());

                // Anything but a valid JSON array is treated as failure, and an empty array also
                // returns false, so errors and an empty list share one message.
                if (response != null && ApplicationUtil.isValidJSONArray(response)) {

                    List<Promotion> promotionList = gson.fromJson(response, new TypeToken<List<Promotion>>() {
                    }.getType());

                    if (promotionList != null && promotionList.size() > 0) {

                        // The list is kept in the helper and read back in onPostExecute with the
                        // same third argument.
                        getHelper().setPromotions(promotionList, getActivity(), "");

                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            refreshLayout.setRefreshing(false);
            // Cleared before the result is shown so the next refresh can start a new task.
            getPromotionTask = null;

            if (success) {
                // The adapter is attached in both branches, so the list is replaced on every
                // result, including with an empty one on failure.
                recyclerView.setAdapter(promotionListAdapter);
                promotionListAdapter.swap(getHelper().getPromotions(getActivity(), ""));
            } else {
                recyclerView.setAdapter(promotionListAdapter);
                promotionListAdapter.swap(new ArrayList<Promotion>());
                ApplicationUtil.showMessage(txtEmpty, getActivity().getResources().getString(R.string.empty_or_error_in_loading_promotions));
            }
        }
    }
}
