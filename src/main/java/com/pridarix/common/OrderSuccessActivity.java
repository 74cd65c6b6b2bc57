/*
 * Confirmation screen for a placed order. It shows the order id and a payment message from the
 * order held in ApplicationHelper. The message depends on payment mode and on whether the site has
 * a currency. Up, back and the track order button all clear the shared order, then finish.
 */
package com.pridarix.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.utils.ApplicationUtil;

public class OrderSuccessActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener{

    private TextView txtTrackingId;
    private TextView txtPaymentId;
    private Button btnTrackOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtTrackingId = findViewById(R.id.txt_tracking_id);
        txtPaymentId = findViewById(R.id.txt_payment_id);
        btnTrackOrder = findViewById(R.id.btn_track_order);
        btnTrackOrder.setOnClickListener(this);
        // The order must already be stored in ApplicationHelper when this screen starts; its id is
        // read directly.
        txtTrackingId.setText(getResources().getString(R.string.your_order_id_is)+" : "
                +getHelper().getOrder().getId());
        // Only the exact modes "On Delivery" and "Online" produce a message. A null or any other
        // mode leaves the payment text at its layout default.
        if(getHelper().getOrder().getPaymentMode() != null){
            if(getHelper().getSite(this).getCurrency() != null){
                String currency = getHelper().getSite(this).getCurrency();
                if(getHelper().getOrder().getPaymentMode().equals("On Delivery")){
                    // For example, currency "X" and amount 250 give the "please be ready" text,
                    // then "X", then the toAmount form of 250 and a full stop.
                    txtPaymentId.setText(getResources().getString(R.string.please_be_ready_with_order_amount_of)+" "+currency+" "+ ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount())+".");
                } else if(getHelper().getOrder().getPaymentMode().equals("Online")){
                    // The online message adds the payment reference number after the amount.
                    txtPaymentId.setText(getResources().getString(R.string.your_payment_of)+ " "+currency+" "
                            + ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount())
                            +" "+getResources().getString(R.string.successfully_done_payment_reference_number)+" "+getHelper().getOrder().getPaymentRefNo()+".");
                }
            } else {
                // Same two messages without the currency prefix, used when the site has no
                // currency.
                if(getHelper().getOrder().getPaymentMode().equals("On Delivery")){
                    txtPaymentId.setText(getResources().getString(R.string.please_be_ready_with_order_amount_of)+ " "+ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount())+".");
                } else if(getHelper().getOrder().getPaymentMode().equals("Online")){
                    txtPaymentId.setText(getResources().getString(R.string.your_payment_of)+ " "+ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount())
                            +" "+getResources().getString(R.string.successfully_done_payment_reference_number)+" "+getHelper().getOrder().getPaymentRefNo()+".");
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Shared by Up and back. It clears the stored order before finishing, so later screens no
     * longer see the placed order.
     */
    public void onBack(){
        getHelper().setOrder(null);
        finish();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The track order button ends the same way as back and opens no other screen itself.
        if(viewId == R.id.btn_track_order){
            getHelper().setOrder(null);
            finish();
        }
    }
}
