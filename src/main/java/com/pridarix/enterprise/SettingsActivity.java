/*
 * Settings screen that loads stored preferences into its widgets in onCreate and writes them back
 * as the user changes them. Checkboxes save at once through onCheckedChanged, and the lock switch
 * saves through its own click listener. The server IP and table number save through their buttons,
 * and device mode and language save through single-choice dialogs that keep the pending choice in
 * dm_position and lng_position until Done is pressed. While the screen is started, it listens for
 * local broadcasts sent under its class name and shows promotional messages. The remaining rows
 * open other screens, and the sync row runs a background task behind a progress dialog.
 */
package com.pridarix.enterprise;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridarix.common.CallWaiterActivity;
import com.pridarix.common.ComposeNotificationActivity;
import com.pridarix.common.PrinterSettingsActivity;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.common.utils.PreferenceUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

public class SettingsActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener,
        CheckBox.OnCheckedChangeListener {

    private EditText edtIp;
    private EditText edtTable;
    private Button btnSave;
    private Button btnSaveTable;

    private TextInputLayout inputIp;
    private TextInputLayout inputTable;

    private CheckBox chkSound;
    private CheckBox chkVibrate;
    private CheckBox chkNotifications;
    private Switch switchLock;

    private TextView txtSiteName;
    private TextView txtLanguage;
    private TextView txtDeviceMode;
    private TextView txtLicenseExpireDate;

    private LinearLayout layoutMyProfile;
    private LinearLayout layoutPrinter;
    private LinearLayout layoutNotification;
    private LinearLayout layoutCallWaiter;
    private LinearLayout layoutDeviceMode;
    private LinearLayout layoutLanguage;
    private LinearLayout layoutSyncDevice;

    /**
     * Selected index in device_mode_array, in the order 0 admin, 1 table, 2 pos, 3 qsr; the
     * dialog's item listener writes it and the Done handler reads it back.
     */
    private int dm_position = 0;
    /**
     * Selected index in language_array, in the order 0 en, 1 hi, 2 ar, 3 zh, 4 fr, 5 es, 6 pt, 7
     * ja, 8 ru, 9 ms, 10 de; it is shared between the language dialog's item listener and its Done
     * handler.
     */
    private int lng_position = 0;


    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so promotions appear only while the screen
        // is visible; senders must use this class's fully qualified name as the intent action.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(SettingsActivity.class.getName()));
    }



    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }


    /**
     * Parses the "message" extra as a JSON Message and acts only on the action "promotional"; it
     * ignores every other action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            Gson gson = new Gson();
            Message message = gson.fromJson(data, Message.class);
            if(message.getAction().equals("promotional")){
                ActivityHelper.showPromotionAlert(message, SettingsActivity.this);
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSiteName = findViewById(R.id.txt_site_name);
        txtDeviceMode= findViewById(R.id.txt_device_mode);
        txtLanguage= findViewById(R.id.txt_language);
        txtLicenseExpireDate = findViewById(R.id.txt_license_expire_date);

        edtIp = findViewById(R.id.edt_ip);
        edtTable = findViewById(R.id.edt_table);

        inputIp = findViewById(R.id.input_ip);
        inputTable = findViewById(R.id.input_table);

        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        btnSaveTable = findViewById(R.id.btn_save_table);
        btnSaveTable.setOnClickListener(this);

        switchLock = findViewById(R.id.switch_lock);
        if(PreferenceUtil.getLock(this)){
            switchLock.setChecked(true);
        }
        else{
            switchLock.setChecked(false);
        }

        // The IP field is filled only when an IP has been stored; otherwise it keeps its layout
        // default.
        if(getHelper().getAppDetails().getIp(this) != null){
            edtIp.setText(getHelper().getAppDetails().getIp(this));
        }

        edtTable.setText(PreferenceUtil.getTable(this));

        layoutMyProfile = findViewById(R.id.layout_my_profile);
        layoutMyProfile.setOnClickListener(this);

        layoutPrinter = findViewById(R.id.layout_printer);
        layoutPrinter.setOnClickListener(this);

        layoutNotification = findViewById(R.id.layout_manage_notification);
        layoutNotification.setOnClickListener(this);

        layoutCallWaiter = findViewById(R.id.layout_call_waiter);
        layoutCallWaiter.setOnClickListener(this);

        layoutDeviceMode = findViewById(R.id.layout_device_mode);
        layoutDeviceMode.setOnClickListener(this);

        layoutLanguage = findViewById(R.id.layout_language);
        layoutLanguage.setOnClickListener(this);

        layoutSyncDevice = findViewById(R.id.layout_sync_device);
        layoutSyncDevice.setOnClickListener(this);


        // Each checkbox gets its saved state before its listener is attached, so restoring the
        // state does not write it back through onCheckedChanged.
        chkVibrate = findViewById(R.id.chk_vibrate);
        if(PreferenceUtil.getVibrate(SettingsActivity.this)){
            chkVibrate.setChecked(true);
        }
        chkVibrate.setOnCheckedChangeListener(this);

        chkSound = findViewById(R.id.chk_sound);
        if(PreferenceUtil.getSound(SettingsActivity.this)){
            chkSound.setChecked(true);
        }
        chkSound.setOnCheckedChangeListener(this);

        chkNotifications = findViewById(R.id.chk_notifications);
        if(PreferenceUtil.getNotification(SettingsActivity.this)){
            chkNotifications.setChecked(true);
        }
        chkNotifications.setOnCheckedChangeListener(this);

        // The site header and license expiry are set only when a named site exists. A status of
        // "expired user" adds the basic-plan label in brackets, "active user" adds the prime
        // label, and any other status leaves the name followed by a bare space.
        if(getHelper().getSite(this) != null &&  getHelper().getSite(this).getName() != null){
            String name = getHelper().getSite(this).getName();
            String plan = "";

            if(getHelper().getUser(this).getLicense().getStatus().equals("expired user")){
                plan = "("+getResources().getString(R.string.pridarix_basic)+")";
            }

            if(getHelper().getUser(this).getLicense().getStatus().equals("active user")){
                plan = "("+getResources().getString(R.string.pridarix_prime)+")";
            }
            txtSiteName.setText(name + " " + plan);

            // Builds the "expire on" label followed by the raw expiry value from the user's
            // license, with no formatting.
            String licenseExpireDate = getResources().getString(R.string.expire_on) + " " + getHelper().getUser(this).getLicense().getExpiryDate();
            txtLicenseExpireDate.setText(licenseExpireDate);

        }

        // Uses a click listener rather than a checked-change listener, so the setChecked calls
        // above never save; by the time this runs, isChecked already reflects the toggled state.
        switchLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(switchLock.isChecked()){
                    PreferenceUtil.setLock(SettingsActivity.this,true);
                }
                else{
                    PreferenceUtil.setLock(SettingsActivity.this,false);
                }
            }
        });
    // Both labels are filled after all views are bound, and they are refreshed again after each
    // dialog's Done.
    updateDeviceMode();
    updateLanguage();
    }

    /**
     * Maps the stored mode code to its label. A null or blank code shows the admin label, and an
     * unknown non-blank code leaves the current text unchanged.
     */
    private void updateDeviceMode(){
        String mode = PreferenceUtil.getDeviceMode(SettingsActivity.this);
        if(mode != null && mode.trim().length() > 0){
            if(mode.equals("pos")){
                txtDeviceMode.setText(R.string.mode_pos);
            }
            else if(mode.equals("table")){
                txtDeviceMode.setText(R.string.mode_table);
            }
            else if(mode.equals("admin")){
                txtDeviceMode.setText(R.string.mode_admin);
            }
            else if(mode.equals("qsr")){
                txtDeviceMode.setText(R.string.mode_qsr);
            }
        }
        else{
            txtDeviceMode.setText(R.string.mode_admin);
        }

    }

    /**
     * Maps the stored language code to its label. A null or blank code shows English, and an
     * unrecognised code leaves the existing text untouched.
     */
    private void updateLanguage(){
        String language = getHelper().getAppDetails().getLanguage(SettingsActivity.this);
        if(language != null && language.trim().length() > 0){
            if(language.equals("en")){
                txtLanguage.setText(R.string.english);
            }
            else if(language.equals("hi")){
                txtLanguage.setText(R.string.hindi);
            }
            else  if(language.equals("es")){
                txtLanguage.setText(R.string.spanish);
            }
            else  if(language.equals("fr")){
                txtLanguage.setText(R.string.french);
            }
            else if(language.equals("ar")){
                txtLanguage.setText(R.string.arabic);
            }
            else if(language.equals("zh")){
                txtLanguage.setText(R.string.chinese);
            }
            else if(language.equals("ru")){
                txtLanguage.setText(R.string.russian);
            }
            else if(language.equals("ja")){
                txtLanguage.setText(R.string.japanese);
            }
            else if(language.equals("ms")){
                txtLanguage.setText(R.string.malay);
            }
            else if(language.equals("pt")){
                txtLanguage.setText(R.string.portuguese);
            }
            else if(language.equals("de")){
                txtLanguage.setText(R.string.german);
            }

        }
        else{
            txtLanguage.setText(R.string.english);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up arrow just finishes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the new checked state at once; views other than the three checkboxes fall through
     * without effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.chk_notifications:
                PreferenceUtil.setNotification(SettingsActivity.this,b);
                break;
            case R.id.chk_sound:
                PreferenceUtil.setSound(SettingsActivity.this,b);
                break;
            case R.id.chk_vibrate:
                PreferenceUtil.setVibrate(SettingsActivity.this,b);
                break;

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save:
                // The earlier error is cleared first, so a valid save removes a stale "enter IP"
                // message.
                inputIp.setError(null);

                String ip = edtIp.getText().toString();
                // Whitespace-only input is rejected, but an accepted value is stored exactly as
                // typed, without trimming.
                if(ip!=null && ip.trim().length() > 0){
                    getHelper().getAppDetails().setIp(ip,SettingsActivity.this);
                    // Images are served by the same host (ServiceUrls), read from "image_ip".
                    getHelper().getAppDetails().setImageIp(ip,SettingsActivity.this);
                    ApplicationUtil.showMessage(btnSave,getResources().getString(R.string.ip_changed_to)
                            +" "+ ip);
                }
                else{
                    edtIp.requestFocus();
                    inputIp.setError(getResources().getString(R.string.enter_ip));
                }
                break;

            case R.id.btn_save_table:
                inputTable.setError(null);

                String table = edtTable.getText().toString();
                // Uses the same validation as the IP field; the untrimmed text is stored and
                // echoed in a message anchored to btnSave.
                if(table!=null && table.trim().length() > 0){
                    PreferenceUtil.setTable(SettingsActivity.this,table);
                    ApplicationUtil.showMessage(btnSave,getResources().getString(R.string.table_changed_to)
                            +" "+table);
                }
                else{
                    edtTable.requestFocus();
                    inputTable.setError(getResources().getString(R.string.enter_table_number));
                }
                break;

            case R.id.layout_my_profile:
                showMyAccount();
                break;

            case R.id.layout_printer:
                showPrinterSettings();
                break;

            case R.id.layout_manage_notification:
                showComposeNotification();
                break;

            case R.id.layout_call_waiter:
                showCallWaiter();
                break;

            case R.id.layout_device_mode:
                showDeviceModes();
                break;
            case R.id.layout_language:
                showLanguages();
                break;
            case R.id.layout_sync_device:
                // Sync runs only when a connection is detected; otherwise a no-connection message
                // is anchored to txtSiteName.
                if(NetworkUtil.checkNetworkConnection(this)){
                    new SyncDeviceTask().execute();
                }
                else{
                    ApplicationUtil.showMessageNoConnection(txtSiteName,this);
                }
                break;

        }

    }

    /**
     * Unlike the other rows, this one finishes the settings screen, so going back from the waiter
     * screen does not return here.
     */
    private void showCallWaiter(){
        startActivity(new Intent(SettingsActivity.this,CallWaiterActivity.class));
        finish();
    }

    private void showMyAccount(){
        startActivity(new Intent(SettingsActivity.this,ProfileActivity.class));
    }

    private void showPrinterSettings(){
        startActivity(new Intent(SettingsActivity.this, PrinterSettingsActivity.class));
    }


    private void showComposeNotification(){
        Intent intent = new Intent(SettingsActivity.this, ComposeNotificationActivity .class);
        startActivity(intent);

    }

    private void showDeviceModes(){
        // The mode is read without a null check, unlike updateDeviceMode; a missing mode reads as
        // "admin". An unrecognised mode keeps the last dm_position.
        String mode = PreferenceUtil.getDeviceMode(SettingsActivity.this);
        if(mode.equals("admin")){
            dm_position = 0;
        }
        else if(mode.equals("table")){
            dm_position = 1;
        }
        else if(mode.equals("pos")){
            dm_position = 2;
        }
        else if(mode.equals("qsr")){
            dm_position = 3;
        }
        // The dialog opens with dm_position preselected. Tapping an item only records its index,
        // and Cancel saves nothing; the next open recomputes the index from the stored mode.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.device_mode_array),
                dm_position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dm_position = i;

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            // Must mirror the read mapping above and the order of device_mode_array; for example,
            // choosing index 2 stores "pos". An index outside 0–3 stores nothing.
            switch (dm_position){
                case 0:
                    PreferenceUtil.setDeviceMode(SettingsActivity.this,"admin");
                    break;
                case 1:
                    PreferenceUtil.setDeviceMode(SettingsActivity.this,"table");
                    break;
                case 2:
                    PreferenceUtil.setDeviceMode(SettingsActivity.this,"pos");
                    break;
                case 3:
                    PreferenceUtil.setDeviceMode(SettingsActivity.this,"qsr");
                    break;
            }
            // Refreshes the label from the stored value instead of from dm_position.
            updateDeviceMode();
            }
        });

        builder.setTitle(getResources().getString(R.string.change_device_mode));
        builder.show();
    }

    /**
     * Unlike device mode, a null or unrecognised language resets the preselection to 0 (English)
     * instead of keeping the previous index.
     */
    private void showLanguages(){
        String language = getHelper().getAppDetails().getLanguage(SettingsActivity.this);
        if(language != null) {
            if (language.equals("en")) {
                lng_position = 0;
            } else if (language.equals("hi")) {
                lng_position = 1;
            }
            else if(language.equals("ar")){
                lng_position = 2;
            }

            else if(language.equals("zh")){
                lng_position = 3;
            }
            else if(language.equals("fr")){
                lng_position = 4;
            }
            else if(language.equals("es")){
                lng_position = 5;
            }
            else if(language.equals("pt")){
                lng_position = 6;
            }
            else if(language.equals("ja")){
                lng_position = 7;
            }
            else if(language.equals("ru")){
                lng_position = 8;
            }
            else if(language.equals("ms")){
                lng_position = 9;
            }
            else if(language.equals("de")){
                lng_position = 10;
            }
            else{
                lng_position = 0;
            }
        }
        else {
            lng_position = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.language_array),
                lng_position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        lng_position = i;

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Must match both the read mapping above and the order of language_array; for
                // example, picking index 4 stores "fr".
                switch (lng_position){
                    case 0:
                        getHelper().getAppDetails().setLanguage("en",SettingsActivity.this);
                        break;
                    case 1:
                        getHelper().getAppDetails().setLanguage("hi",SettingsActivity.this);
                        break;
                    case 2:
                        getHelper().getAppDetails().setLanguage("ar",SettingsActivity.this);
                        break;
                    case 3:
                        getHelper().getAppDetails().setLanguage("zh",SettingsActivity.this);
                        break;
                    case 4:
                        getHelper().getAppDetails().setLanguage("fr",SettingsActivity.this);
                        break;
                    case 5:
                        getHelper().getAppDetails().setLanguage("es",SettingsActivity.this);
                        break;
                    case 6:
                        getHelper().getAppDetails().setLanguage("pt",SettingsActivity.this);
                        break;
                    case 7:
                        getHelper().getAppDetails().setLanguage("ja",SettingsActivity.this);
                        break;
                    case 8:
                        getHelper().getAppDetails().setLanguage("ru",SettingsActivity.this);
                        break;
                    case 9:
                        getHelper().getAppDetails().setLanguage("ms",SettingsActivity.this);
                        break;
                    case 10:
                        getHelper().getAppDetails().setLanguage("de",SettingsActivity.this);
                        break;
                }
                updateLanguage();
                // The label updates at once, but the message tells the user a restart is needed
                // for the new language to apply.
                ApplicationUtil.showMessage(btnSave,getResources().getString(R.string.please_restart_application));

            }
        });

        builder.setTitle(getResources().getString(R.string.application_language_desc));
        builder.show();
    }

    @Override
    public ApplicationHelper getHelper() {
        // Every call returns the shared ApplicationHelper singleton, which holds app details, site
        // and user.
        return ApplicationHelper.getInstance();
    }

    /**
     * Inner task that keeps a reference to the activity. The progress dialog is created and shown
     * on the UI thread before syncDevice runs in the background.
     */
    class SyncDeviceTask extends AsyncTask<Void, Void, Boolean>{

        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(SettingsActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ActivityHelper.syncDevice(SettingsActivity.this);
            // The returned value is not read; onPostExecute ignores it.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Closes the progress dialog and then shows the success message whenever the
            // background call returns normally.
            progress.cancel();
            ApplicationUtil.showMessage(txtSiteName,
                    getResources().getString(R.string.device_successfully_synced));
        }
    }
}
