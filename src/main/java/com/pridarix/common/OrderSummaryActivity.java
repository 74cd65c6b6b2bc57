/*
 * Read-only summary of the order held in ApplicationHelper: its date, the site address, the total,
 * subtotal, discount and tax lines, and its item list. Every amount is taken from the order as
 * already computed and formatted by ApplicationUtil.toAmount. The two branches differ only in
 * whether the site currency is placed before each amount. Items are listed by a CartItemAdapter
 * that is also given the empty-list text view.
 */
package com.pridarix.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.CartItemAdapter;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.Tax;
import com.pridarix.common.utils.ApplicationUtil;

import java.util.ArrayList;

public class OrderSummaryActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener{

    private TextView txtOrderDate;
    private TextView txtAddress;
    private RecyclerView recyclerView;
    private CartItemAdapter cartItemAdapter;
    private TextView txtEmpty;
    private TextView txtSubtotal;
    private TextView txtDiscount;
    private TextView txtTax;
    private TextView txtTotal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtOrderDate = findViewById(R.id.txt_order_date);
        txtAddress = findViewById(R.id.txt_address);
        txtSubtotal = findViewById(R.id.txt_subtotal);
        txtTax = findViewById(R.id.txt_tax);
        txtDiscount = findViewById(R.id.txt_discount);
        txtTotal = findViewById(R.id.txt_total);
        // Runs after txtAddress is found above, since setAddress writes into it.
        setAddress();
        txtOrderDate.setText(getHelper().getOrder().getOrderDate());
        if(getHelper().getSite(this).getCurrency() != null){
            String currency = getHelper().getSite(this).getCurrency();
            // The total line uses the order's total payable, while the subtotal line uses its
            // total amount.
            txtTotal.setText(getResources().getString(R.string.total)+" "+currency+" "+
                    ApplicationUtil.toAmount(getHelper().getOrder().getTotalPayable()));

            txtSubtotal.setText(getResources().getString(R.string.sub_total)+" "+currency+" "+
                    ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount()));

            txtDiscount.setText(getResources().getString(R.string.discounts)+" "+currency+" "+
                    ApplicationUtil.toAmount(getHelper().getOrder().getDiscount()));

            Tax tax = getHelper().getOrder().getTax();
            // With a tax object, the label shows its name and rate; for example, name "GST" with
            // value 5 gives "GST 5% : " followed by currency and amount. Without one, the generic
            // tax label is used.
            if(tax != null){
                txtTax.setText(tax.getName()+" "+tax.getValue()+"% : "+currency+" "+
                        ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()));
            } else {
                txtTax.setText(getResources().getString(R.string.tax)+" "+currency+" "+
                        ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()));
            }
        } else {
            // Same four lines as above without the currency prefix, used when the site has no
            // currency.
            txtTotal.setText(getResources().getString(R.string.total)+" "+
                    ApplicationUtil.toAmount(getHelper().getOrder().getTotalPayable()));

            txtSubtotal.setText(getResources().getString(R.string.sub_total)+" "+
                    ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount()));

            txtDiscount.setText(getResources().getString(R.string.discounts)+" "+
                    ApplicationUtil.toAmount(getHelper().getOrder().getDiscount()));

            Tax tax = getHelper().getOrder().getTax();
            if(tax != null){
                txtTax.setText(tax.getName()+" "+tax.getValue()+"% : "+
                        ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()));
            } else {
                txtTax.setText(getResources().getString(R.string.tax)+" "+
                        ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()));
            }
        }

        recyclerView = findViewById(R.id.recycler_view);
        txtEmpty = findViewById(R.id.txt_empty);
        // The adapter starts with an empty list and is filled by swap with the order's items once
        // the RecyclerView is set up.
        cartItemAdapter = new CartItemAdapter(this, new ArrayList<>(), txtEmpty);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cartItemAdapter);
        cartItemAdapter.swap(getHelper().getOrder().getOrderItems());
    }

    /**
     * Joins the site's non-null address parts with ", ". For example, address "12 Main St", city
     * null and state "S" give "12 Main St, S". If only the address is null, the text starts with
     * ", ". When every part is null, the layout default text stays.
     */
    private void setAddress(){
        StringBuffer buffer = new StringBuffer();
        Site site = getHelper().getSite(this);
        if(site.getAddress() != null)
            buffer.append(site.getAddress());
        if(site.getCity() != null)
            buffer.append(", "+site.getCity());
        if(site.getState() != null)
            buffer.append(", "+site.getState());
        if(site.getCountry() != null)
            buffer.append(", "+site.getCountry());
        if(buffer.length() > 0)
            txtAddress.setText(buffer.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Up closes the summary and returns to the previous screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {

    }
}
