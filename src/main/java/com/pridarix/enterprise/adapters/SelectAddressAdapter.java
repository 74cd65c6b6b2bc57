/*
 * Lists saved addresses for an address-picking screen, each with a single-choice checkbox and edit
 * and delete icons. Each bind writes the address text, its selected state and a Home, Office or
 * Other icon and label into the row, then wires the icons and the checkbox. Selection lives in the
 * Address models' selected flags. Choosing one address flags it, clears the rest and unchecks the
 * pick-up and dine-in boxes handed in by the screen. The screen reads the choice back with
 * getSelectedAddress or clears it with deselectAddress. Deleting asks for confirmation, sends the
 * address as JSON in a DELETE request through DeleteAddressTask, and reloads the list fragment on
 * success.
 */
package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.models.Address;
import com.pridarix.common.models.Common;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.SelectAddressActivity;
import com.pridarix.enterprise.fragments.addresses.AddAddressFragment;
import com.pridarix.enterprise.fragments.addresses.AddressListFragment;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

public class SelectAddressAdapter extends RecyclerView.Adapter<SelectAddressAdapter.CustomViewHolder> {
    private List<Address> addresses;
    private Activity activity;
    private TextView txtEmpty;
    /**
     * Screen-level checkboxes owned by the caller; picking an address turns both of them off.
     */
    private CheckBox chkPickUp, chkDineIn;
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAddress1, txtAddress2, txtAddressSource ,txtCurrentAddress;
        public ImageView imgDelete, imgEdit, imgAddressSource;
        public CheckBox chkSelect;
        public CustomViewHolder(View view) {
            super(view);
            txtAddress1 = (TextView) view.findViewById(R.id.txt_address1);
            txtAddress2 = (TextView) view.findViewById(R.id.txt_address2);
            txtAddressSource = (TextView) view.findViewById(R.id.txt_address_source);
            txtCurrentAddress = (TextView) view.findViewById(R.id.txt_current_address);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete);
            imgEdit = (ImageView) view.findViewById(R.id.img_edit);
            imgAddressSource = (ImageView) view.findViewById(R.id.img_address_source);
            chkSelect = (CheckBox) view.findViewById(R.id.chk_select);
        }
    }
    public SelectAddressAdapter(Activity activity, List<Address> addresses, TextView txtEmpty, CheckBox chkPickUp, CheckBox chkDineIn) {
        this.addresses = addresses;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
        this.chkPickUp = chkPickUp;
        this.chkDineIn = chkDineIn;
    }
    /**
     * A null or empty list leaves no rows and shows the empty label; INVISIBLE keeps the label's
     * space in the layout. The backing list is the caller's object, refilled in place.
     */
    public void swap(List<Address> list) {
        addresses.clear();
        if(list != null && list.size() > 0) {
            addresses.addAll(list);
            txtEmpty.setVisibility(View.INVISIBLE);
        }
        else {
            txtEmpty.setVisibility(View.VISIBLE);;
        }
        notifyDataSetChanged();
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_select_address_row, parent, false);
        return new CustomViewHolder(view);
    }
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Address address = addresses.get(position);
        // Each text field is set to "" when its value is null, so a recycled row does not keep
        // text from an earlier address.
        if(address.getAddress() != null) {
            holder.txtAddress1.setText(address.getAddress());
        } else {
            holder.txtAddress1.setText("");
        }
        if(address.getLandmark() != null) {
            holder.txtAddress2.setText(address.getLandmark());
        } else {
            holder.txtAddress2.setText("");
        }
        if(address.getLocation() != null) {
            holder.txtCurrentAddress.setText(address.getLocation());
        } else {
            holder.txtCurrentAddress.setText("");
        }
        // A null flag counts as not selected.
        if(address.getSelected() != null && address.getSelected()) {
            holder.chkSelect.setChecked(true);
        }
        else {
            holder.chkSelect.setChecked(false);
        }
        // Matching is exact and case-sensitive. A null type, or a type other than the three
        // listed, sets neither the icon nor the label in this bind.
        if(address.getType() != null) {
            if(address.getType().equals("Home")) {
                holder.imgAddressSource.setImageResource(R.drawable.ic_home_dark);
                holder.txtAddressSource.setText(activity.getResources().getString(R.string.home));
            }
            else if(address.getType().equals("Office")) {
                holder.imgAddressSource.setImageResource(R.drawable.ic_work_dark);
                holder.txtAddressSource.setText(activity.getResources().getString(R.string.office));
            }
            else if(address.getType().equals("Other")) {
                holder.imgAddressSource.setImageResource(R.drawable.ic_address_dark);
                holder.txtAddressSource.setText(activity.getResources().getString(R.string.other));
            }
        }
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAddress(address);
            }
        });
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAddAddress(address);
            }
        });
        // An OnClickListener fires only on user taps, not on the setChecked calls above, so
        // binding never triggers a selection. A tap toggles the box, then selectAddress sets the
        // models and rebinds every row, so tapping an already-checked address leaves it checked.
        holder.chkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAddress(address);
            }
        });
    }
    /**
     * Opens the edit form for this address over the list in frame_select_address and adds it to
     * the back stack. It uses slide animations for entering and exiting, plus the reverse pair
     * used when Back pops it. The cast requires the activity to be a SelectAddressActivity.
     */
    private void addAddAddress(Address address) {
        FragmentTransaction transaction = ((SelectAddressActivity)activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddAddressFragment.newInstance(address);
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_select_address, fragment, "fragment_add_address");
        transaction.addToBackStack("fragment_add_address");
        transaction.commit();
    }
    @Override
    public int getItemCount() {
        return (addresses != null )?addresses.size():0;
    }
    /**
     * Asks for confirmation, and "no" only closes the dialog. On "yes" the network is checked
     * first, so an offline device gets a no-connection message and no task is started.
     */
    private void showDeleteAddress(Address address) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.delete_address))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(activity.getResources().getString(R.string.do_you_want_to_delete_address))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(NetworkUtil.checkNetworkConnection(activity)) {
                            new DeleteAddressTask(address).execute();
                        }
                        else {
                            ApplicationUtil.showMessageNoConnection(txtEmpty, activity);
                        }
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.no), null).show();
    }
    /**
     * Keeps a single choice by id. For example, with ids 1, 2 and 3 and a tap on 2, only 2 ends up
     * flagged while 1 and 3 are cleared. The tapped address must have a non-null id, since equals
     * is called on it.
     */
    private void selectAddress(Address address) {
        chkPickUp.setChecked(false);
        chkDineIn.setChecked(false);
        for(Address a : addresses) {
            if(address.getId().equals(a.getId())) {
                a.setSelected(true);
            }
            else {
                a.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Clears every selection flag and redraws, after which getSelectedAddress returns null.
     */
    public void deselectAddress() {
        for(Address a : addresses) {
            a.setSelected(false);
        }
        notifyDataSetChanged();
    }
    /**
     * Returns the first address flagged selected, or null when none is; selectAddress flags only
     * addresses that share the tapped id.
     */
    public Address getSelectedAddress() {
        for(Address a : addresses) {
            if(a.getSelected() != null && a.getSelected()) {
                return a;
            }
        }
        return null;
    }
    /**
     * Runs the delete off the main thread, with a progress dialog shown before the request and
     * closed after it. The address is serialized as it is, with no org or site ids added.
     */
    class DeleteAddressTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog progress;
        private Address address;
        public DeleteAddressTask(Address address) {
            this.address = address;
        }
        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("deleteaddress");
            common.setMethod("DELETE");
            common.setRequest(gson.toJson(address));
            HttpInvoker invoker = new HttpInvoker();
            try {
                String output = invoker.loadFromNetwork(common, activity);
                // Only an exact "success" body counts as deleted; a null result, other text or an
                // IOException give false.
                if(output != null && output.equals("success")) {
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
            if(result) {
                // On success a message is shown against txtEmpty. The list is then reloaded
                // through the fragment tagged "fragment_address_list" instead of removing the row
                // here.
                ApplicationUtil.showMessage(txtEmpty, activity.getResources().getString(R.string.address_successfully_deleted));
                if(activity instanceof SelectAddressActivity) {
                    AddressListFragment fragment = (AddressListFragment) ((SelectAddressActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment_address_list");
                    fragment.updateAddressList();
                }
            }
            else {
                ApplicationUtil.showMessage(txtEmpty, activity.getResources().getString(R.string.error_in_deleting_address));
            }
        }
    }
}
