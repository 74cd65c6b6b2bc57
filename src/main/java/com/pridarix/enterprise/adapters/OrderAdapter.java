/*
 * Shows a list of orders as card rows and drives each order to its next state. The `position`
 * field, fixed at construction, picks which action buttons every row shows and what they do.
 * Actions go through a yes/no dialog, then a background POST, then optional receipt printing, then
 * a list refresh through `OrdersActivity.updateOrderList`, so the hosting activity must be an
 * `OrdersActivity`. Delivery-boy assignment runs `GetDeliveryBoys`, then `assignDeliveryBoy`, then
 * `processOrder`. Payment settlement runs `settlePayment`, then `SetPaymentsTask`.
 */
package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.constants.ParamConstants;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.helper.PrintHelper;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.DeliveryBoy;
import com.pridarix.common.models.Order;
import com.pridarix.common.models.Payment;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.enterprise.OrderDetailActivity;
import com.pridarix.enterprise.OrdersActivity;
import com.pridarix.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * Backing list of rows. `swap` clears and refills this same list instance, so the list passed
     * to the constructor is changed in place by later swaps.
     */
    private List<Order> orders;
    /**
     * Tab code read by binding and by the click handlers: 1 to 8 each map to a set of row actions.
     * Any other value leaves the action views as a recycled holder last showed them.
     */
    private int position;
    private Activity activity;
    /**
     * Empty-state label; `swap` makes it visible when there is nothing to show and hides it
     * otherwise.
     */
    private TextView txtEmpty;

    public OrderAdapter(Activity activity, List<Order> orders, int position, TextView txtEmpty) {
        this.orders = orders;
        this.activity = activity;
        this.position = position;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Replaces the content rather than appending to it. A null or empty argument leaves the
     * adapter empty and reveals `txtEmpty`. INVISIBLE, not GONE, keeps the label's layout space so
     * the screen does not shift.
     */
    public void swap(List<Order> orders){
        this.orders.clear();
        if(orders != null && orders.size() > 0){
            this.orders.addAll(orders);
            txtEmpty.setVisibility(View.INVISIBLE);
        }else{
            txtEmpty.setVisibility(View.VISIBLE);
        }
        // Redraws every row, since no finer change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Held as final so the click listeners created below act on this row's order even after
        // the holder is recycled.
        final Order order = orders.get(position);
        if(order.getId() != null){
            // Each field is set in both branches, so a recycled holder never keeps text from the
            // order it showed before.
            holder.txtOrderId.setText(activity.getResources().getString(R.string.order_id)+" : "+order.getId());
        }else{
            holder.txtOrderId.setText("");
        }
        if(order.getOrderItems() != null){
            // The count comes from `OrderHelper`, not from the list size, and is written as a
            // suffix to the id line, for example " - 3 items".
            holder.txtTotalItems.setText(" - "+ OrderHelper.getOrderCount(order)+" "+activity.getResources().getString(R.string._items));
        }else{
            holder.txtTotalItems.setText("");
        }
        if(order.getOrderDate() != null){
            holder.txtOrderDate.setText(order.getOrderDate());
        }else{
            holder.txtOrderDate.setText("");
        }
        // The text is shown only when a total amount exists, but the figure written is the total
        // payable.
        if(order.getTotalAmount() != null){
            String amount = "";
            // With a site currency the text reads currency, a space, then the amount; without one
            // it is just the amount.
            if(getHelper().getSite(activity).getCurrency() != null){
                amount = getHelper().getSite(activity).getCurrency()+" "+ApplicationUtil.toAmount(order.getTotalPayable());
            }else{
                amount = String.valueOf(ApplicationUtil.toAmount(order.getTotalPayable()));
            }
            // Appends a payment label only for matching mode and type pairs. "On Delivery" takes
            // COD, Coupon or Wallet; "Other" takes "Other"; "Online" takes "Online". For example,
            // mode "On Delivery" with type "Wallet" gives "<amount> - <wallet label>". Any other
            // combination, or a blank type, leaves the amount bare.
            if(order.getPaymentMode() != null){
                if(order.getPaymentMode().equals("On Delivery")){
                    if(order.getPaymentType() != null && order.getPaymentType().trim().length() > 0){
                        if(order.getPaymentType().equals("COD")){
                            amount = amount+" - "+activity.getResources().getString(R.string.cod);
                        }else if(order.getPaymentType().equals("Coupon")){
                            amount = amount+" - "+activity.getResources().getString(R.string.coupon);
                        }else if(order.getPaymentType().equals("Wallet")){
                            amount = amount+" - "+activity.getResources().getString(R.string.wallet);
                        }
                    }
                }else if(order.getPaymentMode().equals("Other")) {
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                        if(order.getPaymentType().equals("Other")){
                            amount = amount+" - "+activity.getResources().getString(R.string.other);
                        }
                    }
                }else if(order.getPaymentMode().equals("Online")) {
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                        if(order.getPaymentType().equals("Online")){
                            amount = amount+" - "+activity.getResources().getString(R.string.online);
                        }
                    }
                }
            }
            holder.txtTotal.setText(amount);
        }else{
            holder.txtTotal.setText("");
        }
        if(order.getCustomerName() != null){
            holder.txtCustomerName.setText(activity.getResources().getString(R.string.customer)+" : "+order.getCustomerName());
        }else{
            holder.txtCustomerName.setText("");
        }
        if(order.getCustomerPhone() != null){
            holder.txtCustomerContact.setText(activity.getResources().getString(R.string.phone)+" : "+order.getCustomerPhone());
        }else{
            holder.txtCustomerContact.setText("");
        }
        // A home delivery with no address, or an unknown mode, empties the address text a recycled
        // holder showed; so do the other fields whose value is null.
        if(order.getDeliveryMode() != null && order.getDeliveryMode().equals("Customer Takeaway")){
            holder.txtAddress.setText(activity.getResources().getString(R.string.customer_takeaway));
        }else if(order.getDeliveryMode() != null && order.getDeliveryMode().equals("Home Delivery") && order.getAddress() != null) {
            holder.txtAddress.setText(order.getAddress());
        }else if(order.getDeliveryMode() != null && order.getDeliveryMode().equals("Dine In")) {
            holder.txtAddress.setText(activity.getResources().getString(R.string.dine_in));
        }else{
            holder.txtAddress.setText("");
        }
        // Maps the order source to a label: Web to the web string, B2B to the POS string, B2C to
        // the app string. Unknown sources show nothing.
        if(order.getSource() != null){
            if(order.getSource().equals("Web")){
                holder.txtOrderFrom.setText(activity.getResources().getString(R.string.web));
            }else if(order.getSource().equals("B2B")) {
                holder.txtOrderFrom.setText(activity.getResources().getString(R.string.pos));
            }else if(order.getSource().equals("B2C")) {
                holder.txtOrderFrom.setText(activity.getResources().getString(R.string.app));
            }else{
                holder.txtOrderFrom.setText("");
            }
        }else{
            holder.txtOrderFrom.setText("");
        }
        // Sets the action buttons for the current tab. Visibility is set on every bind because
        // holders are reused across rows. Tabs 2, 3, 5, 7 and 8 hide the first action, so only the
        // second one is clickable there.
        if(this.position == 1){
            holder.txtAction1.setVisibility(View.VISIBLE);
            holder.txtAction2.setVisibility(View.VISIBLE);
            holder.txtAction1.setText(activity.getResources().getString(R.string.cancel));
            holder.txtAction2.setText(activity.getResources().getString(R.string.accept));
        }else if(this.position == 2){
            holder.txtAction1.setVisibility(View.INVISIBLE);
            holder.txtAction2.setVisibility(View.VISIBLE);
            holder.txtAction2.setText(activity.getResources().getString(R.string.pack));
        }else if(this.position == 3){
            holder.txtAction1.setVisibility(View.INVISIBLE);
            holder.txtAction2.setVisibility(View.VISIBLE);
            holder.txtAction2.setText(activity.getResources().getString(R.string._dispatch));
        }else if(this.position == 4){
            holder.txtAction1.setVisibility(View.VISIBLE);
            holder.txtAction2.setVisibility(View.VISIBLE);
            holder.txtAction1.setText(activity.getResources().getString(R.string._returned));
            holder.txtAction2.setText(activity.getResources().getString(R.string._delivered));
        }else if(this.position == 5){
            holder.txtAction1.setVisibility(View.INVISIBLE);
            holder.txtAction2.setVisibility(View.VISIBLE);
            holder.txtAction1.setText(activity.getResources().getString(R.string._settle));
            holder.txtAction2.setText(activity.getResources().getString(R.string._settle));
        }else if(this.position == 6){
            holder.txtAction1.setVisibility(View.VISIBLE);
            holder.txtAction2.setVisibility(View.VISIBLE);
            holder.txtAction1.setText(activity.getResources().getString(R.string.view));
            holder.txtAction2.setText(activity.getResources().getString(R.string.re_print));
        }else if(this.position == 7 || this.position == 8){
            holder.txtAction1.setVisibility(View.INVISIBLE);
            holder.txtAction2.setVisibility(View.VISIBLE);
            holder.txtAction2.setText(activity.getResources().getString(R.string.view));
        }
        // The listeners are rebuilt on each bind and read `position` when clicked. Tab 1 cancels,
        // tab 4 marks the order returned, and tab 6 opens the details. Other tabs ignore this
        // click.
        holder.txtAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderAdapter.this.position == 1) {
                    processOrder(order, ParamConstants.ORDER_STATE_CANCELED,activity.getResources().getString(R.string.cancel_order));
                }else if (OrderAdapter.this.position == 4) {
                    processOrder(order, ParamConstants.ORDER_STATE_RETURNED,activity.getResources().getString(R.string.return_order));
                }else if(OrderAdapter.this.position == 6){
                    // The order travels to the detail screen as a JSON string under the "order"
                    // extra.
                    activity.startActivity(new Intent(activity, OrderDetailActivity.class).putExtra("order",new Gson().toJson(order)));
                }
            }
        });
        // The second action moves the order forward one step in tabs 1 to 5: accept, pack,
        // dispatch, deliver, settle. Tab 6 reprints, and tabs 7 and 8 open the details.
        holder.txtAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderAdapter.this.position == 1) {
                    processOrder(order, ParamConstants.ORDER_STATE_ACCEPTED,activity.getResources().getString(R.string.accept_order));
                } else if (OrderAdapter.this.position == 2) {
                    processOrder(order, ParamConstants.ORDER_STATE_PACKED,activity.getResources().getString(R.string.pack_order));
                } else if (OrderAdapter.this.position == 3) {
                    processOrder(order, ParamConstants.ORDER_STATE_DISPATCHED, activity.getResources().getString(R.string.dispatch_order));
                } else if (OrderAdapter.this.position == 4) {
                     processOrder(order, ParamConstants.ORDER_STATE_DELIVERED,activity.getResources().getString(R.string.deliver_order));
                } else if(OrderAdapter.this.position == 5){
                    processOrder(order, ParamConstants.ORDER_STATE_SUCCESS, activity.getResources().getString(R.string.settle_order_status));
                }else if(OrderAdapter.this.position == 6){
                    rePrintOrder(order);
                }else if(OrderAdapter.this.position == 7 || OrderAdapter.this.position == 8){
                    activity.startActivity(new Intent(activity, OrderDetailActivity.class).putExtra("order",new Gson().toJson(order)));
                }
            }
        });
        // Tapping the card opens the details in every tab, on top of whatever the action buttons
        // do.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, OrderDetailActivity.class).putExtra("order",new Gson().toJson(order)));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which the constructor does not reject.
        return orders != null ? orders.size() : 0;
    }

    /**
     * Opens a picker of delivery boys for the order. Skip dispatches without an assignee. Assign
     * first stores the chosen id on the order, which `ProcessOrderTask` then copies into its
     * request. Both buttons still pass through `processOrder`'s confirmation before anything is
     * sent.
     */
    private void assignDeliveryBoy(final Order order, List<DeliveryBoy> deliveryBoys){
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AppDialogThemeAccent);
        dialog.setTitle(R.string.assign_delivery_boy);
        dialog.setContentView(R.layout.dialog_delivery_boy);
        TextView txtEmpty = (TextView) dialog.findViewById(R.id.txt_empty);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with an empty list so the picker can show even when loading failed; `swap` fills
        // it only when there is data.
        final SelectDeliveryBoyAdapter adapter = new SelectDeliveryBoyAdapter(activity,new ArrayList<DeliveryBoy>(),txtEmpty);
        recyclerView.setAdapter(adapter);
        // A null or empty list shows an error toast, but the dialog still opens so the user can
        // skip assignment.
        if(deliveryBoys != null && deliveryBoys.size() > 0){
            adapter.swap(deliveryBoys);
        }else{
            Toast.makeText(activity,activity.getResources().getString(R.string.error_in_loading_delivery_boy),Toast.LENGTH_SHORT).show();
        }
        Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOrder(order, ParamConstants.ORDER_STATE_DISPATCHED,activity.getResources().getString(R.string.dispatch_order));
                dialog.dismiss();
            }
        });
        Button btnAssign = (Button) dialog.findViewById(R.id.btn_assign);
        btnAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryBoy deliveryBoy = adapter.getSelectedDeliveryBoy();
                // With nothing selected, the dialog stays open and only a toast is shown.
                if(deliveryBoy != null){
                    // Changes the order object held by this adapter's list, not a copy.
                    order.setDeliveryUserId(String.valueOf(deliveryBoy.getId()));
                    processOrder(order, ParamConstants.ORDER_STATE_DISPATCHED,activity.getResources().getString(R.string.dispatch_order));
                    dialog.dismiss();
                }else{
                    Toast.makeText(activity,activity.getResources().getString(R.string.select_delivery_boy),Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads the delivery boys of the current site in the background and then opens
     * `assignDeliveryBoy` for the order given at construction. The progress dialog is created in
     * `onPreExecute` and cancelled in `onPostExecute`, both on the UI thread.
     */
    public class GetDeliveryBoys extends AsyncTask<Void, Void, Boolean> {
        private Order order;
        private List<DeliveryBoy> deliveryBoys;
        private Dialog progress;

        public GetDeliveryBoys(Order order){
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApi("GetDeliveryBoys");
            common.setMethod("POST");
            // The request body is a `Site` carrying only the current site's id.
            Site site = new Site();
            site.setId(getHelper().getSite(activity).getId());
            common.setRequest(new Gson().toJson(site));
            HttpInvoker httpInvoker = new HttpInvoker();
            String response = null;
            try {
                response = httpInvoker.loadFromNetwork(common,activity);
                if(response != null) {
                    // A `TypeToken` is needed because a plain `List.class` would lose the element
                    // type to erasure, and Gson would build generic maps instead of `DeliveryBoy`
                    // objects.
                    Type type = new TypeToken<List<DeliveryBoy>>() {
                    }.getType();
                    deliveryBoys = new Gson().fromJson(response, type);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached on an `IOException` or a null response; `deliveryBoys` is then still null.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progress.cancel();
            // Runs whatever the result was; on failure the null list makes the picker show its
            // load-error toast.
            assignDeliveryBoy(order,deliveryBoys);
        }
    }

    /**
     * Reprints an existing order after a yes/no prompt. The print sequence matches the dispatch
     * branch of `ProcessOrderTask`: delivery copy, customer copy, a QR image, then blank lines to
     * feed the paper. With no printer added, confirming does nothing.
     */
    private void rePrintOrder(final Order order){
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.re_print))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(activity.getResources().getString(R.string.do_you_want_to_print_this_order))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(PrintHelper.isPrinterAdded(activity)){
                            String printText = PrintHelper.getInstance().getDeliveryReceiptCopy(order,activity);
                            PrintHelper.getInstance().sendPrint(printText);
                            printText = PrintHelper.getInstance().getCustomerReceiptCopy(order,activity);
                            PrintHelper.getInstance().sendPrint(printText);
                            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_qrcode);
                            byte[] bytes = PrintHelper.getInstance().printBitmap(bitmap,150,0);
                            PrintHelper.getInstance().sendData(bytes);
                            // The trailing newlines push the printed output past the printer's
                            // cutting or tear point.
                            PrintHelper.getInstance().sendPrint("\n\n\n\n");
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), null)
                .show();
    }

    /**
     * Asks before any state change; `text` becomes the dialog title. Only "yes" starts the network
     * task, while "no" has a null listener and just closes the dialog.
     */
    private void processOrder(final Order order, final String status,String text){
        new AlertDialog.Builder(activity)
                .setTitle(text)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(activity.getResources().getString(R.string.do_you_want_to_process_this_order))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ProcessOrderTask(order,status).execute();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), null)
                .show();
    }

    /**
     * Sends one state change for one order. `onPostExecute` then prints according to the new state
     * and refreshes the list through the hosting `OrdersActivity`.
     */
    class ProcessOrderTask extends AsyncTask<Void, Void, Boolean> {
        private Order order;
        private String status;
        private Dialog progress;

        public ProcessOrderTask(Order order, String status){
            this.order = order;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Builds a slim request instead of sending the full order: id, site, org, new state
            // and, if set, the delivery user. Gson skips null fields by default, so clearing the
            // items keeps them out of the JSON.
            Order ord = new Order();
            ord.setOrderItems(null);
            ord.setId(order.getId());
            ord.setSiteId(order.getSiteId());
            ord.setOrgId(order.getOrgId());
            ord.setOrderState(status);
            if(order.getDeliveryUserId() != null){
                ord.setDeliveryUserId(order.getDeliveryUserId());
            }
            Gson gson = new Gson();
            Common common = new Common();
            common.setMethod("POST");
            common.setApi("changeorderstatus");
            common.setRequest(gson.toJson(ord));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, activity);
                // Only a response body of exactly "success" counts. Any other text, a null body or
                // an `IOException` yields false and the error toast.
                if(response != null && response.equals("success")){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The spinner is dismissed before the result is handled, so it closes on failure too.
            progress.cancel();
            if(success){
                // Printing follows a successful server change only. Packing prints the KOT copy;
                // dispatching prints the delivery and customer copies plus the QR image. Other
                // states print nothing.
                if(status.equals(ParamConstants.ORDER_STATE_PACKED)){
                    if(PrintHelper.isPrinterAdded(activity)){
                        String printText = PrintHelper.getInstance().getKotCopy(order,activity);
                        PrintHelper.getInstance().sendPrint(printText);
                    }
                }else if(status.equals(ParamConstants.ORDER_STATE_DISPATCHED)){
                    if(PrintHelper.isPrinterAdded(activity)){
                        String printText = PrintHelper.getInstance().getDeliveryReceiptCopy(order,activity);
                        PrintHelper.getInstance().sendPrint(printText);
                        printText = PrintHelper.getInstance().getCustomerReceiptCopy(order,activity);
                        PrintHelper.getInstance().sendPrint(printText);
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_qrcode);
                        byte[] bytes = PrintHelper.getInstance().printBitmap(bitmap,150,0);
                        PrintHelper.getInstance().sendData(bytes);
                        PrintHelper.getInstance().sendPrint("\n\n\n\n");
                    }
                }
                ((OrdersActivity)activity).updateOrderList();
            }else{
                Toast.makeText(activity,activity.getResources().getString(R.string.error_in_processing_order),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dialog that splits the order total across COD, Wallet and Coupon amounts and sends the
     * split. The title shows the whole-number total that the entered amounts must add up to.
     */
    private void settlePayment(final Order order){
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AppDialogThemeAccent);
        dialog.setTitle(activity.getResources().getString(R.string.settle_order_amount)+" "+ApplicationUtil.toWholeAmount(order.getTotalAmount()));
        dialog.setContentView(R.layout.dialog_settle_payment);
        final EditText edtCod = (EditText) dialog.findViewById(R.id.edt_cod);
        final EditText edtWallet = (EditText) dialog.findViewById(R.id.edt_wallet);
        final EditText edtCoupon = (EditText) dialog.findViewById(R.id.edt_coupon);
        // When the order already has payments, the field for each known payment type is filled
        // from that payment. Unknown types and null types are skipped.
        if(order.getPayments() != null && order.getPayments().size() > 0){
            for(Payment payment : order.getPayments()){
                if(payment.getPaymentType() != null) {
                    if (payment.getPaymentType().equals("COD")) {
                        edtCod.setText(payment.getPaymentType());
                    } else if (payment.getPaymentType().equals("Wallet")) {
                        edtWallet.setText(payment.getPaymentType());
                    } else if (payment.getPaymentType().equals("Coupon")) {
                        edtCoupon.setText(payment.getPaymentType());
                    }
                }
            }
        }else {
            // Without payments, only the field matching the payment mode gets the total payable;
            // any other mode leaves all three fields blank.
            if(order.getPaymentMode().equals("COD")){
                edtCod.setText(String.valueOf(ApplicationUtil.toAmount(order.getTotalPayable())));
            }else if(order.getPaymentMode().equals("Coupon")){
                edtCoupon.setText(String.valueOf(ApplicationUtil.toAmount(order.getTotalPayable())));
            }else if(order.getPaymentMode().equals("Wallet")){
                edtWallet.setText(String.valueOf(ApplicationUtil.toAmount(order.getTotalPayable())));
            }
        }
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnSettle = (Button) dialog.findViewById(R.id.btn_settle);
        btnSettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cod = edtCod.getText().toString();
                String wallet = edtWallet.getText().toString();
                String coupon = edtCoupon.getText().toString();
                double codAmount = 0.0;
                double couponAmount = 0.0;
                double walletAmount = 0.0;
                List<Payment> paymentList = new ArrayList<Payment>();
                // Blank fields count as zero, so a user may fill only the fields in use.
                if(cod != null && cod.trim().length() > 0){
                    codAmount = Double.parseDouble(cod);
                }
                if(coupon != null && coupon.trim().length() > 0){
                    couponAmount = Double.parseDouble(coupon);
                }
                if(wallet != null && wallet.trim().length() > 0){
                    walletAmount = Double.parseDouble(wallet);
                }
                // The entered sum must equal the whole-number total exactly. For example, COD 100
                // plus Wallet 50 with Coupon blank sums to 150.0, which passes only if the whole
                // amount is 150. A mismatch keeps the dialog open and shows a toast.
                if(codAmount+walletAmount+couponAmount == ApplicationUtil.toWholeAmount(order.getTotalAmount()).doubleValue()){
                    // All three types are sent every time, including zero amounts. Where the order
                    // already has a payment of a type, that same object is reused, so `setAmount`
                    // also changes the payment held in this adapter's order.
                    Payment codPayment = getSubPayment(order,"COD");
                    codPayment.setAmount(codAmount);
                    paymentList.add(codPayment);
                    Payment walletPayment = getSubPayment(order,"Wallet");
                    walletPayment.setAmount(walletAmount);
                    paymentList.add(walletPayment);
                    Payment couponPayment = getSubPayment(order,"Coupon");
                    couponPayment.setAmount(couponAmount);
                    paymentList.add(couponPayment);
                    // The request carries only the order id and the new payments.
                    Order ord = new Order();
                    ord.setId(order.getId());
                    ord.setPayments(paymentList);
                    new SetPaymentsTask(ord).execute();
                    // Dismissed right after the task starts. The task reports its own failure by
                    // toast, so the dialog is not needed to show errors.
                    dialog.dismiss();
                }else{
                    Toast.makeText(activity,activity.getResources().getString(R.string.settlement_not_matching_with_original_amount),Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    // Returns the order's existing payment of the given type, or a new zero-amount one.
    private Payment getSubPayment(Order order, String paymentType){
        // The first payment with a matching type wins, and payments with a null type are passed
        // over. A null order or an empty payment list falls through to the new zero-amount
        // payment.
        Payment subPayment = null;
        boolean isSet = false;
        if(order != null && order.getPayments() != null && order.getPayments().size() > 0){
            for(Payment payment : order.getPayments()){
                if(payment.getPaymentType() != null && payment.getPaymentType().equals(paymentType)){
                    subPayment = payment;
                    isSet = true;
                    break;
                }
            }
        }
        if(!isSet){
            subPayment = new Payment(Double.valueOf(0.0),paymentType);
        }
        return subPayment;
    }

    /**
     * Posts an order's payment split to the server and refreshes the list on success. Like the
     * other tasks, it shows a spinner for the duration and treats only the exact body "success" as
     * success.
     */
    public class SetPaymentsTask extends AsyncTask<Void, Void, Boolean> {
        private Order order;
        private Dialog progress;

        public SetPaymentsTask(Order order){
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApi("SetSubPayments");
            common.setMethod("POST");
            common.setRequest(new Gson().toJson(order));
            HttpInvoker httpInvoker = new HttpInvoker();
            String response = null;
            try {
                response = httpInvoker.loadFromNetwork(common,activity);
                if(response != null && response.equals("success")){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached on an `IOException` or on any body other than "success".
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progress.cancel();
            if(success){
                ((OrdersActivity)activity).updateOrderList();
            }else{
                Toast.makeText(activity,activity.getResources().getString(R.string.error_in_processing_order),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up each row's views once per inflated row. `onBindViewHolder` then sets their text,
     * visibility and listeners without repeated `findViewById` calls.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder{
        public TextView txtOrderId;
        public TextView txtTotalItems;
        public TextView txtOrderDate;
        public TextView txtTotal;
        public TextView txtOrderFrom;
        public TextView txtAddress;
        public TextView txtCustomerName;
        public TextView txtCustomerContact;
        public TextView txtAction1;
        public TextView txtAction2;
        public CardView cardView;
        public CustomViewHolder(View itemView) {
            super(itemView);
            txtOrderId = (TextView) itemView.findViewById(R.id.txt_order_id);
            txtTotalItems = (TextView) itemView.findViewById(R.id.txt_total_items);
            txtOrderDate = (TextView) itemView.findViewById(R.id.txt_order_date);
            txtTotal = (TextView) itemView.findViewById(R.id.txt_total);
            txtOrderFrom = (TextView) itemView.findViewById(R.id.txt_order_from);
            txtAddress = (TextView) itemView.findViewById(R.id.txt_address);
            txtCustomerName = (TextView) itemView.findViewById(R.id.txt_customer_name);
            txtCustomerContact = (TextView) itemView.findViewById(R.id.txt_customer_contact);
            txtAction1 = (TextView) itemView.findViewById(R.id.txt_action1);
            txtAction2 = (TextView) itemView.findViewById(R.id.txt_action2);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Implements `HelperInterface` with the shared `ApplicationHelper` instance. Its
     * `getSite(activity)` provides the currency shown in each row and the site id sent when
     * loading delivery boys.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
