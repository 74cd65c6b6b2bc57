/*
 * Collects a notification title, message and optional image, checks them, picks a topic and sends
 * the result through MessagingHelper after a confirmation dialog. Users whose role name is exactly
 * "Organization Admin" choose one of their sites in a dialog. Every other user sends to the
 * current site. In both cases the topic is the site id followed by "_site". Once sending is
 * confirmed the activity closes.
 */
package com.pridarix.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.SelectOutletAdapter;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.MessagingHelper;
import com.pridarix.common.models.Site;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class ComposeNotificationActivity extends AppCompatActivity implements View.OnClickListener, HelperInterface {

    private Button btnSendNotification;
    private EditText edtTitle;
    private EditText edtMessage;
    private EditText edtImage;
    /**
     * These layouts wrap the edit texts and display validation errors; only the title and message
     * layouts are ever given one.
     */
    private TextInputLayout inputTitle;
    private TextInputLayout inputMessage;
    private TextInputLayout inputImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_notifcation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnSendNotification = (Button) findViewById(R.id.btn_send_notification);
        btnSendNotification.setOnClickListener(this);
        edtTitle = (EditText) findViewById(R.id.edt_notification_title);
        edtMessage = (EditText) findViewById(R.id.edt_notification_message);
        edtImage = (EditText) findViewById(R.id.edt_notification_image);
        inputTitle = (TextInputLayout) findViewById(R.id.input_notification_title);
        inputMessage = (TextInputLayout) findViewById(R.id.input_notification_message);
        inputImage = (TextInputLayout) findViewById(R.id.input_notification_image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send_notification) {
            validateNotification();
        }
    }

    private void validateNotification() {
        // Old errors are cleared on each attempt, so a corrected field stops showing a stale
        // error.
        inputMessage.setError(null);
        inputTitle.setError(null);
        String title = edtTitle.getText().toString();
        String message = edtMessage.getText().toString();
        String image = edtImage.getText().toString();
        // The title is checked before the message. With both empty, only the title gets focus and
        // an error.
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(message)) {
                Message msg = new Message();
                msg.setTitle(title);
                msg.setMessage(message);
                // The field text is a String even when empty, so the image is set on every valid
                // submit, possibly as an empty string.
                if (image != null) {
                    msg.setImage(image);
                }
                // The role name must equal "Organization Admin" exactly; a null name is treated as
                // a non-admin.
                if (getHelper().getUser(getApplicationContext()).getRole().getName() != null &&
                        getHelper().getUser(getApplicationContext()).getRole().getName().equals("Organization Admin")) {
                    showOutlets(msg);
                } else {
                    // The topic comes from the current site's id, for example site 12 gives
                    // "12_site".
                    String topic = getHelper().getSite(ComposeNotificationActivity.this).getId() + "_site";
                    msg.setTopic(topic);
                    sendNotification(msg);
                }
            } else {
                edtMessage.requestFocus();
                inputMessage.setError(getResources().getString(R.string.enter_notification_message));
            }
        } else {
            edtTitle.requestFocus();
            inputTitle.setError(getResources().getString(R.string.enter_notification_title));
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Builds a dialog listing the user's sites. Select requires a chosen site with a non-null id;
     * it then sets the topic, hands the message to sendNotification and cancels the dialog. Cancel
     * dismisses the dialog without sending.
     */
    private void showOutlets(final Message msg) {
        final AppCompatDialog dialog = new AppCompatDialog(ComposeNotificationActivity.this, R.style.AppDialogThemeAccent);
        dialog.setTitle(R.string.select_restaurant);
        dialog.setContentView(R.layout.dialog_select_outlet);
        TextView txtEmpty = (TextView) dialog.findViewById(R.id.txt_empty);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ComposeNotificationActivity.this));
        // The adapter starts with an empty list and is then filled by swap with the user's sites.
        // It also receives the dialog's empty-state view.
        final SelectOutletAdapter adapter = new SelectOutletAdapter(ComposeNotificationActivity.this, new ArrayList<Site>(), txtEmpty);
        recyclerView.setAdapter(adapter);
        List<Site> outlets = getHelper().getUser(getApplicationContext()).getSites();
        adapter.swap(outlets);
        Button btnSelect = (Button) dialog.findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Site site = adapter.getSelectedOutlet();
                // With no site chosen, or a site without an id, a toast is shown and the dialog
                // stays open for another choice.
                if (site != null && site.getId() != null) {
                    msg.setTopic(site.getId() + "_site");
                    sendNotification(msg);
                    dialog.cancel();
                } else {
                    Toast.makeText(ComposeNotificationActivity.this, getResources().getString(R.string.select_outlet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Asks for confirmation first. Yes sends through a new MessagingHelper, shows the sent toast
     * and finishes the activity; No only closes the dialog. The toast and finish follow the call
     * directly, and no result from sendNotification is read.
     */
    private void sendNotification(final Message message) {
        new AlertDialog.Builder(ComposeNotificationActivity.this)
                .setTitle(getResources().getString(R.string.send_notification))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getResources().getString(R.string.do_you_want_to_send_notification))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MessagingHelper helperMessage = new MessagingHelper();
                        helperMessage.sendNotification(message);
                        Toast.makeText(ComposeNotificationActivity.this, getResources().getString(R.string.notification_sent), Toast.LENGTH_SHORT).show();
                        finish();

                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), null).show();
    }


}
