/*
 * Binds a list of CallWaiter records to RecyclerView rows. Each row shows the table, the time
 * since the call, and a blinking status colour chosen by the call count. The constructor's list is
 * kept, and swap clears and refills it in place before asking the view to redraw. The OK button
 * hands its row's record to the hosting activity's removeRecord, so the activity must be a
 * CallWaiterActivity.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.CallWaiterActivity;
import com.pridarix.common.R;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.CallWaiter;

import java.util.List;

public class CallWaiterAdapter extends RecyclerView.Adapter<CallWaiterAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * This is the caller's own list instance, so the clear and addAll in swap also change the list
     * the caller holds.
     */
    private List<CallWaiter> callWaiters;
    private TextView txtEmpty;
    private Activity activity;

    public CallWaiterAdapter(Activity activity, List<CallWaiter> callWaiters, TextView txtEmpty) {
        this.callWaiters = callWaiters;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Null or empty input leaves the list empty and shows txtEmpty; otherwise the items are copied
     * in and txtEmpty is hidden. The argument must not be callWaiters itself, because clear runs
     * first and would empty it before addAll.
     */
    public void swap(List<CallWaiter> callWaiters1) {
        callWaiters.clear();
        if (callWaiters1 != null && callWaiters1.size() > 0) {
            callWaiters.addAll(callWaiters1);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CallWaiterAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_waiter_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CallWaiterAdapter.CustomViewHolder holder, int position) {
        final CallWaiter callWaiter = callWaiters.get(position);
        // Each field is only set when present, so a row whose record lacks a value keeps the text
        // it was last bound with.
        if (callWaiter.getTable() != null) {
            holder.txtTableName.setText(activity.getResources().getString(R.string.table_no) + " " + callWaiter.getTable());
            holder.txtTable.setText(callWaiter.getTable());
        }
        if (callWaiter.getTime() != null) {
            // This treats getTime as epoch milliseconds. For example, a diff of 5,400,000 ms gives
            // 1 hour by integer division and 90 % 60 = 30 minutes. Hours are not wrapped, so a
            // two-day-old call reads 48 hours.
            long diff = System.currentTimeMillis() - callWaiter.getTime();
            long diffHrs = (int) (diff / (1000 * 60 * 60));
            long diffMin = (diff / (1000 * 60)) % 60;
            String time = diffHrs + " " + activity.getResources().getString(R.string.hours) + " " + diffMin + " " + activity.getResources().getString(R.string.minutes_ago);
            holder.txtTime.setText(time);
        }
        // A count of 1 is green, 2 to 4 is yellow, and 5 or more is red. A count of 0 or below
        // sets no colour, so the background stays as it was.
        if (callWaiter.getCount() == 1) {
            holder.txtStatus.setBackgroundResource(R.color.color_green);
        } else if (callWaiter.getCount() > 1 && callWaiter.getCount() < 5) {
            holder.txtStatus.setBackgroundResource(R.color.color_yellow);
        } else if (callWaiter.getCount() >= 5) {
            holder.txtStatus.setBackgroundResource(R.color.color_red);
        }
        // The blinking animation is loaded and started again on every bind, including when a row
        // is rebound after scrolling.
        Animation an = AnimationUtils.loadAnimation(activity, R.anim.blinking);
        holder.txtStatus.startAnimation(an);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The click casts the activity; any other Activity type throws ClassCastException here.
        holder.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallWaiterActivity) activity).removeRecord(callWaiter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (callWaiters != null ? callWaiters.size() : 0);
    }

    /**
     * Looks up the row's views once when it is inflated, so binding does not search the view tree
     * again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTable, txtTableName, txtTime, txtStatus;
        public Button btnOk;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtTable = itemView.findViewById(R.id.txt_table);
            txtTableName = itemView.findViewById(R.id.txt_table_name);
            txtTime = itemView.findViewById(R.id.txt_time);
            txtStatus = itemView.findViewById(R.id.txt_status);
            btnOk = itemView.findViewById(R.id.btn_ok);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Comes from HelperInterface and returns the shared ApplicationHelper singleton.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
