/*
 * onCreate binds deviceNames to a single-choice list, preselects the paper width from the saved
 * printer, shows that printer and loads the paired device names. When Bluetooth is off,
 * loadDevices asks to switch it on, and onActivityResult reloads only on OK. savePrinter turns the
 * checked row into a Printer, stores it and hands it to PrintHelper. It then calls connect, which
 * runs connectPrinter on a worker thread and reports back on the UI thread. The working and
 * connected flags are shared between those two threads.
 */
package com.pridarix.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridarix.common.helper.PrintHelper;
import com.pridarix.common.models.Printer;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the receipt printer: one of the paired Bluetooth devices and the paper width ("80mm" or
 * "58mm"), saved with PreferenceUtil.setPrinter. Saving connects PrintHelper to it, so the order
 * screens can print.
 */
public class PrinterSettingsActivity extends UpActivity implements View.OnClickListener {

    /**
     * Kept apart from PrintActivity's 120 so each screen recognises only its own result.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 121;

    private ListView listDevices;
    private TextView txtSaved, txtEmpty, txtResult;
    private RadioButton rdb80mm, rdb58mm;
    private Button btnSave;
    /**
     * The backing list of the adapter; a checked list position is an index into it, which
     * savePrinter relies on.
     */
    private final List<String> deviceNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Set on the worker thread from the last connect; when true, the next connect closes the
     * printer before reopening it.
     */
    private boolean connected;
    /**
     * Blocks a second connect while one runs; it is cleared on the UI thread even when the screen
     * is finishing.
     */
    private boolean working;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_settings, R.string.printer_title);

        listDevices = findViewById(R.id.list_printer_devices);
        txtSaved = findViewById(R.id.txt_printer_saved);
        txtEmpty = findViewById(R.id.txt_printer_empty);
        txtResult = findViewById(R.id.txt_printer_result);
        rdb80mm = findViewById(R.id.rdb_printer_80mm);
        rdb58mm = findViewById(R.id.rdb_printer_58mm);
        btnSave = findViewById(R.id.btn_printer_save);
        btnSave.setOnClickListener(this);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, deviceNames);
        listDevices.setAdapter(adapter);
        listDevices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Printer printer = PreferenceUtil.getPrinter(this);
        // Anything other than a saved "58mm", including no saved printer, preselects 80mm.
        if (printer != null && "58mm".equals(printer.getType())) {
            rdb58mm.setChecked(true);
        } else {
            rdb80mm.setChecked(true);
        }
        showSavedPrinter(printer);
        loadDevices();
    }

    private void loadDevices() {
        // Cleared first so that a reload after Bluetooth is switched on does not duplicate names.
        deviceNames.clear();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            txtEmpty.setText(R.string.printer_no_adapter);
        } else if (!bluetoothAdapter.isEnabled()) {
            txtEmpty.setText(R.string.printer_bluetooth_off);
            // The list stays empty until the OK result triggers loadDevices again; a refusal
            // leaves the "Bluetooth off" text.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        } else {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // Devices without a name are left out and cannot be chosen. Two devices with the
                // same name both appear, and indexOf below checks the first.
                if (device.getName() != null) {
                    deviceNames.add(device.getName());
                }
            }
            // Set even when devices were found; the visibility line decides whether it shows.
            txtEmpty.setText(R.string.printer_no_devices);
        }
        adapter.notifyDataSetChanged();
        txtEmpty.setVisibility(deviceNames.isEmpty() ? View.VISIBLE : View.GONE);

        Printer printer = PreferenceUtil.getPrinter(this);
        // The saved printer is matched by name only, so it is rechecked only if a paired device
        // still has that name.
        if (printer != null && deviceNames.contains(printer.getName())) {
            listDevices.setItemChecked(deviceNames.indexOf(printer.getName()), true);
        }
    }

    private void showSavedPrinter(Printer printer) {
        if (printer != null) {
            txtSaved.setText(getResources().getString(R.string.printer_saved, printer.getName(), printer.getType()));
        } else {
            txtSaved.setText(R.string.printer_none_saved);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            loadDevices();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_printer_save) {
            savePrinter();
        }
    }

    private void savePrinter() {
        int position = listDevices.getCheckedItemPosition();
        // INVALID_POSITION means no row is checked; the size test catches a check left over after
        // the list shrank.
        if (position == ListView.INVALID_POSITION || position >= deviceNames.size()) {
            ApplicationUtil.showMessage(btnSave, getResources().getString(R.string.printer_select_device));
            return;
        }
        Printer printer = new Printer();
        printer.setName(deviceNames.get(position));
        // The width defaults to 80mm unless 58mm is checked.
        printer.setType(rdb58mm.isChecked() ? "58mm" : "80mm");
        PreferenceUtil.setPrinter(this, printer);
        // PrintHelper keeps the printer it read first; give it the new one.
        PrintHelper.getInstance().setPrinter(printer);
        showSavedPrinter(printer);
        connect();
    }

    /**
     * Connects PrintHelper to the saved printer on a background thread. The connection stays open
     * for the order screens, which print without connecting.
     */
    private void connect() {
        if (working) {
            return;
        }
        working = true;
        btnSave.setEnabled(false);
        // Read back from PrintHelper after setPrinter, so it is the printer just saved.
        final String name = PrintHelper.getInstance().getPrinter(this).getName();
        txtResult.setText(getResources().getString(R.string.printer_connecting, name));

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintHelper printHelper = PrintHelper.getInstance();
                // Closes the connection left open by the previous successful connect before
                // opening the new one.
                if (connected) {
                    printHelper.closePrinter();
                }
                printHelper.setMessage(null);
                printHelper.connectPrinter(PrinterSettingsActivity.this);
                // Only the exact message "Bluetooth Opened" counts as success; any other message,
                // or none, is a failure.
                final boolean opened = "Bluetooth Opened".equals(printHelper.getMessage());
                connected = opened;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        working = false;
                        // When the screen is finishing, the views are left alone, but working has
                        // already been reset.
                        if (isFinishing()) {
                            return;
                        }
                        btnSave.setEnabled(true);
                        if (!opened) {
                            txtResult.setText(getResources().getString(R.string.printer_connect_failed, name));
                        } else {
                            txtResult.setText(getResources().getString(R.string.printer_connected, name));
                        }
                    }
                });
            }
        }).start();
    }
}
