/*
 * Checkout builds on the Order that getHelper().getOrder() returns, and onCreate and onClick each
 * fetch it again. onCreate closes the screen when the order is missing or has no items. Otherwise
 * it recomputes the totals and shows them. onClick writes the chosen payment mode and type onto
 * the order and checks the network before starting PlaceOrderTask. The task shows a progress
 * dialog, posts the order as JSON and treats only a reply that carries an id as success. It then
 * copies the server's answer back onto the order, sends the order status and moves on to
 * OrderSuccessActivity.
 */
package com.pridarix.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridarix.common.constants.AppConstants;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.MessagingHelper;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Order;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Checkout of the cart Order held by ApplicationHelper: shows the amounts, takes how the customer
 * pays (on delivery in cash or by wallet, or other), places the order with "placeorder", keeps the
 * id the server gave it, tells the site's devices of it and opens OrderSuccessActivity.
 */
public class PaymentActivity extends UpActivity implements HelperInterface, View.OnClickListener {

    /**
     * Filled once by showTotals from onCreate; nothing refreshes them afterwards.
     */
    private TextView txtItems, txtSubtotal, txtDiscount, txtTax, txtTotal;
    /**
     * onClick tests these in the order cash, wallet, other, and the first checked one wins; with
     * none checked, the order is not sent.
     */
    private RadioButton rdbCod, rdbWallet, rdbOther;
    /**
     * Also serves as the anchor view for every message shown on this screen.
     */
    private Button btnPlaceOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UpActivity's overload sets the layout, the up arrow and the title in one call.
        setContentView(R.layout.activity_payment, R.string.payment_title);

        txtItems = findViewById(R.id.txt_payment_items);
        txtSubtotal = findViewById(R.id.txt_payment_subtotal);
        txtDiscount = findViewById(R.id.txt_payment_discount);
        txtTax = findViewById(R.id.txt_payment_tax);
        txtTotal = findViewById(R.id.txt_payment_total);
        rdbCod = findViewById(R.id.rdb_payment_cod);
        rdbWallet = findViewById(R.id.rdb_payment_wallet);
        rdbOther = findViewById(R.id.rdb_payment_other);
        btnPlaceOrder = findViewById(R.id.btn_place_order);
        btnPlaceOrder.setOnClickListener(this);

        Order order = getHelper().getOrder();
        // The return matters: without it, the null or empty order would reach setCartTotal and
        // showTotals after finish().
        if (order == null || order.getOrderItems() == null || order.getOrderItems().size() == 0) {
            finish();
            return;
        }
        // The coupon path writes the discount without recomputing, so the totals are brought up
        // to date before they are shown and sent.
        OrderHelper.setCartTotal(order);
        showTotals(order);
    }

    /**
     * Each line is a label, a space, the currency prefix and the amount; with currency "USD" the
     * prefix is "USD ", and with no currency it is empty, so the amount follows the label
     * directly.
     */
    private void showTotals(Order order) {
        String currency = getHelper().getSite(this).getCurrency() != null
                ? getHelper().getSite(this).getCurrency() + " " : "";
        // The item count comes from OrderHelper.getOrderCount, not from the order passed in.
        txtItems.setText(getResources().getString(R.string.items) + " " + OrderHelper.getOrderCount());
        txtSubtotal.setText(getResources().getString(R.string.sub_total) + " " + currency
                + ApplicationUtil.toAmount(order.getTotalAmount()));
        txtDiscount.setText(getResources().getString(R.string.discounts) + " " + currency
                + ApplicationUtil.toAmount(order.getDiscount()));
        // With a tax object the label is built from it: name "VAT" and value 5 give "VAT 5% : "
        // followed by the prefix and amount. Otherwise the generic tax label is used.
        if (order.getTax() != null) {
            txtTax.setText(order.getTax().getName() + " " + order.getTax().getValue() + "% : " + currency
                    + ApplicationUtil.toAmount(order.getTaxAmount()));
        } else {
            txtTax.setText(getResources().getString(R.string.tax) + " " + currency
                    + ApplicationUtil.toAmount(order.getTaxAmount()));
        }
        txtTotal.setText(getResources().getString(R.string.total) + " " + currency
                + ApplicationUtil.toAmount(order.getTotalPayable()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_place_order) {
            // The order is read again here, so mode and type land on whatever order the helper
            // holds at click time and go out in the request JSON.
            Order order = getHelper().getOrder();
            if (rdbCod.isChecked()) {
                // Cash and wallet share the on-delivery mode and differ only in payment type.
                order.setPaymentMode(AppConstants.PAYMENT_MODE_ON_DELIVERY);
                order.setPaymentType(AppConstants.PAYMENT_TYPE_COD);
            } else if (rdbWallet.isChecked()) {
                order.setPaymentMode(AppConstants.PAYMENT_MODE_ON_DELIVERY);
                order.setPaymentType(AppConstants.PAYMENT_TYPE_WALLET);
            } else if (rdbOther.isChecked()) {
                order.setPaymentMode(AppConstants.PAYMENT_MODE_OTHER);
                order.setPaymentType(AppConstants.PAYMENT_TYPE_OTHER);
            } else {
                ApplicationUtil.showMessage(btnPlaceOrder, getResources().getString(R.string.payment_select_mode));
                return;
            }
            // With no connection the mode and type stay set on the order, and a later tap
            // overwrites them.
            if (NetworkUtil.checkNetworkConnection(this)) {
                new PlaceOrderTask(order).execute();
            } else {
                ApplicationUtil.showMessageNoConnection(btnPlaceOrder, this);
            }
        }
    }

    /**
     * A non-static inner class, so it can reach the activity's views, helper and context.
     */
    class PlaceOrderTask extends AsyncTask<Void, Void, Order> {

        private Dialog progress;
        private Order order;

        PlaceOrderTask(Order order) {
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and cancelled at the start of
            // onPostExecute.
            progress = ApplicationUtil.getProgress(PaymentActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Order doInBackground(Void... params) {
            // Wraps the order in a Common request for the "placeorder" API. It returns null for a
            // null or non-JSON reply, a reply without an id, or an IOException, and each of these
            // ends in the error message.
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("placeorder");
            common.setMethod("POST");
            common.setRequest(gson.toJson(order));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, PaymentActivity.this);
                if (response != null && ApplicationUtil.isValidJSON(response)) {
                    Order placed = gson.fromJson(response, Order.class);
                    // A well-formed reply with no id still counts as failure.
                    if (placed.getId() != null) {
                        return placed;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Order placed) {
            progress.cancel();
            if (placed != null) {
                // The id is always copied. Mode and type are copied only when the server sent
                // them, so otherwise the customer's choice stays.
                order.setId(placed.getId());
                if (placed.getPaymentMode() != null) {
                    order.setPaymentMode(placed.getPaymentMode());
                }
                if (placed.getPaymentType() != null) {
                    order.setPaymentType(placed.getPaymentType());
                }
                // Runs only after the id and payment fields have been written onto the order.
                new MessagingHelper().sendOrderStatus(PaymentActivity.this);
                startActivity(new Intent(PaymentActivity.this, OrderSuccessActivity.class));
                // Finishing keeps Back from returning to a checkout that has already been placed.
                finish();
            } else {
                // On failure the screen stays open with the same order, so the button can be
                // pressed again.
                ApplicationUtil.showMessage(btnPlaceOrder, getResources().getString(R.string.error_in_processing_order));
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // Every call returns the same ApplicationHelper singleton.
        return ApplicationHelper.getInstance();
    }
}
