/*
 * Lists the user's saved addresses from the server and lets them pick how the current order is
 * fulfilled: home delivery to a chosen address, pickup, or dine-in. onCreateView wires the views,
 * shows the current site's address and starts a fetch. GetAddressTask sends the order's user id,
 * parses a JSON array of addresses and hands it to the adapter. The deliver button runs
 * selectDeliveryOption, which writes delivery mode, site id and address into the order held by the
 * ApplicationHelper singleton, then opens the menu and finishes this activity. Users with the
 * "Organization Admin" role choose, or are matched to, a site first.
 */
package com.pridarix.enterprise.fragments.addresses;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridarix.common.adapters.SelectOutletAdapter;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Address;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.MenuListActivity;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.adapters.SelectAddressAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends Fragment implements HelperInterface, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Passed to the adapter for its empty state and also used as the anchor for load-error
     * messages.
     */
    public TextView txtEmpty;
    public TextView txtSiteAddress;
    private CheckBox chkPickUp;
    private CheckBox chkDineIn;
    private RecyclerView recyclerView;
    private SelectAddressAdapter selectAddressAdapter;
    private Button btnDeliverHere;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Non-null only while a fetch is running. getAddressList checks it so a pull-to-refresh during
     * a running fetch starts no second task, and onPostExecute clears it.
     */
    private GetAddressTask getAddressTask = null;

    public static Fragment newInstance(){
        return new AddressListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_address_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        txtEmpty = view.findViewById(R.id.txt_empty);
        txtSiteAddress = view.findViewById(R.id.txt_site_address);

        chkPickUp = view.findViewById(R.id.chk_pickup);
        chkDineIn = view.findViewById(R.id.chk_dine_in);
        btnDeliverHere = view.findViewById(R.id.btn_deliver_here);
        btnDeliverHere.setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeResources(R.color.color_primary,
                R.color.color_primary_dark, R.color.color_primary, R.color.color_primary_dark);

        // The adapter starts with an empty list and gets both checkboxes and the empty-state view.
        // It is attached to the RecyclerView only when the first fetch finishes, in onPostExecute.
        selectAddressAdapter = new SelectAddressAdapter(getActivity(),new ArrayList<>(), txtEmpty, chkPickUp, chkDineIn);

        // Must run after txtSiteAddress is found above, since setAddress writes into it.
        setAddress();

        // Pickup, dine-in and an address selection exclude each other: checking pickup drops any
        // selected address and unchecks dine-in. The dine-in handler below mirrors this.
        chkPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddressAdapter.deselectAddress();
                chkDineIn.setChecked(false);
            }
        });

        chkDineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddressAdapter.deselectAddress();
                chkPickUp.setChecked(false);
            }
        });
        // Called last, after refreshLayout is assigned, because updateAddressList posts to it.
        updateAddressList();
        return view;
    }

    /**
     * Joins the current site's non-null address, city, state and country with ", ", adding a
     * separator only once text exists. For example, address null, city "Pune", state null, country
     * "India" gives "Pune, India". If every part is null, the view keeps the text it already had.
     */
    private void setAddress(){
        StringBuffer address = new StringBuffer();

        Site site = getHelper().getSite(getActivity());

        if(site.getAddress() != null){
            address.append(site.getAddress());
        }
        if(site.getCity() != null){
            address.append(address.length() > 0 ? ", " : "").append(site.getCity());
        }
        if(site.getState() != null){
            address.append(address.length() > 0 ? ", " : "").append(site.getState());
        }
        if(site.getCountry() != null){
            address.append(address.length() > 0 ? ", " : "").append(site.getCountry());
        }
        if(address.length() > 0) {
            txtSiteAddress.setText(address.toString());
        }
    }

    @Override
    public void onRefresh() {
        getAddressList();
    }

    /**
     * Runs through the layout's message queue so the spinner is turned on once the view is
     * attached, then starts the same fetch a swipe does.
     */
    public void updateAddressList(){
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshLayout.setRefreshing(true);
                                   getAddressList();
                               }
                           }
        );
    }

    /**
     * Without a connection nothing is fetched. The spinner is stopped so it does not spin forever,
     * and the message is anchored on the button.
     */
    private void getAddressList(){
        if(getAddressTask == null) {
            if(NetworkUtil.checkNetworkConnection(getActivity())) {
                getAddressTask = new GetAddressTask();
                getAddressTask.execute();
            }else{
                refreshLayout.setRefreshing(false);
                ApplicationUtil.showMessageNoConnection(btnDeliverHere, getActivity());
            }
        }
    }

    /**
     * Inner, non-static class, so its callbacks read and write the fragment's views and its
     * getAddressTask field.
     */
    class GetAddressTask extends AsyncTask<Void,Void,Boolean>{

        /**
         * Set only when the response parses. On failure it stays null and onPostExecute swaps in
         * an empty list instead.
         */
        private List<Address> addresses;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();

            // The request body is a User serialized with only its id set, taken from the shared
            // order.
            User user = new User();
            user.setId(getHelper().getOrder().getUserId());

            Common common = new Common();
            common.setApi("getaddress");
            common.setMethod("POST");
            common.setRequest(gson.toJson(user));

            HttpInvoker httpInvoker = new HttpInvoker();

            try {
                String response = httpInvoker.loadFromNetwork(common,getContext());

                // A null response or one that is not a JSON array returns false, as an IOException
                // does.
                if(response != null && ApplicationUtil.isValidJSONArray(response)) {
                    addresses = gson.fromJson(response, new TypeToken<List<Address>>() {
                    }.getType());
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success){
            // The spinner and the guard field are cleared before the result is used, so a later
            // refresh can start a new task.
            refreshLayout.setRefreshing(false);
            getAddressTask = null;
            if(success){
                recyclerView.setAdapter(selectAddressAdapter);
                selectAddressAdapter.swap(addresses);
            }else{
                // On failure the adapter is still attached but emptied, so stale addresses from an
                // earlier load disappear before the message shows.
                recyclerView.setAdapter(selectAddressAdapter);
                selectAddressAdapter.swap(new ArrayList<Address>());
                ApplicationUtil.showMessage(txtEmpty, getResources().getString(R.string.empty_or_error_in_loading_address));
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
        if(getAddressTask != null) {
            getAddressTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        // In the shown code, only the deliver button is registered with this listener.
        switch (v.getId()){
            case R.id.btn_deliver_here:
                selectDeliveryOption();
                break;
        }
    }

    private void selectDeliveryOption(){
        // Checks run in a fixed order: pickup first, then dine-in, then the selected address, else
        // a prompt. A checked box therefore wins over any address the adapter still reports as
        // selected.
        Address address = selectAddressAdapter.getSelectedAddress();
        if(chkPickUp.isChecked()){
            // The role name must equal "Organization Admin" exactly. Admins pick a site in a
            // dialog, while others take pickup at the current site.
            if(getHelper().getUser(getContext()).getRole().getName().equals("Organization Admin")){
                showOutlets();
            }else {
                setDeliveryPickUp();
            }
        }else if(chkDineIn.isChecked()){
            setDeliveryDineIn();
        }else if(address != null){
            // Addresses with both coordinates are checked for serviceability. An address missing
            // either coordinate goes straight to home delivery with no check.
            if(address.getLatitude() != null && address.getLongitude() != null) {
                if(getHelper().getUser(getContext()).getRole().getName().equals("Organization Admin")){
                    // Admins are not tied to one site: a site among the user's sites that serves
                    // the address becomes the current site. The header is refreshed before the
                    // order takes that site's id.
                    Site serviceableSite = ActivityHelper.getServiceableRestaurant(address,getHelper().getUser(getContext()).getSites());
                    if(serviceableSite != null){
                        getHelper().setSite(serviceableSite,getActivity());
                        setAddress();
                        setDeliveryHome(address);
                    }else{
                        ApplicationUtil.showMessage(btnDeliverHere,getResources().getString(R.string.address_is_not_associated_with_any_restaurant));
                    }
                }else {
                    // Non-admin users can only order from the current site, so the address must be
                    // serviceable by it.
                    if (ActivityHelper.isAddressServiceable(address, getHelper().getSite(getActivity()))) {
                        setDeliveryHome(address);
                    } else {
                        ApplicationUtil.showMessage(btnDeliverHere, getResources().getString(R.string.selected_address_is_not_serviceable));
                    }
                }
            }else{
                setDeliveryHome(address);
            }
        }else{
            ApplicationUtil.showMessage(btnDeliverHere,getResources().getString(R.string.select_delivery_option));
        }
    }

    /**
     * Lists the user's sites in a dialog. Select requires an outlet with a non-null id, stores it
     * as the current site, updates the header and continues with pickup. Cancel only dismisses,
     * leaving the order unchanged.
     */
    private void showOutlets(){

        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.AppDialogThemeAccent);
        dialog.setTitle(R.string.select_restaurant);
        dialog.setContentView(R.layout.dialog_select_outlet);

        final TextView txtEmpty = dialog.findViewById(R.id.txt_empty);

        final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        SelectOutletAdapter adapter = new SelectOutletAdapter(getActivity(), new ArrayList<Site>(), txtEmpty);
        recyclerView.setAdapter(adapter);
        adapter.swap(getHelper().getUser(getActivity()).getSites());

        Button btnPositive = dialog.findViewById(R.id.btn_select);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Site site = adapter.getSelectedOutlet();
                if(site != null && site.getId() != null) {
                    getHelper().setSite(site,getActivity());
                    setAddress();
                    dialog.dismiss();
                    setDeliveryPickUp();
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.select_restaurant),Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnNegative = dialog.findViewById(R.id.btn_cancel);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Address id and text are cleared so an earlier home-delivery choice does not stay on the
     * order. Finishing the activity after starting the menu means back does not return here.
     */
    private void setDeliveryPickUp(){
        getHelper().getOrder().setDeliveryMode("Customer Takeaway");
        getHelper().getOrder().setSiteId(getHelper().getSite(getActivity()).getId());
        getHelper().getOrder().setAddressId(null);
        getHelper().getOrder().setAddress(null);
        startActivity(new Intent(getActivity(), MenuListActivity.class));
        getActivity().finish();
    }

    /**
     * Same order updates as pickup, differing only in the delivery mode string.
     */
    private void setDeliveryDineIn(){
        getHelper().getOrder().setDeliveryMode("Dine In");
        getHelper().getOrder().setSiteId(getHelper().getSite(getActivity()).getId());
        getHelper().getOrder().setAddressId(null);
        getHelper().getOrder().setAddress(null);
        startActivity(new Intent(getActivity(), MenuListActivity.class));
        getActivity().finish();
    }

    /**
     * Builds the delivery label as an optional type prefix, then the address, landmark and
     * location. Types other than Home, Office or Other get no prefix. For example, type "Office",
     * address "12 Main St", landmark null and location "Downtown" give "OFFICE - 12 Main St,
     * Downtown".
     */
    private void setDeliveryHome(Address address){
        getHelper().getOrder().setDeliveryMode("Home Delivery");
        getHelper().getOrder().setAddressId(address.getId());
        // Uses the current site, which for admins was just switched in selectDeliveryOption.
        getHelper().getOrder().setSiteId(getHelper().getSite(getActivity()).getId());

        StringBuffer buffer = new StringBuffer();
        if(address.getType() != null){
            if (address.getType().equals("Home")) {
                buffer.append("HOME - ");
            } else if (address.getType().equals("Office")) {
                buffer.append("OFFICE - ");
            } else if (address.getType().equals("Other")) {
                buffer.append("OTHER - ");
            }
        }
        buffer.append(address.getAddress());
        if(address.getLandmark() != null) {
            buffer.append(", " + address.getLandmark());
        }
        if(address.getLocation() != null) {
            buffer.append(", " + address.getLocation());
        }

        getHelper().getOrder().setAddress(buffer.toString());
        startActivity(new Intent(getActivity(), MenuListActivity.class));
        getActivity().finish();
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the process-wide singleton, so the order and site changed here are the same
        // objects other screens read.
        return ApplicationHelper.getInstance();
    }
}
