/*
 * Shows a list of taxes as cards, each giving the name with its percentage, the financial year and
 * the state and country, with edit and delete icons. Edit opens an AddTaxFragment for that tax on
 * top of the list in the AddTaxActivity back stack. Delete asks for confirmation, checks
 * connectivity, then runs DeleteTaxTask, which sends a "deletetax" DELETE request stamped with the
 * current site's org and site ids. On a "success" reply the task asks the TaxListFragment tagged
 * "fragment_tax_list" to reload its taxes. txtEmpty is both the empty-state label and the view
 * that error messages attach to.
 */
package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Tax;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddTaxActivity;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.fragments.tax.AddTaxFragment;
import com.pridarix.enterprise.fragments.tax.TaxListFragment;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

/**
 * Custom Recycler view adapter class for displaying tax list
 */
public class TaxListAdapter extends RecyclerView.Adapter<TaxListAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * The list given to the constructor is kept, and swap clears and refills that same object, so
     * the caller's list always mirrors the rows shown.
     */
    private List<Tax> taxes;
    private Activity activity;
    /**
     * Empty-state label, also used as the anchor view for no-connection and delete-failure
     * messages.
     */
    private TextView txtEmpty;

    public TaxListAdapter(List<Tax> taxes, Activity activity, TextView txtEmpty) {
        this.taxes = taxes;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Replaces the whole list with list; null or empty leaves it empty and shows txtEmpty,
     * otherwise txtEmpty is hidden but keeps its layout space.
     */
    public void swap(List<Tax> list) {
        taxes.clear();
        if (list != null && list.size() > 0) {
            taxes.addAll(list);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        // A full refresh is used because swap may replace every row, or remove all of them.
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_tax_list_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Tax tax = taxes.get(position);
        // A field whose values are missing is emptied, so a recycled row keeps no text of an
        // earlier tax.
        if (tax.getName() != null && tax.getValue() != null) {
            // For example, name "GST" and value 18 give "GST(18%)", with no space before the
            // parenthesis.
            holder.txtTaxName.setText(tax.getName() + "(" + tax.getValue() + "%)");
        } else {
            holder.txtTaxName.setText("");
        }
        if (tax.getFinancialYear() != null) {
            holder.txtFinancialYear.setText(activity.getResources().getString(R.string.year) + " " + tax.getFinancialYear());
        } else {
            holder.txtFinancialYear.setText("");
        }
        // State and country are both required; if either is missing, the whole line is emptied
        // rather than half shown.
        if (tax.getState() != null && tax.getCountry() != null) {
            holder.txtLocation.setText(tax.getState() + ", " + tax.getCountry());
        } else {
            holder.txtLocation.setText("");
        }
        // Listeners are set on every bind and capture this position's tax, so a recycled holder's
        // icons act on the tax it now shows.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTax(tax);
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTax(tax);
            }
        });
    }

    /**
     * Precondition: the host activity must be an AddTaxActivity, because this cast is made without
     * a check.
     */
    private void addTax(Tax tax) {
        FragmentTransaction fragmentTransaction = ((AddTaxActivity) activity)
                .getSupportFragmentManager()
                .beginTransaction();
        // add rather than replace keeps the list under the form, and the back stack entry lets
        // Back pop the form and reveal the list again.
        fragmentTransaction.add(R.id.frame_tax, AddTaxFragment.newInstance(tax), "fragment_add_tax");
        fragmentTransaction.addToBackStack("fragment_add_tax");
        fragmentTransaction.commit();
    }

    /**
     * Nothing is sent until the user taps yes; the no button only dismisses the dialog.
     */
    private void deleteTax(final Tax tax) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.delete_tax))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(activity.getResources().getString(R.string.do_you_want_to_delete_tax))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Connectivity is checked at tap time; when offline, only a message is
                        // shown and the task is never started.
                        if (NetworkUtil.checkNetworkConnection(activity)) {
                            new DeleteTaxTask(tax).execute();
                        } else {
                            ApplicationUtil.showMessageNoConnection(txtEmpty, activity);
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), null).show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return taxes != null ? taxes.size() : 0;
    }

    /**
     * Looks up each row's views once per inflated row, so binding only sets text and listeners.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtFinancialYear;
        public TextView txtLocation;
        public TextView txtTaxName;
        public ImageView imgEdit;
        public ImageView imgDelete;
        public CardView cardView;

        public CustomViewHolder(View row) {
            super(row);
            txtFinancialYear = (TextView) row.findViewById(R.id.txt_financial_year);
            txtLocation = (TextView) row.findViewById(R.id.txt_location);
            txtTaxName = (TextView) row.findViewById(R.id.txt_tax_name);
            imgEdit = (ImageView) row.findViewById(R.id.img_edit);
            imgDelete = (ImageView) row.findViewById(R.id.img_delete);
            cardView = (CardView) row.findViewById(R.id.card_view);
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Async task class for deleting tax
     */
    private class DeleteTaxTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created and shown in onPreExecute, then cancelled in onPostExecute, both on the main
         * thread.
         */
        private Dialog progress;
        private Tax tax;

        public DeleteTaxTask(Tax tax) {
            this.tax = tax;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("deletetax");
            common.setMethod("DELETE");
            // The row's own Tax object is changed here: the current site's org and site ids are
            // written into it before it is serialised, and it keeps them afterwards.
            tax.setOrgId(getHelper().getSite(activity).getOrgId());
            tax.setSiteId(getHelper().getSite(activity).getId());
            common.setRequest(gson.toJson(tax));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String resultString = httpInvoker.loadFromNetwork(common, activity);
                // Only the exact reply "success" counts; a null reply, any other text or an
                // IOException all return false.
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
                Toast.makeText(activity, activity.getResources().getString(R.string.tax_successfully_deleted), Toast.LENGTH_SHORT).show();
                // The list refreshes only when the host is an AddTaxActivity; otherwise the toast
                // is the only visible result.
                if (activity instanceof AddTaxActivity) {
                    TaxListFragment taxListFragment = (TaxListFragment) ((AddTaxActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment_tax_list");
                    taxListFragment.updateTaxList();
                }
            } else {
                // On failure the error is attached to txtEmpty and the list is left unchanged.
                ApplicationUtil.showMessage(txtEmpty, activity.getResources().getString(R.string.error_in_deleting_tax));
            }

        }

    }
}
