/*
 * Shows a dashboard of order counts and total order value for the current site, loaded from the
 * server and reloaded by a pull gesture. updateAppSummary, run from onCreateView, and onRefresh
 * both go through getAppSummary, which allows one GetAppSummaryTask at a time via
 * getAppSummaryTask. The task stores the parsed reply in the applicationSummary field.
 * onPostExecute then calls updateAppSummaryView to copy it into the TextViews. onCancelled clears
 * the guard and spinner for a task that onDestroy cancelled.
 */
package com.pridarix.enterprise.fragments.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.ApplicationSummary;
import com.pridarix.common.models.Common;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

public class OrdersHomeFragment extends Fragment implements HelperInterface, SwipeRefreshLayout.OnRefreshListener{

    private TextView txtLastUpdate , txtNewOrders , txtPendingOrders , txtTotalOrderValue , txtSuccessOrder,txtCanceledOrder;
    /**
     * Latest summary from the server, written by the task on the background thread and read by
     * updateAppSummaryView on the main thread after onPostExecute. It is null until a load
     * succeeds, and it is also null if the reply parses to null.
     */
    private ApplicationSummary applicationSummary;
    /**
     * Non-null while a load runs. getAppSummary starts no new task until onPostExecute or
     * onCancelled resets it.
     */
    private GetAppSummaryTask getAppSummaryTask = null;
    private SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance(){
        return new OrdersHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_orders_home , container , false);
        txtLastUpdate = (TextView) view.findViewById(R.id.txt_last_update);
        txtNewOrders = (TextView) view.findViewById(R.id.txt_new_orders);
        txtPendingOrders = (TextView) view.findViewById(R.id.txt_pending_orders);
        txtTotalOrderValue = (TextView) view.findViewById(R.id.txt_total_order_value);
        txtSuccessOrder = (TextView) view.findViewById(R.id.txt_success_order);
        txtCanceledOrder = (TextView) view.findViewById(R.id.txt_canceled_order);
        //Intializing refresh layout and setting color theme
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_dark,
                R.color.color_primary, R.color.color_primary_dark);
        // Starts the first load through a posted runnable, so the spinner is set after this method
        // has returned the view.
        updateAppSummary();
        return view;
    }

    public void updateAppSummaryView(){
        // Each count falls back to "0" when its field is null. A null summary sets all five values
        // to "0".
        if(applicationSummary != null){
            if(applicationSummary.getNewOrders() != null) {
                txtNewOrders.setText(String.valueOf(applicationSummary.getNewOrders()));
            }else
                txtNewOrders.setText("0");
            if(applicationSummary.getPendingOrders() !=null)
            {
                txtPendingOrders.setText(String.valueOf(applicationSummary.getPendingOrders()));
            }
            else
                txtPendingOrders.setText("0");
            if(applicationSummary.getSuccessOrders() !=null)
            {
                txtSuccessOrder.setText(String.valueOf(applicationSummary.getSuccessOrders()));
            }
            else
                txtSuccessOrder.setText("0");
            if(applicationSummary.getCancelOrders() !=null)
            {
                txtCanceledOrder.setText(String.valueOf(applicationSummary.getCancelOrders()));
            }
            else
                txtCanceledOrder.setText("0");
            // The value passes through ApplicationUtil.toAmount and is then formatted with the
            // default locale's grouping and up to three fraction digits. When the site has a
            // currency string, it is put in front with a space; for example, a result of 1234.5
            // becomes the currency, a space and 1,234.5 in an English locale.
            if(applicationSummary.getTotalOrderValue() != null) {
                String value = NumberFormat.getNumberInstance().format(ApplicationUtil.toAmount(applicationSummary.getTotalOrderValue()));
                if(getHelper().getSite(getActivity()).getCurrency() != null)
                    txtTotalOrderValue.setText(getHelper().getSite(getActivity()).getCurrency() + " " + value);
                else
                    txtTotalOrderValue.setText(value);
            }else
                txtTotalOrderValue.setText("0");
        }else{
            txtNewOrders.setText("0");
            txtPendingOrders.setText("0");
            txtTotalOrderValue.setText("0");
            txtSuccessOrder.setText("0");
            txtCanceledOrder.setText("0");
        }
        // Set on every call. Within this class the method runs only after a successful load, so
        // the time shown is when data last arrived, in the default locale's time format.
        txtLastUpdate.setText(getResources().getString(R.string.last_updated_on) + " " +
                DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis())));
    }

    @Override
    public void onRefresh() {
        // The gesture already shows the spinner, so the load starts directly.
        getAppSummary();
    }

    private void updateAppSummary(){
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getAppSummary();
            }
        });
    }

    /**
     * Drops the call while a task runs. With no connection, the spinner stops and the
     * no-connection message is shown, anchored on txtNewOrders; the displayed values stay as they
     * were.
     */
    private void  getAppSummary(){
        if(getAppSummaryTask == null){
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                getAppSummaryTask = new GetAppSummaryTask();
                getAppSummaryTask.execute();
            } else {
                refreshLayout.setRefreshing(false);
                ApplicationUtil.showMessageNoConnection(txtNewOrders, getActivity());
            }
        }
    }

    @Override
    public ApplicationHelper getHelper(){
        return ApplicationHelper.getInstance();
    }

    private class GetAppSummaryTask extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            Gson gson = new Gson();
            common.setApi("getapplicationsummery");
            common.setMethod("POST");
            // This local request object shadows the field of the same name and only carries the
            // org and site ids to the server.
            ApplicationSummary applicationSummary = new ApplicationSummary();
            applicationSummary.setOrgId(getHelper().getSite(getActivity()).getOrgId());
            applicationSummary.setSiteId(getHelper().getSite(getActivity()).getId());
            common.setRequest(gson.toJson(applicationSummary));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, getActivity());
                if(response != null){
                    // The reply is written to the outer field, qualified with
                    // OrdersHomeFragment.this because the local variable above hides it.
                    OrdersHomeFragment.this.applicationSummary = gson.fromJson(response , ApplicationSummary.class);
                    return  true;
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            // Reached for a null body and after a caught IOException or JsonParseException.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            refreshLayout.setRefreshing(false);
            getAppSummaryTask = null;
            // On failure the dashboard keeps its previous values and last-update time; the error
            // is only logged.
            if(success)
                updateAppSummaryView();
            else{
                Log.d("jordan", "error in getting application summary");
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute for a cancelled task, so the guard must be cleared
            // here for a later load to start.
            refreshLayout.setRefreshing(false);
            getAppSummaryTask = null;
        }
    }

    /**
     * A load still running is cancelled, so its result goes to onCancelled instead of updating
     * the detached fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getAppSummaryTask != null) {
            getAppSummaryTask.cancel(true);
        }
    }
}
