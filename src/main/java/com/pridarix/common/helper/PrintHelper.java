/*
 * Keeps one shared object that connects to a paired Bluetooth printer, formats orders as
 * fixed-width receipt text, and turns bitmaps into ESC/POS raster bytes. connectPrinter looks up
 * the bonded device whose name matches the stored Printer, opens an RFCOMM socket and starts a
 * background thread that turns newline-terminated replies into the message field. sendPrint and
 * sendData write to that socket's output stream, and closePrinter stops the reader and closes the
 * streams and socket. The three receipt builders choose an 80mm or 58mm layout from the printer
 * type, defaulting to 80mm, and return the text for the caller to send. printBitmap scales, grays
 * and thresholds an image, then packs it into one raster command per pixel row.
 */
package com.pridarix.common.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.pridarix.common.models.Order;
import com.pridarix.common.models.OrderItem;
import com.pridarix.common.models.Printer;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * The accessors read and write printer and message through the static _instance rather than this.
 * getInstance must therefore have created that instance first, and the accessors always act on
 * that shared object, whichever instance they are called on.
 */
public class PrintHelper implements HelperInterface {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PrintHelper _instance;
    /**
     * The adapter, socket, device and both streams are set by findBT and openBT and reused by
     * every later send and by closeBT. A send only works after a successful connectPrinter.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private BluetoothDevice bluetoothDevice;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * The reader thread started by beginListenForData for the current connection.
     */
    private Thread thread;
    /**
     * Holds the bytes of a reply line that is still incomplete. readBufferPosition is the count of
     * bytes filled so far, and only the reader thread touches either of them.
     */
    private byte[] readBuffer;
    private int readBufferPosition;
    /**
     * Written by closeBT on the caller's thread and read by the reader thread. volatile makes the
     * reader see the change without any locking.
     */
    private volatile boolean stopWorker;

    /**
     * Cached copy of the configured printer, loaded from preferences on first use.
     */
    private Printer printer;
    /**
     * Last status text or last line received from the printer. Each connection step and each reply
     * overwrites it, and printLog writes it to the debug log.
     */
    private String message;


    /**
     * synchronized, so two threads making the first call at the same moment still end up with a
     * single instance.
     */
    public static synchronized PrintHelper getInstance() {
        if (_instance == null) {
            _instance = new PrintHelper();
            Log.d("jdoe", "instance of PrintHelper created.");
        }

        return _instance;
    }

    /**
     * Shows a short toast and returns false when no printer is configured. Because getPrinter does
     * not cache a null result, a printer saved later is picked up on the next call.
     */
    public static boolean isPrinterAdded(Context context) {
        if (PrintHelper.getInstance().getPrinter(context) != null) {
            return true;
        } else {
            Toast.makeText(context,"Please add printer settings",Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Preferences are read only while the cached value is null. A missing printer is therefore
     * looked up again on every call, while a found one is kept until setPrinter replaces it, so
     * later preference changes are not seen.
     */
    public Printer getPrinter(Context context) {
        if (_instance.printer == null)
            _instance.printer = PreferenceUtil.getPrinter(context);

        return _instance.printer;
    }

    /**
     * Setting null makes the next getPrinter call reload the printer from preferences.
     */
    public void setPrinter(Printer printer) {
        _instance.printer = printer;
    }

    public String getMessage() {
        return _instance.message;
    }

    public void setMessage(String message) {
        _instance.message = message;
    }


    //Printing Code
    /*
     * This will find a bluetooth printer device and open a connection to it
     */
    public void connectPrinter(Activity activity) {
        // findBT must run first because it sets bluetoothDevice, which openBT uses to create the
        // socket. startActivityForResult returns at once, so the paired-device search goes on
        // without waiting for the user's answer to the enable request.
        try {
            findBT(activity);
            openBT();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing also sets stopWorker, so the reader loop ends at its next check.
     */
    public void closePrinter() {
        try {
            closeBT();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends text through the String overload, which encodes it before writing. The output stream
     * must already have been opened by connectPrinter.
     */
    public void sendPrint(String msg) {
        try {
            sendData(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Close the connection to Bluetooth printer.
    private void closeBT() throws IOException {
        try {
            // The stop flag is set before the streams close so the reader stops polling. If the
            // reader is inside available or read when its stream closes, the IOException it gets
            // also sets the flag.
            stopWorker = true;
            // The output stream, input stream and socket are closed in this order inside one try.
            // If one close throws, the remaining ones are skipped, and the exception is only
            // printed. A connect that failed has a socket but no streams.
            if (outputStream != null)
                outputStream.close();
            if (inputStream != null)
                inputStream.close();
            if (bluetoothSocket != null)
                bluetoothSocket.close();

            // This status is set only when every close call succeeded.
            setMessage("Bluetooth Closed");
            printLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Send data to Bluetooth printer
    private void sendData(String data) throws IOException {
        try {
            // getBytes with no argument uses the platform default charset, which is UTF-8 on
            // Android, so a non-ASCII character becomes several bytes on the wire.
            outputStream.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte overload for raw printer commands, such as the raster output of printBitmap. The bytes
     * are written unchanged.
     */
    public void sendData(byte[] data) {
        try {
            outputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Finds the bluetooth printer device
    private void findBT(Activity activity) {
        try {
            // getDefaultAdapter returns null on a device without Bluetooth hardware.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                setMessage("No bluetooth adapter available");
                printLog();
            }

            // When Bluetooth is off, the system dialog asking the user to turn it on is launched
            // with request code 0. The result is not awaited here.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBluetooth, 0);
            }

            // Only bonded devices are searched, so the printer must already be paired in system
            // settings. The first device whose name exactly equals the stored printer name wins,
            // and the match is case-sensitive. If no name matches, bluetoothDevice keeps whatever
            // value it had before.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                    .getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().equals(getPrinter(activity).getName())) {
                        bluetoothDevice = device;
                        break;
                    }
                }
            }

            setMessage("Bluetooth device found");
            printLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Tries to open a connection to the bluetooth printer device
    private void openBT() throws IOException {
        try {

            // Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // connect blocks until the link is up or fails. On failure the exception is caught
            // below, and the stream fields keep their earlier values.
            bluetoothSocket = bluetoothDevice
                    .createRfcommSocketToServiceRecord(uuid);
            bluetoothSocket.connect();
            // The streams are taken only after connect has succeeded, because before that the
            // socket has no usable streams.
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();
            // The listener starts only after inputStream has been assigned, because the thread
            // polls that field.
            beginListenForData();

            setMessage("Bluetooth Opened");
            printLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * after opening a connection to bluetooth printer device, we have to listen
     * and check if a data were sent to be printed.
     */
    private void beginListenForData() {
        try {
            // A Handler created with no argument binds to the calling thread's Looper, so replies
            // are handed back on the thread that called connectPrinter. That thread must have a
            // Looper, otherwise the constructor throws and the catch below skips starting the
            // thread.
            final Handler handler = new Handler();

            // this is the ASCII code for a newline character
            final byte delimiter = 10;

            // The flag, position and buffer are reset for each new connection, so a partial line
            // left over from an earlier connection is discarded.
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            thread = new Thread(new Runnable() {
                public void run() {

                    // The loop polls available instead of blocking in read, so it can see
                    // stopWorker change between polls.
                    while (!Thread.currentThread().isInterrupted()
                            && !stopWorker) {

                        try {

                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                // A fresh array sized to the bytes available at that moment is
                                // filled by a single read.
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // A newline ends a line, and the bytes buffered before it
                                    // become the reply text without the newline. For example, the
                                    // bytes for O, K and then 10 produce the string OK.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length);
                                        // Decoded as US-ASCII, so any byte above 127 becomes a
                                        // replacement character.
                                        final String data = new String(
                                                encodedBytes, StandardCharsets.US_ASCII);
                                        // Resetting the position starts the next line at the front
                                        // of the same buffer.
                                        readBufferPosition = 0;

                                        // data is a separate copy, so later reuse of readBuffer
                                        // cannot change it. setMessage and printLog then run on
                                        // the Handler's thread, not on the reader.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                setMessage(data);
                                                printLog();
                                            }
                                        });
                                    } else {
                                        // Bytes are buffered until a newline arrives. A line longer
                                        // than the 1024-byte buffer keeps only its first 1024 bytes.
                                        if (readBufferPosition < readBuffer.length) {
                                            readBuffer[readBufferPosition++] = b;
                                        }
                                    }
                                }
                            }
                        } catch (IOException ignored) {
                            // Any read error ends the loop for good. A new connectPrinter call is
                            // needed to start listening again.
                            stopWorker = true;
                        }
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printLog() {
        Log.d("jdoe", getMessage());
    }


    //Print Receipt Process
    @Override
    public ApplicationHelper getHelper() {
        // Supplies the shared ApplicationHelper, which the receipt builders use to get the current
        // site and user.
        return ApplicationHelper.getInstance();
    }

    /**
     * Builds the delivery copy of a receipt as plain text and does not send it. The caller passes
     * the result to sendPrint.
     */
    public String getDeliveryReceiptCopy(Order order, Context context) {

        // Site details fill the header and the user's name fills the Operator line, so both must
        // be available from the helper for this context.
        Site site = getHelper().getSite(context);
        User user = getHelper().getUser(context);

        StringBuffer sb = new StringBuffer();

        // The type defaults to 80mm when no printer or no type is stored. Any stored type other
        // than the exact strings 80mm or 58mm produces only the trailing blank lines.
        String type = "80mm";
        if (getPrinter(context) != null && getPrinter(context).getType() != null)
            type = getPrinter(context).getType();

        if (type.equals("80mm")) {
            // Four blank lines are fed before the first rule.
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("                   PRIDARIX                    ");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("      Online Restaurant Management System       ");
            sb.append("\n");
            sb.append("           " + site.getAddress());
            sb.append("\n");
            sb.append("             Phone No : " + site.getPhone());
            sb.append("\n");
            sb.append("           Email : " + site.getEmail());
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("    Order : " + order.getId());
            sb.append("\n");
            sb.append("    Date : " + order.getOrderDate());
            sb.append("\n");
            sb.append("    Operator : " + user.getName());
            sb.append("\n");
            sb.append("    KOT No : " + order.getKot());
            sb.append("\n");

            //Payment method
            if (order.getPaymentMode() == null) {
                // The payment label is chosen as follows. A null mode gives Other. On Delivery
                // gives COD when the type is missing or blank, for example a type of two spaces,
                // and otherwise gives COD, Coupon or Wallet on an exact match. Online and Other
                // print their label when the type is blank or equals the mode's own label. Any
                // other combination, for example Online with type Wallet or an unknown mode,
                // appends no payment text, leaving just the following newline.
                sb.append("    Payment : " + "Other");
            } else if (order.getPaymentMode().equals("On Delivery")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {

                    if (order.getPaymentType().equals("COD")) {
                        sb.append("    Payment : " + "COD");
                    } else if (order.getPaymentType().equals("Coupon")) {
                        sb.append("    Payment : " + "Coupon");
                    } else if (order.getPaymentType().equals("Wallet")) {
                        sb.append("    Payment : " + "Wallet");
                    }
                } else {
                    sb.append("    Payment : " + "COD");
                }
            } else if (order.getPaymentMode().equals("Online")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                    if (order.getPaymentType().equals("Online")) {
                        sb.append("    Payment : " + "Online Received");
                    }
                } else {
                    sb.append("    Payment : " + "Online Received");
                }
            } else if (order.getPaymentMode().equals("Other")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                    if (order.getPaymentType().equals("Other")) {
                        sb.append("    Payment : " + "Other");
                    }
                } else {
                    sb.append("    Payment : " + "Other");
                }
            }

            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("                    Delivery                    ");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("    Customer : " + order.getCustomerName());
            sb.append("\n");
            sb.append("    Phone No : " + order.getCustomerPhone());
            sb.append("\n");
            // getDeliveryMode is dereferenced here, so it must not be null. Carriage returns and
            // line feeds are stripped from the address so it prints as one logical line, and when
            // there is no address the delivery mode text is printed instead.
            if (order.getDeliveryMode().equals("Customer Takeaway")) {
                sb.append("    Address : " + "Customer Pickup");
            } else {
                sb.append("Address : " + (order.getAddress() == null ? order.getDeliveryMode() : order.getAddress().replace("\n","").replace("\r","")));
            }
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("  Description          Quantity         Amount  ");
            sb.append("\n");
            sb.append("------------------------------------------------");

            // getOrderItems must not be null. Each item takes two lines: its name, with the
            // sub-item name appended after a hyphen when present, then the quantity and amount
            // padded to sit under the column headings.
            for (OrderItem item : order.getOrderItems()) {
                sb.append("\n");

                if (item.getSubItemName() != null) {
                    sb.append("    " + item.getMenuItemName() + "-" + item.getSubItemName());
                } else {
                    sb.append("    " + item.getMenuItemName());
                }
                sb.append("\n");
                // The amount is quantity times unit price, formatted by
                // ApplicationUtil.toAmount. For example, 3 x 40.0 gives 120.0 before
                // formatting.
                sb.append("                           " + String.valueOf(item.getQuantity()) + "            " + ApplicationUtil.toAmount(item.getQuantity() * item.getPrice()));
            }
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            // These totals are read from the order as stored and are not recomputed from the item
            // lines above.
            sb.append("                                Total : " + ApplicationUtil.toAmount(order.getTotalAmount()));
            sb.append("\n");
            sb.append("                             Discount : " + ApplicationUtil.toAmount(order.getDiscount()));
            sb.append("\n");
            // The percentage is String.valueOf the tax value when both the tax and its value are
            // present. Otherwise the line reads Tax with an empty percent.
            sb.append("                            Tax " + ((order.getTax() != null && order.getTax().getValue() != null) ? String.valueOf(order.getTax().getValue()) : "") + "% : " + ApplicationUtil.toAmount(order.getTaxAmount()));
            sb.append("\n");
            sb.append("                           Bill Total : " + ApplicationUtil.toAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                        ========================");
            sb.append("\n");
            // Grand Total uses the same payable value as Bill Total but formats it through
            // toWholeAmount.
            sb.append("                          Grand Total : " + ApplicationUtil.toWholeAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                        ========================");
            sb.append("\n");
        } else if (type.equals("58mm")) {

            // The 58mm layout follows the same structure with a 32-character column header. The
            // site address, phone and email are left-aligned rather than padded.
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("            PRIDARIX           ");
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("  Restaurant Management System  ");
            sb.append("\n");
            sb.append(site.getAddress());
            sb.append("\n");
            sb.append("Phone No : " + site.getPhone());
            sb.append("\n");
            sb.append("Email : " + site.getEmail());
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("Order : " + order.getId());
            sb.append("\n");
            sb.append("Date : " + order.getOrderDate());
            sb.append("\n");
            sb.append("Operator : " + user.getName());
            sb.append("\n");
            sb.append("KOT No : " + order.getKot());
            sb.append("\n");

            //Payment method
            if (order.getPaymentMode() == null) {
                // Same payment-label rules as the 80mm branch, without the four-space indent.
                sb.append("Payment : " + "Other");
            } else if (order.getPaymentMode().equals("On Delivery")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {

                    if (order.getPaymentType().equals("COD")) {
                        sb.append("Payment : " + "COD");
                    } else if (order.getPaymentType().equals("Coupon")) {
                        sb.append("Payment : " + "Coupon");
                    } else if (order.getPaymentType().equals("Wallet")) {
                        sb.append("Payment : " + "Wallet");
                    }
                } else {
                    sb.append("Payment : " + "COD");
                }
            } else if (order.getPaymentMode().equals("Online")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                    if (order.getPaymentType().equals("Online")) {
                        sb.append("Payment : " + "Online Received");
                    }
                } else {
                    sb.append("Payment : " + "Online Received");
                }
            } else if (order.getPaymentMode().equals("Other")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                    if (order.getPaymentType().equals("Other")) {
                        sb.append("Payment : " + "Other");
                    }
                } else {
                    sb.append("Payment : " + "Other");
                }
            }

            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("            Delivery            ");
            sb.append("\n");
            sb.append("Customer : " + order.getCustomerName());
            sb.append("\n");
            sb.append("Phone No : " + order.getCustomerPhone());
            sb.append("\n");
            // Same delivery-mode and address rule as the 80mm branch, so getDeliveryMode must not
            // be null here too.
            if (order.getDeliveryMode().equals("Customer Takeaway")) {
                sb.append("Address : " + "Customer Pickup");
            } else {
                sb.append("Address : " + (order.getAddress() == null ? order.getDeliveryMode() : order.getAddress().replace("\n","").replace("\r","")));
            }
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("Description        Qty    Amount");
            sb.append("\n");
            sb.append("    ------------------------    ");

            // Same two-line item layout, with narrower padding to fit the shorter column header.
            for (OrderItem item : order.getOrderItems()) {
                sb.append("\n");
                if (item.getSubItemName() != null) {
                    sb.append(item.getMenuItemName() + "-" + item.getSubItemName());
                } else {
                    sb.append(item.getMenuItemName());
                }
                sb.append("\n");
                sb.append("                   " + String.valueOf(item.getQuantity()) + "      " + ApplicationUtil.toAmount(item.getQuantity() * item.getPrice()));
            }
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("            Total : " + ApplicationUtil.toAmount(order.getTotalAmount()));
            sb.append("\n");
            sb.append("         Discount : " + ApplicationUtil.toAmount(order.getDiscount()));
            sb.append("\n");
            sb.append("        Tax " + ((order.getTax() != null && order.getTax().getValue() != null) ? (String.valueOf(order.getTax().getValue())) : "") + "% : " + ApplicationUtil.toAmount(order.getTaxAmount()));
            sb.append("\n");
            sb.append("       Bill Total : " + ApplicationUtil.toAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                  ==============");
            sb.append("\n");
            sb.append("      Grand Total : " + ApplicationUtil.toWholeAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                  ==============");
            sb.append("\n");
        }

        // These five blank lines are appended for every type, so an unrecognised type returns
        // nothing else.
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");

        Log.d("jdoe", sb.toString());
        return sb.toString();
    }


    /**
     * Builds the customer copy. The header, payment label, items and totals follow the delivery
     * copy, but a Cash Memorandum section without an address replaces the delivery section, and
     * two notice lines end the receipt. This method does not append the extra block of trailing
     * blank lines.
     */
    public String getCustomerReceiptCopy(Order order, Context context) {

        Site site = getHelper().getSite(context);
        User user = getHelper().getUser(context);

        StringBuffer sb = new StringBuffer();

        String type = "80mm";
        if (getPrinter(context) != null && getPrinter(context).getType() != null)
            type = getPrinter(context).getType();

        if (type.equals("80mm")) {
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("                    PRIDARIX                   ");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("      Online Restaurant Management System       ");
            sb.append("\n");
            sb.append("           " + site.getAddress());
            sb.append("\n");
            sb.append("             Phone No : " + site.getPhone());
            sb.append("\n");
            sb.append("           Email : " + site.getEmail());
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("    Order : " + order.getId());
            sb.append("\n");
            sb.append("    Date : " + order.getOrderDate());
            sb.append("\n");
            sb.append("    Operator : " + user.getName());
            sb.append("\n");
            sb.append("    KOT No : " + order.getKot());
            sb.append("\n");
            //Payment method
            if (order.getPaymentMode() != null) {
                if (order.getPaymentMode().equals("On Delivery")) {
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {

                        if (order.getPaymentType().equals("COD")) {
                            sb.append("    Payment : " + "COD");
                        } else if (order.getPaymentType().equals("Coupon")) {
                            sb.append("    Payment : " + "Coupon");
                        } else if (order.getPaymentType().equals("Wallet")) {
                            sb.append("    Payment : " + "Wallet");
                        }
                    } else {
                        sb.append("    Payment : " + "COD");
                    }
                } else if (order.getPaymentMode().equals("Online")) {
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                        if (order.getPaymentType().equals("Online")) {
                            sb.append("    Payment : " + "Online Received");
                        }
                    } else {
                        sb.append("    Payment : " + "Online Received");
                    }
                } else if (order.getPaymentMode().equals("Other")) {
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                        if (order.getPaymentType().equals("Other")) {
                            sb.append("    Payment : " + "Other");
                        }
                    } else {
                        sb.append("    Payment : " + "Other");
                    }
                }
            } else {
                sb.append("    Payment : " + "Other");
            }


            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            // This section shows only the customer's name and phone, with no address line.
            sb.append("                Cash Memorandum                 ");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("    Customer : " + order.getCustomerName());
            sb.append("\n");
            sb.append("    Phone No : " + order.getCustomerPhone());
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("  Description          Quantity         Amount  ");
            sb.append("\n");
            sb.append("------------------------------------------------");

            for (OrderItem item : order.getOrderItems()) {
                sb.append("\n");
                if (item.getSubItemName() != null) {
                    sb.append("    " + item.getMenuItemName() + "-" + item.getSubItemName());
                } else {
                    sb.append("    " + item.getMenuItemName());
                }
                sb.append("\n");
                sb.append("                           " + String.valueOf(item.getQuantity()) + "            " + ApplicationUtil.toAmount(item.getQuantity() * item.getPrice()));
            }
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("                                Total : " + ApplicationUtil.toAmount(order.getTotalAmount()));
            sb.append("\n");
            sb.append("                             Discount : " + ApplicationUtil.toAmount(order.getDiscount()));
            sb.append("\n");
            // Here the tax amount is concatenated raw rather than through toAmount, so it may
            // print with a different number format than the other totals.
            sb.append("                            Tax " + ((order.getTax() != null && order.getTax().getValue() != null) ? String.valueOf(order.getTax().getValue()) : "") + "% : " + order.getTaxAmount());
            sb.append("\n");
            sb.append("                           Bill Total : " + ApplicationUtil.toAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                        ========================");
            sb.append("\n");
            sb.append("                          Grand Total : " + ApplicationUtil.toWholeAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                        ========================");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            // These notice lines are longer than the 48-character column header, so where they
            // break on paper depends on the printer.
            sb.append("We are not responsible for any kind of inconveniences if you do not consume your food within 60 minutes of delivery");
            sb.append("\n");
            sb.append("------------------------------------------------");
            sb.append("\n");
            sb.append("For more offers download and order on our Mobile Application");
            sb.append("\n");
        } else if (type.equals("58mm")) {

            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("            PRIDARIX           ");
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("  Restaurant Management System  ");
            sb.append("\n");
            sb.append(site.getAddress());
            sb.append("\n");
            sb.append("Phone No : " + site.getPhone());
            sb.append("\n");
            sb.append("Email : " + site.getEmail());
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("Order : " + order.getId());
            sb.append("\n");
            sb.append("Date : " + order.getOrderDate());
            sb.append("\n");
            sb.append("Operator : " + user.getName());
            sb.append("\n");
            sb.append("KOT No : " + order.getKot());
            sb.append("\n");

            //Payment method
            if (order.getPaymentMode() == null) {
                sb.append("Payment : " + "Other");
            } else if (order.getPaymentMode().equals("On Delivery")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {

                    if (order.getPaymentType().equals("COD")) {
                        sb.append("Payment : " + "COD");
                    } else if (order.getPaymentType().equals("Coupon")) {
                        sb.append("Payment : " + "Coupon");
                    } else if (order.getPaymentType().equals("Wallet")) {
                        sb.append("Payment : " + "Wallet");
                    }
                } else {
                    sb.append("Payment : " + "COD");
                }
            } else if (order.getPaymentMode().equals("Online")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                    if (order.getPaymentType().equals("Online")) {
                        sb.append("Payment : " + "Online Received");
                    }
                } else {
                    sb.append("Payment : " + "Online Received");
                }
            } else if (order.getPaymentMode().equals("Other")) {
                if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                    if (order.getPaymentType().equals("Other")) {
                        sb.append("Payment : " + "Other");
                    }
                } else {
                    sb.append("Payment : " + "Other");
                }
            }


            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            // Same Cash Memorandum layout at 58mm, again without an address.
            sb.append("        Cash Memorandum         ");
            sb.append("\n");
            sb.append("Customer : " + order.getCustomerName());
            sb.append("\n");
            sb.append("Phone No : " + order.getCustomerPhone());
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("Description        Qty    Amount");
            sb.append("\n");
            sb.append("    ------------------------    ");

            for (OrderItem item : order.getOrderItems()) {
                sb.append("\n");
                if (item.getSubItemName() != null) {
                    sb.append(item.getMenuItemName() + "-" + item.getSubItemName());
                } else {
                    sb.append(item.getMenuItemName());
                }
                sb.append("\n");
                sb.append("                   " + String.valueOf(item.getQuantity()) + "      " + ApplicationUtil.toAmount(item.getQuantity() * item.getPrice()));
            }
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("            Total : " + ApplicationUtil.toAmount(order.getTotalAmount()));
            sb.append("\n");
            sb.append("         Discount : " + ApplicationUtil.toAmount(order.getDiscount()));
            sb.append("\n");
            sb.append("        Tax " + ((order.getTax() != null && order.getTax().getValue() != null) ? (String.valueOf(order.getTax().getValue())) : "") + "% : " + ApplicationUtil.toAmount(order.getTaxAmount()));
            sb.append("\n");
            sb.append("       Bill Total : " + ApplicationUtil.toAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                  ==============");
            sb.append("\n");
            sb.append("      Grand Total : " + ApplicationUtil.toWholeAmount(order.getTotalPayable()));
            sb.append("\n");
            sb.append("                  ==============");
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            // Same two notice lines as the 80mm branch, also wider than the 32-character column
            // header.
            sb.append("We are not responsible for any kind of inconveniences if you do not consume your food within 60 minutes of delivery");
            sb.append("\n");
            sb.append("    ------------------------    ");
            sb.append("\n");
            sb.append("For more offers download and order on our Mobile Application");
            sb.append("\n");
        }


        // The result ends with the single newline after the last notice line, with no extra feed
        // block.
        Log.d("jdoe", sb.toString());
        return sb.toString();
    }

    /**
     * Produces one kitchen slip per unit rather than per item. An item with quantity 3 yields
     * three identical slips, and a quantity of zero or less yields none. Site and user are not
     * looked up here.
     */
    public String getKotCopy(Order order, Context context) {

        StringBuffer sb = new StringBuffer();

        String type = "80mm";
        if (getPrinter(context) != null && getPrinter(context).getType() != null)
            type = getPrinter(context).getType();


        if (type.equals("80mm")) {
            for (OrderItem item : order.getOrderItems()) {
                for (int i = 0; i < item.getQuantity(); i++) {
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("------------------------------------------------");
                    sb.append("      Order : " + order.getId());
                    sb.append("\n");
                    sb.append("      Date : " + order.getOrderDate());
                    sb.append("\n");
                    sb.append("------------------------------------------------");
                    sb.append("\n");
                    if (item.getSubItemName() != null) {
                        sb.append("      " + item.getMenuItemName() + "-" + item.getSubItemName());
                    } else {
                        sb.append("      " + item.getMenuItemName());
                    }
                    sb.append("\n");
                    // Each slip always shows quantity 1 and the unit price. For example, an item
                    // with quantity 2 and price 50 gives two slips, each showing 1 and toAmount of
                    // 50.
                    sb.append("                           " + String.valueOf(1) + "            " + ApplicationUtil.toAmount(item.getPrice()));
                    sb.append("\n");
                    sb.append("------------------------------------------------");
                }
            }
        } else if (type.equals("58mm")) {
            for (OrderItem item : order.getOrderItems()) {
                for (int i = 0; i < item.getQuantity(); i++) {
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("    ------------------------    ");
                    sb.append("Order : " + order.getId());
                    sb.append("\n");
                    sb.append("Date : " + order.getOrderDate());
                    sb.append("\n");
                    sb.append("    ------------------------    ");
                    sb.append("\n");
                    if (item.getSubItemName() != null) {
                        sb.append(item.getMenuItemName() + "-" + item.getSubItemName());
                    } else {
                        sb.append(item.getMenuItemName());
                    }
                    sb.append("\n");
                    sb.append("                   " + String.valueOf(1) + "      " + ApplicationUtil.toAmount(item.getPrice()));
                    sb.append("\n");
                    sb.append("    ------------------------    ");
                }
            }
        }

        // Four blank lines are fed once after all slips, not after each one.
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");

        Log.d("jdoe", sb.toString());
        return sb.toString();
    }


    /**
     * Each table is indexed by a pixel value of 0 or 1 and gives either 0 or the bit value for
     * that pixel's position in the byte. The eighth pixel is added directly as 0 or 1, so it needs
     * no table.
     */
    private int[] weight128 = {0, 128};
    private int[] weight64 = {0, 64};
    private int[] weight32 = {0, 32};
    private int[] weight16 = {0, 16};
    private int[] weight8 = {0, 8};
    private int[] weight4 = {0, 4};
    private int[] weight2 = {0, 2};

    /**
     * width is in printer dots. Only bit 0 of mode is kept when the command header is built.
     */
    public byte[] printBitmap(Bitmap bitmap, int width, int mode)
    {
        // round the width and height up to whole bytes of 8 dots
        width = (width + 7) / 8 * 8;
        // Height keeps the aspect ratio, truncated and then rounded up to a multiple of 8. For
        // example, width 380 becomes 384, and a 760 by 500 bitmap gives 384 * 500 / 760 = 252,
        // rounded up to 256, so it is resized to 384 by 256.
        int nHeight = width * bitmap.getHeight() / bitmap.getWidth();
        nHeight = (nHeight + 7) / 8 * 8;
        // The bitmap is resized only when its width differs. A bitmap that already has the target
        // width keeps its own height, which works because each row becomes its own command.
        if (bitmap.getWidth() != width) {
            bitmap = resizeImage(bitmap, width, nHeight);
        }
        // Steps run in order: grayscale, then thresholding to a 0 or 1 per pixel, then packing
        // into commands. The packing step needs the row width to match the rounded width used
        // here.
        Bitmap grayBitmap = toGrayScale(bitmap);
        byte[] dithered = thresholdToBlackWhiteImage(grayBitmap);
        return eachLinePixToCmd(dithered, width, mode);
    }

    /**
     * Scales each axis separately to hit the exact target size. Filtering is enabled for smoother
     * downscaling.
     */
    private Bitmap resizeImage(Bitmap bitmap, int width, int height)
    {
        int wd = bitmap.getWidth();
        int hd = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleW = (float) width / wd;
        float scaleH = (float) height / hd;
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(bitmap, 0, 0, wd, hd, matrix, true);
    }

    /**
     * A saturation of zero draws every pixel with equal red, green and blue, so the low byte read
     * later equals the pixel's gray level.
     */
    private Bitmap toGrayScale(Bitmap bmpOriginal)
    {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayScale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0F);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmpOriginal, 0.0F, 0.0F, paint);
        return bmpGrayScale;
    }

    /**
     * Returns one byte per pixel in row-major order, where 1 means black and 0 means white.
     */
    private byte[] thresholdToBlackWhiteImage(Bitmap mBitmap)
    {
        int[] pixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
        byte[] data = new byte[mBitmap.getWidth() * mBitmap.getHeight()];
        mBitmap.getPixels(pixels, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        formatKThreshold(pixels, mBitmap.getWidth(), mBitmap.getHeight(), data);
        return data;
    }

    // Marks pixels at or below the average brightness as black (1), the rest as white (0)
    private void formatKThreshold(int[] pixels, int width, int height, byte[] data)
    {
        // The threshold is the integer mean of the low colour byte. The sum is an int of at most
        // 255 per pixel, so it stays exact up to about 8.4 million pixels.
        int average = 0;

        int i = 0;
        for (int k = 0; k < height; k++) {
            for (int j = 0; j < width; j++) {
                int color = pixels[i];
                average += (color & 0xFF);
                i++;
            }
        }
        // For example, four pixels with brightness 0, 100, 200 and 255 sum to 555, and 555 / 2 / 2
        // gives a threshold of 138. The first two pixels become black and the last two become
        // white.
        int threshold = average / height / width;
        int pixelIndex = 0;
        for (int k = 0; k < height; k++) {
            for (int j = 0; j < width; j++) {
                int color = pixels[pixelIndex] & 0xFF;
                if (color > threshold) {
                    data[pixelIndex] = 0;
                } else {
                    data[pixelIndex] = 1;
                }
                pixelIndex++;
            }
        }
    }

    // Builds one ESC/POS raster command (GS v 0) per pixel line
    private byte[] eachLinePixToCmd(byte[] src, int nWidth, int nMode)
    {
        // The width is converted from dots to bytes per row. For example, 384 dots gives 48 bytes,
        // and each row then needs 8 header bytes plus 48 data bytes, which is 56.
        nWidth /= 8;
        // The row count is derived from the pixel total, so src must hold exactly whole rows of
        // nWidth times 8 pixels.
        int nHeight = src.length / (nWidth * 8);
        byte[] data = new byte[nHeight * (8 + nWidth)];
        int k = 0;
        for (int i = 0; i < nHeight; i++) {
            int offset = i * (8 + nWidth);
            data[(offset + 0)] = 29;
            data[(offset + 1)] = 118;
            data[(offset + 2)] = 48;
            // Header bytes 3 through 7 hold the mode bit, the row width in bytes as low then high
            // byte, and a height of one row as low then high byte.
            data[(offset + 3)] = ((byte) (nMode & 0x1));
            data[(offset + 4)] = ((byte) (nWidth % 256));
            data[(offset + 5)] = ((byte) (nWidth / 256));
            data[(offset + 6)] = 1;
            data[(offset + 7)] = 0;
            for (int j = 0; j < nWidth; j++) {
                // Eight pixels are packed with the leftmost pixel as the highest bit. For example,
                // pixels 1,0,1,1,0,0,0,1 give 128 + 32 + 16 + 1 = 177, which is stored as the
                // signed byte -79. k runs on across rows because each row consumes exactly nWidth
                // times 8 pixels.
                data[(offset + 8 + j)] = ((byte) (weight128[src[k]] + weight64[src[(k + 1)]] + weight32[src[(k + 2)]] + weight16[src[(k + 3)]] + weight8[src[(k + 4)]] + weight4[src[(k + 5)]] + weight2[src[(k + 6)]] + src[(k + 7)]));
                k += 8;
            }
        }
        return data;
    }
}
