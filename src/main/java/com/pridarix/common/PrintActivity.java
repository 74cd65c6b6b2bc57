package com.pridarix.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridarix.common.helper.PrintHelper;
import com.pridarix.common.models.Printer;

/**
 * Prints the text passed in the "print" extra on the saved Bluetooth printer: connect and send
 * through PrintHelper on a background thread, then shows the outcome under the text. The connection
 * stays open, as PrinterSettingsActivity leaves it, for the order screens that print through it.
 */
public class PrintActivity extends UpActivity implements View.OnClickListener {

    private TextView txtPrint, txtResult;
    private Button btnPrint, btnSettings;
    private String print;
    private boolean printing;
    private static final int REQUEST_ENABLE_BLUETOOTH = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print, R.string.print_title);

        txtPrint = findViewById(R.id.txt_print);
        txtResult = findViewById(R.id.txt_print_result);
        btnPrint = findViewById(R.id.btn_print);
        btnSettings = findViewById(R.id.btn_print_settings);
        btnPrint.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        print = getIntent().getStringExtra("print");
        txtPrint.setText(print != null ? print : "");

        // The callers ask before opening this screen, so it prints straight away.
        startPrint();
    }

    private void startPrint() {
        if (printing || print == null) {
            return;
        }
        // Shows the code's own "Please add printer settings" toast when no printer is saved.
        if (!PrintHelper.isPrinterAdded(this)) {
            txtResult.setText(R.string.print_no_printer);
            btnSettings.setVisibility(View.VISIBLE);
            return;
        }
        btnSettings.setVisibility(View.GONE);
        // Bluetooth is switched on here, on the UI thread, before PrintHelper looks for the printer.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
            return;
        }
        final Printer printer = PrintHelper.getInstance().getPrinter(this);
        printing = true;
        btnPrint.setEnabled(false);
        txtResult.setText(getResources().getString(R.string.print_printing, printer.getName()));

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintHelper printHelper = PrintHelper.getInstance();
                printHelper.setMessage(null);
                printHelper.connectPrinter(PrintActivity.this);
                final String connectMessage = printHelper.getMessage();
                final boolean opened = "Bluetooth Opened".equals(connectMessage);
                if (opened) {
                    printHelper.sendPrint(print);
                    printHelper.sendPrint("\n\n\n\n");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printing = false;
                        if (isFinishing()) {
                            return;
                        }
                        btnPrint.setEnabled(true);
                        if (opened) {
                            txtResult.setText(getResources().getString(R.string.print_done, printer.getName()));
                        } else {
                            txtResult.setText(getResources().getString(R.string.print_failed, printer.getName())
                                    + (connectMessage != null && !connectMessage.equals("Bluetooth device found")
                                    ? " (" + connectMessage + ")" : ""));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_print) {
            startPrint();
        } else if (id == R.id.btn_print_settings) {
            startActivity(new Intent(this, PrinterSettingsActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                startPrint();
            } else {
                txtResult.setText(R.string.print_bluetooth_off);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the printer settings: try again with the printer chosen there.
        if (btnSettings.getVisibility() == View.VISIBLE && PrintHelper.getInstance().getPrinter(this) != null) {
            startPrint();
        }
    }
}
