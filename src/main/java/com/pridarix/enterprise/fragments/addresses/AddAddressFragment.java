/*
 * Provides a form that creates or edits an Address. newInstance stores the address as JSON in the
 * arguments, onCreate parses it back, and onCreateView fills the fields from it. For a new
 * address, onCreateView instead shows the current site's address as the location. Save checks both
 * text fields, builds or updates the Address with its type, location, the site's coordinates and
 * org id, and posts it through SaveAddressTask. On "success" in a SelectAddressActivity it reloads
 * the address list and goes back. Users whose role is "Organization Admin" also get a button that
 * lets them pick another site, which becomes the current site and refills the location.
 */
package com.pridarix.enterprise.fragments.addresses;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.SelectOutletAdapter;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Address;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.SelectAddressActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fragment class for add and update address
 */
public class AddAddressFragment extends Fragment implements View.OnClickListener, HelperInterface {

    /**
     * Null until an existing address is passed in or save creates one; updateAddress edits this
     * same object and SaveAddressTask serialises it.
     */
    private Address address;
    private EditText edtAddress1;
    private EditText edtAddress2;
    private RadioButton rdbHome;
    private RadioButton rdbOffice;
    private RadioButton rdbOther;
    private TextView txtCurrentAddress;
    private Button btnSave;
    private Button btnSelectOutlet;
    private TextInputLayout inputAddress1;
    private TextInputLayout inputAddress2;
    public AppCompatDialog dialog;

    /**
     * The address is passed as JSON in the arguments so it survives fragment re-creation; null
     * becomes an empty string, which onCreate reads as a new address.
     */
    public static Fragment newInstance(Address address) {
        AddAddressFragment addressFragment = new AddAddressFragment();
        Bundle args = new Bundle();
        if (address != null) {
            args.putString("address", new Gson().toJson(address));
        } else {
            args.putString("address", "");
        }
        addressFragment.setArguments(args);
        return addressFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String addressJson = getArguments().getString("address");
        // A null or blank string leaves address null, which the rest of the fragment treats as
        // creating a new address.
        if (addressJson != null && addressJson.trim().length() > 0) {
            Gson gson = new Gson();
            address = gson.fromJson(addressJson, Address.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_address, container, false);
        edtAddress1 = (EditText) rootView.findViewById(R.id.edt_address1);
        edtAddress2 = (EditText) rootView.findViewById(R.id.edt_address2);
        inputAddress1 = (TextInputLayout) rootView.findViewById(R.id.input_address1);
        inputAddress2 = (TextInputLayout) rootView.findViewById(R.id.input_address2);
        txtCurrentAddress = (TextView) rootView.findViewById(R.id.txt_current_address);
        rdbHome = (RadioButton) rootView.findViewById(R.id.rdb_home);
        rdbOffice = (RadioButton) rootView.findViewById(R.id.rdb_office);
        rdbOther = (RadioButton) rootView.findViewById(R.id.rdb_other);
        btnSave = (Button) rootView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnSelectOutlet = (Button) rootView.findViewById(R.id.btn_select_outlet);
        btnSelectOutlet.setOnClickListener(this);

        // Null parts leave their fields at the layout defaults, and a type other than "Home",
        // "Office" or "Other" checks no radio button.
        if (address != null) {
            if (address.getAddress() != null) {
                edtAddress1.setText(address.getAddress());
            }
            if (address.getLandmark() != null) {
                edtAddress2.setText(address.getLandmark());
            }
            if (address.getLocation() != null) {
                txtCurrentAddress.setText(address.getLocation());
            }
            if (address.getType() != null) {
                if (address.getType().equals("Home")) {
                    rdbHome.setChecked(true);
                } else if (address.getType().equals("Office")) {
                    rdbOffice.setChecked(true);
                } else if (address.getType().equals("Other")) {
                    rdbOther.setChecked(true);
                }
            }
        } else {
            setAddress();
        }

        // Only the exact role name "Organization Admin" shows the outlet picker; every other role
        // gets it removed from the layout.
        if (getHelper().getUser(getContext()).getRole().getName().equals("Organization Admin")) {
            btnSelectOutlet.setVisibility(View.VISIBLE);
        } else {
            btnSelectOutlet.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void setAddress() {
        // Parts are joined with ", " and null ones are skipped; for example, address "12 Main St",
        // city null, state "MH" and country "India" give "12 Main St, MH, India".
        StringBuffer address = new StringBuffer();
        Site site = getHelper().getSite(getActivity());
        if (site.getAddress() != null) {
            address.append(site.getAddress());
        }
        if (site.getCity() != null) {
            address.append(", " + site.getCity());
        }
        if (site.getState() != null) {
            address.append(", " + site.getState());
        }
        if (site.getCountry() != null) {
            address.append(", " + site.getCountry());
        }
        // If every part is null, the previous text is left in place, so a location shown earlier
        // stays on screen.
        if (address.length() > 0) {
            txtCurrentAddress.setText(address.toString());
        }
    }

    private void updateAddress() {
        // Old errors are cleared first, so only the field that fails this time shows one.
        inputAddress1.setError(null);
        inputAddress2.setError(null);
        String address1 = edtAddress1.getText().toString();
        String address2 = edtAddress2.getText().toString();
        // Stays an empty string when no radio button is checked, and is saved that way.
        String type = "";
        if (rdbHome.isChecked()) {
            type = "Home";
        } else if (rdbOffice.isChecked()) {
            type = "Office";
        } else if (rdbOther.isChecked()) {
            type = "Other";
        }
        // Both lines are required; address1 is checked first, so when both are empty only the
        // first line gets the error and focus.
        if (!TextUtils.isEmpty(address1)) {
            if (!TextUtils.isEmpty(address2)) {
                // A new address takes its user id from the helper's current order; an existing
                // address keeps the user id it already had.
                if (address == null) {
                    address = new Address();
                    address.setUserId(getHelper().getOrder().getUserId());
                }
                address.setAddress(address1);
                address.setLandmark(address2);
                address.setType(type);
                // The location comes from the displayed text, so picking another outlet in
                // showOutlets changes what is saved.
                address.setLocation(txtCurrentAddress.getText().toString());
                // Coordinates are copied only when the site has them, so an edited address keeps
                // its old coordinates otherwise.
                if (getHelper().getSite(getActivity()).getLatitude() != null) {
                    address.setLatitude(getHelper().getSite(getActivity()).getLatitude());
                }
                if (getHelper().getSite(getActivity()).getLongitude() != null) {
                    address.setLongitude(getHelper().getSite(getActivity()).getLongitude());
                }
                address.setOrgId(getHelper().getSite(getActivity()).getOrgId());
                // When offline, the message is anchored to btnSave and no request is made.
                if (NetworkUtil.checkNetworkConnection(getActivity())) {
                    new SaveAddressTask().execute();
                } else {
                    ApplicationUtil.showMessageNoConnection(btnSave, getActivity());
                }
            } else {
                inputAddress2.setError(getResources().getString(R.string.enter_valid_address));
                edtAddress2.requestFocus();
            }
        } else {
            inputAddress1.setError(getResources().getString(R.string.enter_valid_address));
            edtAddress1.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either action, so it does not cover error text or the
        // dialog.
        ApplicationUtil.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.btn_save:
                updateAddress();
                break;
            case R.id.btn_select_outlet:
                showOutlets();
                break;
        }
    }

    private void showOutlets() {
        // A fresh dialog is built on each tap, so the list always reflects the user's current
        // sites.
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.AppDialogThemeAccent);
        dialog.setTitle(R.string.select_restaurant);
        dialog.setContentView(R.layout.dialog_select_outlet);
        TextView txtEmpty = (TextView) dialog.findViewById(R.id.txt_empty);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty and swap then fills it with the user's sites, showing txtEmpty
        // if there are none.
        final SelectOutletAdapter selectOutletAdapter = new SelectOutletAdapter(getActivity(), new ArrayList<Site>(), txtEmpty);
        recyclerView.setAdapter(selectOutletAdapter);
        selectOutletAdapter.swap(getHelper().getUser(getActivity()).getSites());
        Button btnSelect = (Button) dialog.findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Site site = selectOutletAdapter.getSelectedOutlet();
                // A chosen site with an id is required; otherwise a toast appears and the dialog
                // stays open.
                if (site != null && site.getId() != null) {
                    // This changes the current site through the helper and recomputes the shown
                    // location; the address object itself is not touched until save.
                    getHelper().setSite(site, getActivity());
                    setAddress();
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_restaurant), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Background async task to save address
     */
    class SaveAddressTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Shown for the whole background request and cancelled on the main thread when it ends.
         */
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApi("saveaddress");
            common.setMethod("POST");
            // The address is serialised at run time, so it carries every field set in
            // updateAddress just before execute.
            common.setRequest(new Gson().toJson(address));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String resultString = httpInvoker.loadFromNetwork(common, getContext());
                // Only the exact reply "success" counts; a null reply, any other text or an
                // IOException all give false.
                if (resultString != null && resultString.equals("success")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            if (result) {
                // Success is acted on only when the host is a SelectAddressActivity: the list
                // fragment tagged "fragment_address_list" reloads, then onBack leaves this form.
                if (getActivity() instanceof SelectAddressActivity) {
                    AddressListFragment addressListFragment = (AddressListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_address_list");
                    addressListFragment.updateAddressList();
                    ((SelectAddressActivity) getActivity()).onBack();
                }
            } else {
                // On failure the form stays open with its input, so the user can retry.
                ApplicationUtil.showMessage(btnSave, getResources().getString(R.string.error_in_adding_address));
            }
        }
    }
}
