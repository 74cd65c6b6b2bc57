/*
 * Shows the tables that have called a waiter and keeps that list current from local broadcasts
 * whose "message" extra holds a JSON message. The receiver is registered in onStart and
 * unregistered in onStop, so calls only arrive while the activity is visible. Each "call_waiter"
 * message either adds its table with a count of 1 or adds one to that table's count, then hands
 * the shared list to the adapter. Both the back key and the up button ask for confirmation before
 * closing the screen.
 */
package com.pridarix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.CallWaiterAdapter;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.CallWaiter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CallWaiterActivity extends AppCompatActivity implements HelperInterface {

    private RecyclerView recyclerView;
    private TextView txtEmpty;
    /**
     * Shared by the receiver and removeRecord, and passed to the adapter through swap. It holds at
     * most one entry per table string, because the receiver adds an entry only when no match is
     * found.
     */
    private List<CallWaiter> callWaiters = new ArrayList<CallWaiter>();
    private CallWaiterAdapter callWaiterAdapter;

    /**
     * Removes the first entry whose table equals the given one. The break right after remove stops
     * the for-each before it touches its iterator again, which would throw
     * ConcurrentModificationException. If no table matches, the list is left unchanged but is
     * still swapped into the adapter.
     */
    public void removeRecord(CallWaiter callWaiter) {
        for (CallWaiter existing : callWaiters) {
            if (existing.getTable().equals(callWaiter.getTable())) {
                callWaiters.remove(existing);
                break;
            }
        }

        callWaiterAdapter.swap(callWaiters);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            // Only messages whose action is "call_waiter" change the list.
            Message messageObj = gson.fromJson(intent.getStringExtra("message"), Message.class);

            if (messageObj.getAction().equals("call_waiter")) {
                ActivityHelper.showPromotionAlert(messageObj, CallWaiterActivity.this);
                if (messageObj != null && messageObj.getMessage() != null) {
                    // This entry is added only if its table is not already listed. For example,
                    // two calls from table "5" give one entry with count 2 and the time of the
                    // first call.
                    CallWaiter callWaiter = new CallWaiter();
                    callWaiter.setTable(messageObj.getMessage());
                    callWaiter.setCount(1);
                    callWaiter.setTime(System.currentTimeMillis());

                    boolean isFoundTable = false;

                    // A repeated call from the same table only bumps its counter
                    if (callWaiters != null && callWaiters.size() > 0) {
                        for (CallWaiter existing : callWaiters) {
                            if (existing.getTable().equals(callWaiter.getTable())) {
                                isFoundTable = true;
                                existing.setCount(existing.getCount() + 1);
                                break;
                            }
                        }
                    }

                    if (!isFoundTable) {
                        callWaiters.add(callWaiter);
                    }

                    // Swap runs even when only a count changed, so the adapter is given the
                    // updated entry.
                    callWaiterAdapter.swap(callWaiters);

                }

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The filter action must match the action the sender broadcasts, or no calls are
        // delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, new IntentFilter("com.pridarix.common.CallWaiterActivity"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_waiter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        txtEmpty = (TextView) findViewById(R.id.txt_empty);

        // The adapter starts with an empty list and gets the activity's list through swap. It also
        // receives txtEmpty.
        callWaiterAdapter = new CallWaiterAdapter(this, new ArrayList<CallWaiter>(), txtEmpty);
        recyclerView.setAdapter(callWaiterAdapter);
        callWaiterAdapter.swap(callWaiters);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it opens the same confirmation dialog as the
        // up button.
        closeCallWaiter();
    }

    private void closeCallWaiter() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.disconnect_call_waiter))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getResources().getString(R.string.do_you_want_to_disconnect))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "yes" finishes the activity; the null "no" listener just closes the
                        // dialog.
                        finish();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // After the dialog is shown, control falls through to return the superclass result.
            case android.R.id.home:
                closeCallWaiter();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
