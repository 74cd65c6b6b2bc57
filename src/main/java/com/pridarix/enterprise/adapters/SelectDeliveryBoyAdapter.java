/*
 * Lists delivery staff with a single-choice checkbox so one person can be picked. Binding shows
 * each person's name and mobile and whether they are allocated or free. An allocated person can be
 * picked only while the interval that ApplicationUtil.getDeliveryInterval computes from their time
 * is below 5. Selection is stored in the DeliveryBoy models' selected flags, set by
 * selectDeliveryBoy and read back by getSelectedDeliveryBoy.
 */
package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.models.DeliveryBoy;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.enterprise.R;

import java.util.List;

public class SelectDeliveryBoyAdapter extends RecyclerView.Adapter<SelectDeliveryBoyAdapter.CustomViewHolder> {
    private List<DeliveryBoy> deliveryBoys;
    private Activity activity;
    private TextView txtEmpty;
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtStatus, txtPhone, txtAssignTime;
        public CheckBox chkSelect;
        public CustomViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtStatus = (TextView) view.findViewById(R.id.txt_status);
            txtPhone = (TextView) view.findViewById(R.id.txt_phone);
            txtAssignTime = (TextView) view.findViewById(R.id.txt_assign_time);
            chkSelect = (CheckBox) view.findViewById(R.id.chk_select);
        }
    }
    public SelectDeliveryBoyAdapter(Activity activity, List<DeliveryBoy> deliveryBoys, TextView txtEmpty) {
        this.deliveryBoys = deliveryBoys;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }
    /**
     * GONE removes the empty label from the layout entirely when rows exist, rather than keeping
     * its space.
     */
    public void swap(List<DeliveryBoy> list) {
        deliveryBoys.clear();
        if(list != null && list.size() > 0) {
            deliveryBoys.addAll(list);
            txtEmpty.setVisibility(View.GONE);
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
                .inflate(R.layout.layout_delivery_boy_row, parent, false);
        return new CustomViewHolder(view);
    }
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final DeliveryBoy deliveryBoy = deliveryBoys.get(position);
        if(deliveryBoy.getName() != null) {
            holder.txtName.setText(deliveryBoy.getName());
        }
        if(deliveryBoy.getMobile() != null) {
            holder.txtPhone.setText(activity.getResources().getString(R.string.mobile) + " : " + deliveryBoy.getMobile());
        }
        // A null allocated flag counts as free. For example, an interval of 7 disables the
        // checkbox and shows the "min ago" text, while an interval of 3 keeps it enabled and shows
        // the "can still assign" text.
        if(deliveryBoy.getAllocated() != null && deliveryBoy.getAllocated()) {
            holder.txtStatus.setText(activity.getResources().getString(R.string.allocated));
            long interval = ApplicationUtil.getDeliveryInterval(deliveryBoy.getTime());
            if(interval >= 5) {
                holder.chkSelect.setEnabled(false);
                holder.txtAssignTime.setText("(" + interval + " " + activity.getResources().getString(R.string.min_ago) + ")");
            }
            else {
                holder.chkSelect.setEnabled(true);
                holder.txtAssignTime.setText("(" + interval + " " + activity.getResources().getString(R.string.mins_ago_but_you_can_still_assign) + ")");
            }
        }
        else {
            // A free person is always selectable and shows no assignment time.
            holder.txtStatus.setText(activity.getResources().getString(R.string.free));
            holder.chkSelect.setEnabled(true);
            holder.txtAssignTime.setText("");
        }
        if(deliveryBoy.getSelected() != null && deliveryBoy.getSelected()) {
            holder.chkSelect.setChecked(true);
        }
        else {
            holder.chkSelect.setChecked(false);
        }
        // A click listener reacts only to user taps, so the setChecked calls above never change
        // the selection. A disabled box gets no taps, so that person cannot become selected from
        // this row.
        holder.chkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDeliveryBoy(deliveryBoy);
            }
        });
    }
    @Override
    public int getItemCount() {
        return (deliveryBoys != null )?deliveryBoys.size():0;
    }
    /**
     * Keeps a single choice by id: the tapped person is flagged and every other person is cleared,
     * then all rows are redrawn. The tapped person's id must be non-null, since equals is called
     * on it.
     */
    private void selectDeliveryBoy(DeliveryBoy deliveryBoy) {
        for(DeliveryBoy d : deliveryBoys) {
            if(deliveryBoy.getId().equals(d.getId())) {
                d.setSelected(true);
            }
            else {
                d.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Returns the first person flagged selected, or null when no one is.
     */
    public DeliveryBoy getSelectedDeliveryBoy() {
        for(DeliveryBoy deliveryBoy : deliveryBoys) {
            if(deliveryBoy.getSelected() != null && deliveryBoy.getSelected()) {
                return deliveryBoy;
            }
        }
        return null;
    }
}
