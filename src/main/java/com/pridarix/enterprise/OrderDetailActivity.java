/*
 * Shows one order passed in as JSON under the intent extra "order", which Gson parses into an
 * Order. The screen fills labels for the id, item count, date, delivery mode, totals, tax,
 * customer, comment, source and state, then lists the order's items through CartItemAdapter.
 * Currency comes from the site that getHelper returns, and getHelper is the HelperInterface method
 * backed by the ApplicationHelper singleton. Most labels are set only when their field is present;
 * otherwise the layout's own text stays. The print menu item builds a customer receipt string with
 * PrintHelper and hands it to PrintActivity under the extra "print".
 */
package com.pridarix.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.PrintActivity;
import com.pridarix.common.adapters.CartItemAdapter;
import com.pridarix.common.constants.ParamConstants;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.helper.PrintHelper;
import com.pridarix.common.models.Order;
import com.pridarix.common.models.Tax;
import com.pridarix.common.utils.ApplicationUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OrderDetailActivity extends AppCompatActivity implements HelperInterface {

    private TextView txtOrderId;
    private TextView txtOrderDate;
    private TextView txtAddress;
    private TextView txtTotal;
    private TextView txtCartTotal;
    private TextView txtDiscount;
    private TextView txtTax;
    private TextView txtOrderFrom;
    private TextView txtTotalItems;
    private TextView txtCustomerName;
    private TextView txtCustomerContact;
    private TextView txtComment;
    private TextView txtEmpty;
    private TextView txtOrderState;

    private RecyclerView recyclerView;
    private CartItemAdapter cartItemAdapter;

    /**
     * This field is set once in onCreate from the intent JSON and read again when printing.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra is required, because order is dereferenced below without a null check.
        String orderStr = getIntent().getStringExtra("order");

        Gson gson = new Gson();
        order = gson.fromJson(orderStr, Order.class);

        txtOrderId = (TextView) findViewById(R.id.txt_order_id);
        txtOrderDate = (TextView) findViewById(R.id.txt_order_date);
        txtAddress = (TextView) findViewById(R.id.txt_address);
        txtTotal = (TextView) findViewById(R.id.txt_total);
        txtCartTotal = (TextView) findViewById(R.id.txt_cart_total);
        txtDiscount = (TextView) findViewById(R.id.txt_discount);
        txtTax = (TextView) findViewById(R.id.txt_tax);
        txtOrderFrom = (TextView) findViewById(R.id.txt_order_from);
        txtTotalItems = (TextView) findViewById(R.id.txt_total_items);
        txtCustomerName = (TextView) findViewById(R.id.txt_customer_name);
        txtCustomerContact = (TextView) findViewById(R.id.txt_customer_contact);
        txtComment = (TextView) findViewById(R.id.txt_comment);
        txtOrderState = (TextView) findViewById(R.id.txt_order_state);

        if (order.getId() != null) {
            txtOrderId.setText(getResources().getString(R.string.order_id) + " : " + order.getId());
        }
        if (order.getOrderItems() != null) {
            // This reads as " - N " plus the items label, where N is whatever
            // OrderHelper.getOrderCount returns, for example " - 3 items".
            txtTotalItems.setText(" - " + OrderHelper.getOrderCount(order) + " " + getResources().getString(R.string._items));
        }

        if (order.getOrderDate() != null) {
            txtOrderDate.setText(order.getOrderDate());
        }

        // Modes are matched by exact, case-sensitive text. "Home Delivery" without an address, or
        // any other mode, leaves txtAddress at its layout text.
        if (order.getDeliveryMode() != null && order.getDeliveryMode().equals("Customer Takeaway")) {
            txtAddress.setText(getResources().getString(R.string.customer_takeaway));
        } else if (order.getDeliveryMode() != null && order.getDeliveryMode().equals("Home Delivery") && order.getAddress() != null) {
            txtAddress.setText(order.getAddress());
        } else if (order.getDeliveryMode() != null && order.getDeliveryMode().equals("Dine In")) {
            txtAddress.setText(getResources().getString(R.string.dine_in));
        }

        // This block runs only when the total amount is present, but the figure it shows is the
        // total payable. For example, with currency "USD" and a payable of 12.5, COD gives "USD
        // 12.50 - " plus the COD label.
        if (order.getTotalAmount() != null) {
            String total;
            if (getHelper().getSite(this).getCurrency() != null) {
                total = getHelper().getSite(this).getCurrency() + " " + ApplicationUtil.toAmount(order.getTotalPayable());
            } else {
                total = String.valueOf(ApplicationUtil.toAmount(order.getTotalPayable()));
            }

            // A payment label is appended only for matching mode and type pairs: "On Delivery"
            // with COD, Coupon or Wallet, "Other" with "Other", and "Online" with "Online". Any
            // other pair, or a blank or whitespace-only type, leaves just the amount.
            if(order.getPaymentMode() != null){
                if(order.getPaymentMode().equals("On Delivery")) {
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                        if (order.getPaymentType().equals("COD")) {
                            total += " - " + getResources().getString(R.string.cod);
                        }else if(order.getPaymentType().equals("Coupon")){
                            total += " - " + getResources().getString(R.string.coupon);
                        }else if(order.getPaymentType().equals("Wallet")){
                            total += " - " + getResources().getString(R.string.wallet);
                        }
                    }
                }else if(order.getPaymentMode().equals("Other")){
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                        if(order.getPaymentType().equals("Other")){
                            total += " - " + getResources().getString(R.string.other);
                        }
                    }
                }else if(order.getPaymentMode().equals("Online")){
                    if (order.getPaymentType() != null && order.getPaymentType().trim().length() > 0) {
                        if(order.getPaymentType().equals("Online")){
                            total += " - " + getResources().getString(R.string.online);
                        }
                    }
                }
            }

            txtTotal.setText(total);
        }

        // The currency branch and the plain branch set the same three labels; only the "
        // <currency>" part differs. For example, a sub total reads "<sub_total label> USD
        // <amount>" here and "<sub_total label> <amount>" in the else branch.
        if (getHelper().getSite(this).getCurrency() != null) {
            String currency = getHelper().getSite(this).getCurrency();
            // Sub total comes from totalAmount, not from totalPayable, which the total line above
            // uses.
            txtCartTotal.setText(getResources().getString(R.string.sub_total) + " " + currency + " " + ApplicationUtil.toAmount(order.getTotalAmount()));
            txtDiscount.setText(getResources().getString(R.string.discounts) + " " + currency + " " + ApplicationUtil.toAmount(order.getDiscount()));
            Tax tax = order.getTax();
            // A named tax shows its name and rate, such as "VAT 5.0% : USD 2.00". Without a tax
            // object the generic tax label is used.
            if(tax != null){
                txtTax.setText(tax.getName() + " " + tax.getValue() + "%" + " : " + currency + " " + ApplicationUtil.toAmount(order.getTaxAmount()));
            }else {
                txtTax.setText(getResources().getString(R.string.tax) + " " + currency + " " + ApplicationUtil.toAmount(order.getTaxAmount()));
            }

        } else {
            txtCartTotal.setText(getResources().getString(R.string.sub_total) + " " + ApplicationUtil.toAmount(order.getTotalAmount()));
            txtDiscount.setText(getResources().getString(R.string.discounts) + " " + ApplicationUtil.toAmount(order.getDiscount()));
            Tax tax = order.getTax();
            // This is the same named-tax versus generic-label choice as in the currency branch,
            // without the currency code.
            if(tax != null){
                txtTax.setText(tax.getName() + " " + tax.getValue() + "%" + " : " + ApplicationUtil.toAmount(order.getTaxAmount()));
            }else {
                txtTax.setText(getResources().getString(R.string.tax) + " " + ApplicationUtil.toAmount(order.getTaxAmount()));
            }
        }

        if (order.getCustomerName() != null) {
            txtCustomerName.setText(getResources().getString(R.string.customer) + " : " + order.getCustomerName());
        }

        if (order.getCustomerPhone() != null) {
            txtCustomerContact.setText(getResources().getString(R.string.phone) + " : " + order.getCustomerPhone());
        }

        // A null comment shows the comment_na text; an empty string still shows the "Comment : "
        // prefix.
        if (order.getComment() != null) {
            txtComment.setText(getResources().getString(R.string.comment) + " : " + order.getComment());
        } else {
            txtComment.setText(getResources().getString(R.string.comment_na));
        }

        // Source codes map to labels: "Web" to web, "B2B" to pos, "B2C" to app. Any other value
        // leaves the layout text.
        if(order.getSource() != null){
            if(order.getSource().equals("Web")){
                txtOrderFrom.setText(getResources().getString(R.string.web));
            }
            else if(order.getSource().equals("B2B")){
                txtOrderFrom.setText(getResources().getString(R.string.pos));
            }
            else if(order.getSource().equals("B2C")){
                txtOrderFrom.setText(getResources().getString(R.string.app));
            }
        }

        // The state is compared with the ParamConstants values and its label is wrapped in
        // parentheses, for example "(" + order_packed + ")". An unmatched state leaves the field
        // unchanged.
        if(order.getOrderState() != null){
            if(order.getOrderState().equals(ParamConstants.ORDER_STATE_UNDER_PROCESS)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_offline_cart) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_PLACED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_placed_) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_ACCEPTED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_accepted) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_PACKED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_packed) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_DISPATCHED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_dispatched) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_DELIVERED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_delivered) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_CANCELED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_canceled) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_RETURNED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_returned) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_SUCCESS)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_success_) + ")");
            }else if(order.getOrderState().equals(ParamConstants.ORDER_STATE_CANCELED)){
                txtOrderState.setText("(" + getResources().getString(R.string.order_canceled) + ")");
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        txtEmpty = findViewById(R.id.txt_empty);

        // The adapter is built empty and then filled with the order's items through swap; txtEmpty
        // is passed in for the adapter's own use.
        cartItemAdapter = new CartItemAdapter(this,new ArrayList<>(),txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cartItemAdapter);
        cartItemAdapter.swap(order.getOrderItems());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart menu supplies the action_edit and action_print items handled below.
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.action_edit){
            // Edit does nothing beyond closing this screen, the same as the home button.
            finish();
        }else if(id == R.id.action_print){
            if(order != null) {
                // The receipt text is built from the parsed order and sent as a plain string
                // extra; PrintActivity receives text only, not the Order object.
                String printStr = PrintHelper.getInstance().getCustomerReceiptCopy(order, this);
                Intent intent = new Intent(this, PrintActivity.class);
                intent.putExtra("print", printStr);
                startActivity(intent);
            }
        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
