/*
 * Loads the current site's taxes from the "taxes" API and shows them in a RecyclerView with
 * pull-to-refresh. onCreateView builds an empty adapter and calls updateTaxList, which turns on
 * the spinner and calls getTaxList; a swipe calls getTaxList directly. getTaxList starts at most
 * one GetTaxTask at a time, using the getTaxTask field as the guard, and the task clears that
 * field when it finishes. AddTaxFragment calls updateTaxList after a successful save so new taxes
 * appear.
 */
package com.pridarix.enterprise.fragments.tax;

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
import com.pridarix.common.models.Tax;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.TaxListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TaxListFragment extends Fragment  implements HelperInterface,SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private TaxListAdapter taxListAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Non-null only while a load is running; getTaxList ignores new requests until onPostExecute
     * resets it to null.
     */
    private GetTaxTask getTaxTask = null;
    public static Fragment newInstance() {
        return new TaxListFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tax_list, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtEmpty = rootView.findViewById(R.id.txt_empty);
        refreshLayout = rootView.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_dark, R.color.color_primary, R.color.color_primary_dark);
        // The adapter starts with an empty list and is attached to the RecyclerView only when the
        // first load finishes.
        taxListAdapter = new TaxListAdapter(new ArrayList<Tax>(), getActivity(),txtEmpty);
        updateTaxList();
        return rootView;
    }
    public void updateTaxList() {
        // Posted to the refresh layout's queue so the spinner change and the load run on the UI
        // thread after the current pass, which lets this be called from onCreateView.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getTaxList();
            }
        });
    }
    private void getTaxList() {
        // If a load is already running the call does nothing; the spinner already shown is cleared
        // when that load ends.
        if (getTaxTask == null) {
            if(NetworkUtil.checkNetworkConnection(getActivity())) {
                getTaxTask = new GetTaxTask();
                getTaxTask.execute();
            }else{
                // Stops the spinner that updateTaxList or the swipe turned on, since no task
                // exists to clear it.
                refreshLayout.setRefreshing(false);
                ApplicationUtil.showMessageNoConnection(txtEmpty,getActivity());
            }
        }
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onRefresh() {
       getTaxList();
    }

    @Override
    public void onDestroy() {
        if (getTaxTask != null) {
            // Only cancelled: onPostExecute then does not run, so getTaxTask is not reset and the
            // spinner is left as is while the fragment goes away.
            getTaxTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Sends a Tax carrying only the site's org and site ids as the request body, and parses a JSON
     * array reply into taxes.
     */
    private class GetTaxTask extends AsyncTask<Void,Void,Boolean>{
        private List<Tax> taxes;
        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("taxes");
            common.setMethod("POST");
            Tax tax = new Tax();
            tax.setOrgId(getHelper().getSite(getContext()).getOrgId());
            tax.setSiteId(getHelper().getSite(getContext()).getId());
            common.setRequest(gson.toJson(tax));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, getContext());
                if (response != null && ApplicationUtil.isValidJSONArray(response)) {
                    Type type = new TypeToken<List<Tax>>() {
                    }.getType();
                    taxes = gson.fromJson(response, type);
                    // An empty array is treated like a failure, so a site with no taxes shows the
                    // same message as a failed load.
                    if(taxes!=null && taxes.size()>0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            refreshLayout.setRefreshing(false);
            getTaxTask = null;
            // Both branches attach the same adapter; on failure it is swapped to an empty list so
            // rows from an earlier load are not kept.
            if(result) {
                recyclerView.setAdapter(taxListAdapter);
                taxListAdapter.swap(taxes);
            }else {
                recyclerView.setAdapter(taxListAdapter);
                taxListAdapter.swap(new ArrayList<Tax>());
                ApplicationUtil.showMessage(txtEmpty,getActivity().getResources().getString(R.string.empty_or_error_in_loading_taxes));
            }
        }
    }

}
