/*
 * Looks up a customer on the server from a typed phone number and optional name, or from a fixed
 * guest entry when the operator skips, using a background "getcustomer" POST through HttpInvoker.
 * Each request carries the current site's organization id, taken from the shared
 * ApplicationHelper. When the server reports success and returns an id, a normal lookup pushes
 * VerifyCustomerFragment onto the back stack with the returned user. A skip instead fills the
 * shared order directly, opens SelectAddressActivity and finishes the host. getCustomerTask keeps
 * the latest task so onDestroy can cancel it and dismiss its progress dialog.
 */
package com.pridarix.enterprise.fragments.startticket;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Organization;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.SelectAddressActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;

public class GetCustomerFragment extends Fragment implements View.OnClickListener, HelperInterface {

    private Button btnGetCustomer, btnSkip;
    private EditText edtCustomerName, edtPhone;
    private TextInputLayout inputCustomerName, inputPhone;
    /**
     * Holds only the most recently started task; each lookup that passes its checks replaces it,
     * so onDestroy cancels just that one.
     */
    private GetCustomerTask getCustomerTask;

    public static Fragment newInstance() {

        return new GetCustomerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_get_customer, container, false);

        btnGetCustomer = view.findViewById(R.id.btn_get_customer);
        btnGetCustomer.setOnClickListener(this);

        btnSkip = view.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);

        edtCustomerName = view.findViewById(R.id.edt_customer_name);
        edtPhone = view.findViewById(R.id.edt_phone);

        inputCustomerName = view.findViewById(R.id.input_customer_name);
        inputPhone = view.findViewById(R.id.input_phone);

        return view;
    }

    @Override
    public void onClick(View view) {

        // Runs before the switch, so every click handled here first calls hideKeyboard on the host
        // activity.
        ApplicationUtil.hideKeyboard(getActivity());

        switch (view.getId()) {

            case R.id.btn_get_customer:
                getCustomer();
                break;

            // Skip path: sends a fixed phone and the localized guest name instead of the typed
            // fields, and passes skip=true so a found customer goes straight to address selection
            // without the verify screen.
            case R.id.btn_skip:

                User user = new User();
                user.setPhone("0011001100");
                user.setName(getResources().getString(R.string.guest));

                Organization organization = new Organization();
                // The organization id comes from the current site in ApplicationHelper;
                // getCustomer builds its request the same way.
                organization.setId(getHelper().getSite(getActivity()).getOrgId());
                user.setOrganization(organization);
                // The network is checked before the task starts; when offline a message is
                // anchored on btnSkip and no request is made.
                boolean isNetPresent = NetworkUtil.checkNetworkConnection(getActivity());

                if (isNetPresent) {
                    getCustomerTask = new GetCustomerTask(user, true);
                    getCustomerTask.execute();
                } else {
                    ApplicationUtil.showMessageNoConnection(btnSkip, getActivity());
                }
                break;

        }

    }

    /**
     * Get Customer Details by entering phone and name
     */
    private void getCustomer() {

        // Clears the earlier error first, so a corrected phone does not keep showing the old
        // message.
        inputPhone.setError(null);
        String phone = edtPhone.getText().toString();
        String name = edtCustomerName.getText().toString();

        // Only the phone is required; a phone of only spaces counts as empty, but the untrimmed
        // text is what gets sent. The name may be an empty string.
        if (phone != null && phone.trim().length() > 0) {
            User user = new User();
            user.setPhone(phone);
            user.setName(name);

            Organization organization = new Organization();
            organization.setId(getHelper().getSite(getActivity()).getOrgId());
            user.setOrganization(organization);
            boolean isNetPresent = NetworkUtil.checkNetworkConnection(getActivity());

            if (isNetPresent) {
                getCustomerTask = new GetCustomerTask(user, false);
                getCustomerTask.execute();
            } else {
                ApplicationUtil.showMessageNoConnection(btnSkip, getActivity());
            }

        } else {
            edtPhone.requestFocus();
            inputPhone.setError(getResources().getString(R.string.enter_valid_phone));
        }
    }

    /**
     * Inner class so it can reach the fragment's getActivity, getHelper and startActivity. The
     * result is true only when the reply is valid JSON whose status is "success".
     */
    class GetCustomerTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;
        private User user;
        /**
         * Chooses the outcome in onPostExecute: true fills the order and opens address selection,
         * false shows the verify screen.
         */
        private boolean skip;

        public GetCustomerTask(User user, boolean skip) {
            this.user = user;
            this.skip = skip;
        }

        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... unused) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("getcustomer");
            common.setMethod("POST");
            // Set right before serializing, so both the lookup and the skip path send source
            // "B2B".
            user.setSource("B2B");
            common.setRequest(gson.toJson(user));
            HttpInvoker httpInvoker = new HttpInvoker();

            try {
                // An IOException is printed and ends in false, the same as a null, non-JSON or
                // non-success reply.
                String result = httpInvoker.loadFromNetwork(common, getActivity());

                if (result != null) {
                    if (ApplicationUtil.isValidJSON(result)) {
                        // Replaces the request user with the server's reply; from here on, id,
                        // name, phone, email and order status are the server's values.
                        user = gson.fromJson(result, User.class);
                        if (user.getStatus() != null && user.getStatus().equals("success")) {
                            return true;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            progress.cancel();
            // Success also needs a non-null id; otherwise the error message is shown on
            // btnGetCustomer.
            if (result && user.getId() != null) {

                if (skip) {
                    // prepareOrder runs first; the setters below then write to whatever order
                    // getHelper().getOrder() returns.
                    OrderHelper.prepareOrder(getActivity());
                    getHelper().getOrder().setUserId(user.getId());
                    getHelper().getOrder().setCustomerName(user.getName());
                    getHelper().getOrder().setCustomerPhone(user.getPhone());
                    getHelper().getOrder().setSource("B2B");
                    // Order status and email are copied only when present, so null values never
                    // overwrite the order's fields.
                    if (user.getOrderStatus() != null) {
                        getHelper().getOrder().setUserOrderStatus(user.getOrderStatus());
                    }
                    if (user.getEmail() != null) {
                        getHelper().getOrder().setCustomerEmail(user.getEmail());
                    }
                    startActivity(new Intent(getActivity(), SelectAddressActivity.class));
                    // Finishing the host means Back from address selection does not return to this
                    // screen.
                    getActivity().finish();
                } else {
                    addVerifyCustomer(user);
                }

            } else {
                ApplicationUtil.showMessage(btnGetCustomer, getResources().getString(R.string.error_in_getting_customer));
            }
        }
    }

    /**
     * Add Verify Customer Page
     *
     * @param user
     */
    private void addVerifyCustomer(User user) {
        // add rather than replace keeps this fragment under the verify screen, and the back stack
        // entry lets Back return to the lookup form.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_start_ticket, VerifyCustomerFragment.newInstance(user), "fragment_verify_customer");
        fragmentTransaction.addToBackStack("fragment_verify_customer");
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so the progress dialog is dismissed
        // here instead.
        if (getCustomerTask != null) {
            getCustomerTask.cancel(true);
            getCustomerTask.progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the shared singleton, so the order filled here is the one later screens read
        // through the same helper.
        return ApplicationHelper.getInstance();
    }
}
