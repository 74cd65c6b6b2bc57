/*
 * Shows the orders of the current site that are in one order state, chosen by the tab position
 * passed to newInstance, in a swipe-to-refresh list. onCreateView attaches an empty OrderAdapter
 * and starts a load. getOrderList lets only one GetOrderTask run at a time, tracked in
 * getOrderTask. The task posts the site's ids together with the order state for the position and
 * parses the reply as a list of orders. onPostExecute then swaps that list, or an empty one on any
 * failure, into the adapter.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridarix.common.constants.ParamConstants;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Order;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.OrderAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OrdersFragment extends Fragment implements HelperInterface , SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    /**
     * Tab position read from the arguments; values 1 to 8 pick the order state requested. It is
     * also passed to OrderAdapter.
     */
    private int position;
    private OrderAdapter orderAdapter;
    /**
     * Non-null while a load runs. onPostExecute resets it, and any refresh that arrives in the
     * meantime is dropped rather than starting a second request.
     */
    private GetOrderTask getOrderTask = null;
    private TextView txtEmpty;
    private SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance(int position){
        OrdersFragment ordersFragment = new OrdersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position" , position);
        ordersFragment.setArguments(bundle);
        return ordersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be built through newInstance; without arguments, getArguments
        // returns null and this line throws.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_orders , container , false);
         recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        //Initializing refresh layout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_dark,
                R.color.color_primary, R.color.color_primary_dark);
        orderAdapter = new OrderAdapter(getActivity() , new ArrayList<Order>() , position , txtEmpty);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Attached at once with an empty list, so the screen shows the adapter's empty state until
        // the first reply arrives.
        recyclerView.setAdapter(orderAdapter);
        updateOrderList();
        return  view;
    }

    @Override
    public void onRefresh() {
        getOrderList();
    }

    public void updateOrderList(){

        // Posted so the spinner is switched on and the load begins after onCreateView has returned
        // the view.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getOrderList();
            }
        });
    }

    private void getOrderList(){
        // Ignored while a task is running. Without a connection, only the spinner is stopped and a
        // debug line is logged; the list keeps whatever it showed before.
        if(getOrderTask == null){
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                getOrderTask = new GetOrderTask();
                getOrderTask.execute();
            } else {
                refreshLayout.setRefreshing(false);
                Log.d("jordan", "no data connection");
            }
        }
    }

    @Override
    public ApplicationHelper getHelper(){
        return ApplicationHelper.getInstance();
    }

    class GetOrderTask extends AsyncTask<Void,Void,Boolean>{
        private List<Order> orders;
        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("getorderbystate");
            common.setMethod("POST");

            Order order = new Order();
            order.setSiteId(getHelper().getSite(getActivity()).getId());
            order.setOrgId(getHelper().getSite(getActivity()).getOrgId());

            // Maps the tab position to the state sent to the server; for example, position 3 asks
            // for ORDER_STATE_PACKED. A position outside 1 to 8 leaves the state unset on the
            // request.
            if(position == 1)
                order.setOrderState(ParamConstants.ORDER_STATE_PLACED);
            else if(position == 2)
                order.setOrderState(ParamConstants.ORDER_STATE_ACCEPTED);
            else if(position == 3)
                order.setOrderState(ParamConstants.ORDER_STATE_PACKED);
            else if(position == 4)
                order.setOrderState(ParamConstants.ORDER_STATE_DISPATCHED);
            else if(position == 5)
                order.setOrderState(ParamConstants.ORDER_STATE_DELIVERED);
            else if(position == 6)
                order.setOrderState(ParamConstants.ORDER_STATE_SUCCESS);
            else if(position == 7)
                order.setOrderState(ParamConstants.ORDER_STATE_CANCELED);
            else if(position == 8)
                order.setOrderState(ParamConstants.ORDER_STATE_RETURNED);

            common.setRequest(gson.toJson(order));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                // A body that is not valid JSON for a list throws from Gson and, like an
                // IOException, is taken as a failed load.
                String response = httpInvoker.loadFromNetwork(common , getContext());
                // A null body counts as failure. A parsed result can still be null, which
                // onPostExecute checks separately.
                if(response != null){
                    orders = gson.fromJson(response, new TypeToken<List<Order>>(){}.getType());
                    return true;
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            refreshLayout.setRefreshing(false);
            getOrderTask = null;
            // Success with a null list is handled like a failure: the adapter gets an empty list,
            // so orders from an earlier load are cleared.
            if(success && orders != null){
                orderAdapter.swap(orders);
            }else{
                orderAdapter.swap(new ArrayList<Order>());
                Log.d("jordan", "Error in loading order");
            }
        }
    }


}
