/*
 * Checks the Bluetooth printing path against Robolectric's Bluetooth shadows. It covers choosing
 * and saving a bonded printer, PrintActivity sending text or pointing to settings, and
 * PrintHelper's receipt and kitchen-ticket layouts for 80mm and 58mm paper. It also checks
 * PrintHelper's raster image bytes and its reader of lines coming back from the printer.
 * pairPrinters bonds fake devices and drains what the app writes into a buffer that printed reads,
 * while savePrinter stores the printer that PreferenceUtil hands back. PrintHelper.getInstance()
 * is shared, and tests clear its printer with setPrinter(null) before saving one of another width.
 */
package com.pridarix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridarix.StubTest;
import com.pridarix.common.helper.PrintHelper;
import com.pridarix.common.models.Order;
import com.pridarix.common.models.Printer;
import com.pridarix.common.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** Job 7: printer settings, PrintActivity, and PrintHelper's receipts and image commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PrintingTest extends StubTest {

    @Before
    public void signInAndForgetThePrinter() throws Exception {
        signInAs("outletadmin@spiceroute.test", "Outlet@123");
    }

    /**
     * Bonds devices with these names; the shadows give every device the same socket, whose output
     * is drained into the returned buffer (the paper).
     */
    public static ByteArrayOutputStream pairPrinters(String... names) throws IOException {
        // The app gets BLUETOOTH_CONNECT before any device exists, so its reads of device names
        // and sockets are permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A LinkedHashSet keeps the names in the order given, which the settings test relies on to
        // find Counter-58 at position 1.
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (int i = 0; i < names.length; i++) {
            // Each index gives its own hardware address, so every name becomes a distinct device.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(names[i]);
            devices.add(device);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(devices);
        // Since every device shares one socket, the first device's output sink carries whatever
        // the app writes to any printer.
        InputStream sink = shadowOf(devices.iterator().next().createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).getOutputStreamSink();
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        Thread drain = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (true) {
                try {
                    // Blocks until the app writes; a negative count means the stream has ended,
                    // which stops the thread.
                    int n = sink.read(buffer);
                    if (n < 0) {
                        return;
                    }
                    // Writes and reads of the buffer share its lock, because printed is called
                    // from the test thread while this thread fills it.
                    synchronized (paper) {
                        paper.write(buffer, 0, n);
                    }
                } catch (IOException writerThreadEnded) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        // As a daemon, the loop does not keep the JVM running; it stops only at end of stream or
        // on interrupt.
        drain.setDaemon(true);
        drain.start();
        return paper;
    }

    /**
     * ISO-8859-1 turns each byte into one char, so the string's length equals the number of bytes
     * printed.
     */
    public static String printed(ByteArrayOutputStream paper) {
        synchronized (paper) {
            return new String(paper.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stores a printer holding only a name and a paper type, as the settings screen would.
     */
    private static void savePrinter(String name, String type) {
        Printer printer = new Printer();
        printer.setName(name);
        printer.setType(type);
        PreferenceUtil.setPrinter(RuntimeEnvironment.getApplication(), printer);
    }

    @Test
    public void settingsListBondedDevicesAndSaveTheChosenPrinterAndPaper() throws Exception {
        pairPrinters("Kitchen-80", "Counter-58");
        PrinterSettingsActivity settings = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.list_printer_devices);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Counter-58", list.getAdapter().getItem(1));
        assertEquals("No printer saved", text(settings, R.id.txt_printer_saved));

        shadowOf(list).performItemClick(1);
        ((RadioButton) settings.findViewById(R.id.rdb_printer_58mm)).setChecked(true);
        // Saving connects in the background, and the saved printer is checked only after the
        // result line reports the connection.
        settings.findViewById(R.id.btn_printer_save).performClick();
        waitFor(() -> text(settings, R.id.txt_printer_result).equals("Connected to Counter-58"));
        assertEquals("Printer: Counter-58 (58mm)", text(settings, R.id.txt_printer_saved));
        Printer saved = PreferenceUtil.getPrinter(context);
        assertEquals("Counter-58", saved.getName());
        assertEquals("58mm", saved.getType());
    }

    @Test
    public void printActivityConnectsAndSendsTheText() throws Exception {
        ByteArrayOutputStream paper = pairPrinters("Kitchen-80", "Counter-58");
        savePrinter("Counter-58", "58mm");
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class,
                new Intent(context, PrintActivity.class).putExtra("print", "Order : 9\nTotal : 90.00\n")).setup().get();
        waitFor(() -> text(print, R.id.txt_print_result).equals("Sent to the printer Counter-58"));
        // The text is 24 bytes, 10 for the order line and 14 for the total line, and four more
        // newlines follow, 28 in all. Waiting for that length means the whole job has arrived.
        waitFor(() -> printed(paper).length() == 28);
        assertEquals("Order : 9\nTotal : 90.00\n\n\n\n\n", printed(paper));
    }

    @Test
    public void withoutAPrinterTheCodesMessageAndAWayToSettings() {
        // No printer was paired or saved, so the message appears both as a toast and on screen,
        // and the settings button is offered.
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class,
                new Intent(context, PrintActivity.class).putExtra("print", "Order : 9")).setup().get();
        assertEquals("Please add printer settings", ShadowToast.getTextOfLatestToast());
        assertEquals("Please add printer settings", text(print, R.id.txt_print_result));
        View settings = print.findViewById(R.id.btn_print_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        assertEquals(PrinterSettingsActivity.class.getName(),
                shadowOf(print).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Finds the stub's order row with this id and maps it to Order with Gson; returns null when
     * there is none.
     */
    private Order order(int id) {
        for (com.google.gson.JsonElement order : stub.getStore().getTable("orders")) {
            if (order.getAsJsonObject().get("id").getAsInt() == id) {
                return new Gson().fromJson(order, Order.class);
            }
        }
        return null;
    }

    /**
     * Every rule line, meaning any line holding ---, must be exactly the paper's width in
     * characters: 48 on 80mm, 32 on 58mm. The failing line serves as the message.
     */
    private static void assertRules(String receipt, int width) {
        for (String line : receipt.split("\n")) {
            if (line.contains("---")) {
                assertEquals(line, width, line.length());
            }
        }
    }

    @Test
    public void receiptTotalsAndLayoutsFor80And58mm() {
        Order order = order(6); // Butter Chicken-Half 1 x 200, Butter Naan 1 x 50, GST 5%, 292.5
        PrintHelper helper = PrintHelper.getInstance();
        savePrinter("Kitchen-80", "80mm");
        String wide = helper.getCustomerReceiptCopy(order, context);
        assertRules(wide, 48);
        assertTrue(wide.contains("\n    Operator : Vikram Shet\n"));
        assertTrue(wide.contains("\n    Butter Chicken-Half\n                           1            200.00\n"));
        assertTrue(wide.contains("\n                                Total : 250.00\n"));
        // Items total 200 + 50 = 250, and 5% of 250 is 12.5; the 80mm layout prints the tax as
        // 12.5, the 58mm one as 12.50.
        assertTrue(wide.contains("\n                            Tax 5.0% : 12.5\n"));
        assertTrue(wide.contains("\n                           Bill Total : 292.50\n"));
        // Grand Total is the bill total rounded to a whole number: 292.50 gives 293.
        assertTrue(wide.contains("\n                          Grand Total : 293\n"));
        String wideKot = helper.getKotCopy(order, context);
        // one ticket a unit: Butter Chicken-Half and Butter Naan
        assertEquals(2, wideKot.split("Order : 6").length - 1);
        assertTrue(wideKot.contains("\n      Butter Naan\n                           1            50.00\n"));

        // The shared helper's printer is cleared so the 58mm printer saved next is the one used.
        helper.setPrinter(null);
        savePrinter("Counter-58", "58mm");
        String narrow = helper.getCustomerReceiptCopy(order, context);
        assertRules(narrow, 32);
        assertTrue(narrow.contains("\nButter Chicken-Half\n                   1      200.00\n"));
        assertTrue(narrow.contains("\n        Tax 5.0% : 12.50\n"));
        assertTrue(narrow.contains("\n      Grand Total : 293\n"));
        String delivery = helper.getDeliveryReceiptCopy(order, context);
        assertRules(delivery, 32);
        assertTrue(delivery.contains("\nAddress : 17 5th Cross, 6th Block, Koramangala\n"));
        // a dine-in order has no address: its delivery mode stands on the line
        assertTrue(helper.getDeliveryReceiptCopy(order(8), context).contains("\nAddress : Dine In\n"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCommandsAreOneRasterLinePerPixelRow() {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Columns 0 to 7 are black and 8 to 15 stay white, so each pixel row is one byte of set
        // dots followed by one byte of clear dots.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        byte[] bytes = PrintHelper.getInstance().printBitmap(bitmap, 13, 3);
        // width 13 rounds up to 16 dots = 2 bytes; mode keeps its lowest bit; left half black
        assertEquals(8 * 10, bytes.length);
        for (int row = 0; row < 8; row++) {
            // Each row is eight fixed bytes, then two bytes of dots: 0xFF for the eight black ones
            // and 0 for the eight white ones. The fourth byte is 1 from mode 3, and the fifth is
            // the 2-byte width.
            assertArrayEquals(new byte[]{29, 118, 48, 1, 2, 0, 1, 0, (byte) 0xFF, 0},
                    Arrays.copyOfRange(bytes, row * 10, row * 10 + 10));
        }
        // a wider width scales the image, keeping its aspect: 32 x 16 dots
        byte[] scaled = PrintHelper.getInstance().printBitmap(bitmap, 32, 0);
        // Scaled from 16 x 8 to 32 x 16, each of the 16 rows is 8 fixed bytes plus 4 bytes of
        // dots, 192 in all.
        assertEquals(16 * (8 + 4), scaled.length);
        assertArrayEquals(new byte[]{29, 118, 48, 0, 4, 0, 1, 0}, Arrays.copyOf(scaled, 8));
    }

    @Test
    public void deliveryReceiptOfAnOrderWithNoPaymentMode() {
        Order order = order(6);
        order.setPaymentMode(null);
        PrintHelper helper = PrintHelper.getInstance();
        savePrinter("Kitchen-80", "80mm");
        // A missing payment mode prints as Other, indented four spaces on 80mm and flush left on
        // 58mm.
        assertTrue(helper.getDeliveryReceiptCopy(order, context).contains("\n    Payment : Other\n"));
        helper.setPrinter(null);
        savePrinter("Counter-58", "58mm");
        assertTrue(helper.getDeliveryReceiptCopy(order, context).contains("\nPayment : Other\n"));
    }

    @Test
    public void aLineFromThePrinterLongerThanItsBufferKeepsTheReaderGoing() throws Exception {
        pairPrinters("Counter-58");
        savePrinter("Counter-58", "58mm");
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class).setup().get();
        PrintHelper helper = PrintHelper.getInstance();
        // connected on the main looper, where the reader hands each line it reads
        helper.connectPrinter(activity);
        assertEquals("Bluetooth Opened", helper.getMessage());
        // Bytes written to this feeder are what the app reads back from the printer's socket.
        java.io.OutputStream fromPrinter = shadowOf(BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).getInputStreamFeeder();
        // 1100 dots with no newline form one line longer than the reader's buffer; Ready then
        // follows as a line of its own.
        byte[] status = new byte[1100];
        Arrays.fill(status, (byte) '.');
        fromPrinter.write(status);
        fromPrinter.write("\nReady\n".getBytes(StandardCharsets.US_ASCII));
        // The helper's message becomes the last line read, so seeing Ready shows the reader went
        // on past the long line.
        waitFor(() -> "Ready".equals(helper.getMessage()));
        helper.closePrinter();
    }
}
