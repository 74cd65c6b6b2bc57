/*
 * Shows a form for one tax record, filled from an optional Tax passed in as JSON, and posts it to
 * the "addtax" API. newInstance stores the Tax as a JSON string argument, onCreate turns it back
 * into the tax field, and onCreateView copies its non-null fields into the edit texts. Pressing
 * save runs addTax, which validates the fields, writes them and the current site's org and site
 * ids into that same tax object, and starts AddTaxTask. On a "success" reply the task refreshes
 * the list fragment tagged "fragment_tax_list" and asks AddTaxActivity to go back; otherwise it
 * shows an error.
 */
package com.pridarix.enterprise.fragments.tax;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Tax;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddTaxActivity;
import com.pridarix.enterprise.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

public class AddTaxFragment extends Fragment implements HelperInterface,View.OnClickListener {
    private EditText edtFinancialYear, edtCountry,edtTaxName, edtState,edtTaxValue;
    private TextInputLayout inputFinancialYear, inputCountry,inputTaxName, inputState,inputTaxValue;
    private Button btnSave;
    /**
     * Record being edited; null means a new tax, and addTax creates it on the first valid save.
     * The same object is reused on later saves, so an edited tax gets its org and site ids
     * overwritten with the current site's.
     */
    private Tax tax;
    /**
     * Latest save task, kept so onDestroy can cancel it and close its progress dialog.
     */
    private AddTaxTask addTaxTask;
    public static Fragment newInstance(Tax tax) {
        AddTaxFragment fragment = new AddTaxFragment();
        Bundle args = new Bundle();
        // A null tax is stored as an empty string rather than left out, and onCreate treats an
        // empty or blank string the same as no tax.
        if(tax!=null){
            args.putString("tax",new Gson().toJson(tax));
        }else{
            args.putString("tax","");
        }
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a blank string leaves tax null, so the form
        // opens empty for a new record.
        String taxRequest = getArguments().getString("tax");
        if(taxRequest !=null && taxRequest.trim().length()>0)
            tax = new Gson().fromJson(taxRequest,Tax.class);

    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_tax, container, false);
        edtFinancialYear = rootView.findViewById(R.id.edt_financial_year);
        edtCountry = rootView.findViewById(R.id.edt_country);
        edtTaxName = rootView.findViewById(R.id.edt_tax_name);
        edtState = rootView.findViewById(R.id.edt_state);
        edtTaxValue = rootView.findViewById(R.id.edt_tax_value);
        inputFinancialYear = rootView.findViewById(R.id.input_financial_year);
        inputCountry = rootView.findViewById(R.id.input_country);
        inputTaxName = rootView.findViewById(R.id.input_tax_name);
        inputState = rootView.findViewById(R.id.input_state);
        inputTaxValue = rootView.findViewById(R.id.input_tax_value);
        btnSave = rootView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        if(tax!=null){
            if(tax.getFinancialYear()!=null)
                edtFinancialYear.setText(tax.getFinancialYear());
            if(tax.getCountry()!=null)
                edtCountry.setText(tax.getCountry());
            if(tax.getName()!=null)
                edtTaxName.setText(tax.getName());
            if(tax.getState()!=null)
                edtState.setText(tax.getState());
            // getValue can be null, so it is checked before String.valueOf, which would otherwise
            // put the text "null" into the field.
            if(tax.getValue()!=null)
                edtTaxValue.setText(String.valueOf(tax.getValue()));
        }
        return rootView;

    }
    @Override
    public void onDestroy() {
        // Cancelling stops the background request if it is running; the dialog is dismissed here
        // because onPostExecute, which would normally close it, is not called for a cancelled
        // AsyncTask.
        if (addTaxTask != null) {
            addTaxTask.cancel(true);
            addTaxTask.progress.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        if(v.getId() == R.id.btn_save){
            ApplicationUtil.hideKeyboard(getActivity());
            addTax();
        }
    }
    /**
     * Validates the fields in the order name, value, year, state, country. Only the first empty
     * one (or a value that is not a number) gets an error and focus, and all earlier errors are
     * cleared first so stale messages do not linger.
     */
    private void addTax(){
        inputTaxValue.setError(null);
        inputFinancialYear.setError(null);
        inputState.setError(null);
        inputCountry.setError(null);
        inputTaxName.setError(null);
        String taxName = edtTaxName.getText().toString();
        String taxValue = edtTaxValue.getText().toString();
        String financialYear = edtFinancialYear.getText().toString();
        String state = edtState.getText().toString();
        String country = edtCountry.getText().toString();
        if(!TextUtils.isEmpty(taxName)) {
            if (ApplicationUtil.isNumber(taxValue)) {
                if (!TextUtils.isEmpty(financialYear)) {
                    if (!TextUtils.isEmpty(state)) {
                        if (!TextUtils.isEmpty(country)) {
                            if (tax == null)
                                tax = new Tax();
                            // Both ids come from the site that is current at save time, not from
                            // the loaded tax, and the site is fetched from the helper once per id.
                            tax.setOrgId(getHelper().getSite(getContext()).getOrgId());
                            tax.setSiteId(getHelper().getSite(getContext()).getId());
                            tax.setFinancialYear(financialYear);
                            tax.setCountry(country);
                            tax.setState(state);
                            tax.setName(taxName);
                            // The value was checked above to parse, so "12%" or "." gets the same
                            // error as an empty value instead of reaching here.
                            tax.setValue(Double.valueOf(taxValue));
                            // With no connection the tax object has already been updated but
                            // nothing is sent, so pressing save again retries with the same data.
                            if(NetworkUtil.checkNetworkConnection(getContext())) {
                                // Each valid save with a connection starts a new task and replaces
                                // this reference, so onDestroy only reaches the most recent one.
                                addTaxTask = new AddTaxTask();
                                addTaxTask.execute();
                            }else{
                                ApplicationUtil.showMessageNoConnection(btnSave,getActivity());
                            }
                        } else {
                            inputCountry.setError(getActivity().getResources().getString(R.string.enter_country));
                            edtCountry.requestFocus();
                        }
                    } else {
                        inputState.setError(getActivity().getResources().getString(R.string.enter_state));
                        edtState.requestFocus();
                    }
                } else {
                    inputFinancialYear.setError(getActivity().getResources().getString(R.string.enter_financial_year));
                    edtFinancialYear.requestFocus();
                }
            } else {
                inputTaxValue.setError(getActivity().getResources().getString(R.string.enter_tax_value));
                edtTaxValue.requestFocus();
            }
        } else {
            inputTaxName.setError(getActivity().getResources().getString(R.string.enter_tax_name));
            edtTaxName.requestFocus();
        }
    }
    /**
     * Posts the tax field as JSON and reports true only when the reply is exactly "success"; any
     * other reply, a null reply or an exception counts as failure.
     */
    private class AddTaxTask extends AsyncTask<Void,Void,Boolean> {
        private Dialog progress;
        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the request, and closed either in onPostExecute or,
            // if the task is cancelled, in the fragment's onDestroy.
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApi("addtax");
            common.setMethod("POST");
            // Serialised on the background thread when the task runs, so it sends the field as
            // addTax left it just before execute.
            common.setRequest(new Gson().toJson(tax));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, getContext());
                if (response != null) {
                    // The comparison is exact and case-sensitive, so a reply such as " success" or
                    // a JSON body counts as failure.
                    if(response.equals("success"))
                        return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            if(result){
                Toast.makeText(getActivity(),
                       getActivity().getResources().getString(R.string.tax_successfully_added),Toast.LENGTH_SHORT).show();
                // Only when hosted by AddTaxActivity is the list refreshed and the screen closed;
                // in any other host the form stays open after the toast.
                if(getActivity() instanceof AddTaxActivity){
                    // The list fragment is looked up by tag in the same activity so it reloads
                    // from the server before this form is closed.
                    TaxListFragment taxListFragment =(TaxListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_tax_list");
                    taxListFragment.updateTaxList();
                    ((AddTaxActivity) getActivity()).onBack();
                }
            }else{
                ApplicationUtil.showMessage(btnSave,getActivity().getResources().getString(R.string.error_in_adding_tax));
            }
        }

    }
}
