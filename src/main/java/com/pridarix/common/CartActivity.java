/*
 * Shows the cart held in the shared order from ApplicationHelper and lets the user annotate, print
 * or clear it, apply or clear a coupon, and move on to payment, an address screen or back. The
 * integer type, set once from the app's package name in onCreate, selects flavor-specific behavior
 * in updateCartTotal, onPrepareOptionsMenu and the checkout click. Every method reads and writes
 * the same order through getHelper(), so the comment, discount, coupon or clearing done here is
 * what later screens see. Coupon codes are checked by a background POST in ApplyCouponTask, then
 * against minimum-order rules before addCoupon stores them and updateCartTotal redraws.
 */
package com.pridarix.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.CartAdapter;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.helper.PrintHelper;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Coupon;
import com.pridarix.common.models.Tax;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own click listener for both the checkout and apply buttons, dispatching on view id
 * in onClick.
 */
public class CartActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;

    private Button btnCheckout, btnApply;
    private EditText edtCouponCode;
    private TextInputLayout inputCouponCode;
    private LinearLayout layoutCart, layoutCoupon;
    private TextView txtItems, txtTotal, txtSubtotal, txtTax, txtDiscount, txtEmpty;
    /**
     * Flavor selector 0, 1 or 2; a package matching none of the three checks keeps the default 0
     * and behaves like the first case.
     */
    int type=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before updateCartTotal at the end of onCreate, which reads type to choose
        // labels and panel visibility.
        if(getApplicationContext().getPackageName().equals("com.pridarix.digital")){
            this.type = 0;
        }else if(getApplicationContext().getPackageName().equals("com.pridarix.enterprise")){
            this.type = 1;
        }else if(getApplicationContext().getPackageName().equals("com.pridarix.b2c")){
            this.type = 2;
        }

        edtCouponCode = findViewById(R.id.edt_promo_code);
        inputCouponCode = findViewById(R.id.input_promo_code);

        layoutCoupon = findViewById(R.id.layout_coupon);
        layoutCart = findViewById(R.id.layout_cart);
        txtItems = findViewById(R.id.txt_items);
        txtSubtotal = findViewById(R.id.txt_subtotal);
        txtTotal = findViewById(R.id.txt_total);
        txtTax = findViewById(R.id.txt_tax);
        txtDiscount = findViewById(R.id.txt_discount);

        btnCheckout = findViewById(R.id.btn_proceed_to_checkout);
        btnCheckout.setOnClickListener(this);

        btnApply = findViewById(R.id.btn_apply);
        btnApply.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        txtEmpty = findViewById(R.id.txt_empty);
        // The adapter starts with an empty list; the real items are swapped in just below.
        cartAdapter = new CartAdapter(this, new ArrayList<>(), txtEmpty);
        recyclerView.setAdapter(cartAdapter);

        // A missing order or a null item list still swaps in an empty list, so the adapter is
        // given a list rather than null.
        if(getHelper().getOrder()!=null && getHelper().getOrder().getOrderItems()!=null){
            cartAdapter.swap(getHelper().getOrder().getOrderItems());

        }else{
            cartAdapter.swap(new ArrayList<>());
        }

        // Rendering totals last also calls invalidateOptionsMenu, so the menu matches the loaded
        // cart.
        updateCartTotal();
    }

    /**
     * Re-renders totals, coupon state and button label from the shared order, and refreshes the
     * options menu. An order whose item list is null shows as an empty cart.
     */
    public void updateCartTotal(){

        if(getHelper().getOrder()!=null && getHelper().getOrder().getOrderItems()!=null && getHelper().getOrder().getOrderItems().size()>0){
            if(this.type==0 || this.type==1){
                // For types 0 and 1 the coupon panel and payment label appear only when launched
                // with extra type set to checkout; otherwise the button reads continue shopping.
                // Type 2 always shows them.
                if(getIntent().hasExtra("type") && getIntent().getStringExtra("type").equals("checkout")){
                    layoutCoupon.setVisibility(View.VISIBLE);
                    btnCheckout.setText(getResources().getString(R.string.proceed_to_payment));
                }else{
                    layoutCoupon.setVisibility(View.GONE);
                    btnCheckout.setText(getResources().getString(R.string.continue_shopping));
                }
            }else{
                layoutCoupon.setVisibility(View.VISIBLE);
                btnCheckout.setText(getResources().getString(R.string.proceed_to_payment));
            }
            layoutCart.setVisibility(View.VISIBLE);

            // The item count comes from OrderHelper's static getOrderCount, not from the list size
            // tested above.
            txtItems.setText(getResources().getString(R.string.items)+" "+ OrderHelper.getOrderCount() );

            // With a currency set, each amount is prefixed by it; otherwise the same four lines
            // print bare amounts.
            if(getHelper().getSite(this).getCurrency()!=null){
                String currency = getHelper().getSite(this).getCurrency();
                txtTotal.setText(getResources().getString(R.string.total)+" "+currency+" "+ApplicationUtil.toAmount(getHelper().getOrder().getTotalPayable()));
                txtSubtotal.setText(getResources().getString(R.string.sub_total)+" "+currency+" "+ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount()) );
                txtDiscount.setText(getResources().getString(R.string.discounts)+" "+currency+" "+ApplicationUtil.toAmount(getHelper().getOrder().getDiscount()) );
                Tax tax = getHelper().getOrder().getTax();
                if(tax!=null){
                    // A named tax shows its name and rate, e.g. name VAT, value 5 and currency EUR
                    // render as "VAT 5% : EUR " plus the formatted tax amount.
                    txtTax.setText(tax.getName()+" "+tax.getValue()+"% : "+currency+" "+ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()) );
                }else{
                    txtTax.setText(getResources().getString(R.string.tax)+" "+currency +" " + ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()) );
                }
            }else{
                txtTotal.setText(getResources().getString(R.string.total)+" "+ ApplicationUtil.toAmount(getHelper().getOrder().getTotalPayable()));
                txtSubtotal.setText(getResources().getString(R.string.sub_total)+" " + ApplicationUtil.toAmount(getHelper().getOrder().getTotalAmount()) );
                txtDiscount.setText(getResources().getString(R.string.discounts)+" "+ApplicationUtil.toAmount(getHelper().getOrder().getDiscount()) );
                Tax tax = getHelper().getOrder().getTax();
                if(tax!=null){
                    txtTax.setText(tax.getName()+" "+tax.getValue()+"% : " + ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()) );
                }else{
                    txtTax.setText(getResources().getString(R.string.tax)+" " + ApplicationUtil.toAmount(getHelper().getOrder().getTaxAmount()) );
                }
            }

            // A positive discount plus a coupon object counts as applied: the code field locks and
            // Apply becomes Clear; onClick tests the same two conditions to choose between
            // clearing and applying.
            if(getHelper().getOrder().getDiscount() > 0 && getHelper().getOrder().getCoupon()!=null){
                edtCouponCode.setText(getHelper().getOrder().getCouponCode());
                edtCouponCode.setEnabled(false);
                btnApply.setText(getResources().getString(R.string.clear));
            }else{
                edtCouponCode.setText("");
                edtCouponCode.setEnabled(true);
                btnApply.setText(getResources().getString(R.string.apply));
            }

        }else{
            // Empty-cart branch hides both panels, and the checkout button then just finishes the
            // activity.
            layoutCart.setVisibility(View.GONE);
            layoutCoupon.setVisibility(View.GONE);
            btnCheckout.setText(getResources().getString(R.string.continue_shopping));
        }

        // Makes onPrepareOptionsMenu run again so edit, print and clear follow whether the cart is
        // empty.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem editItem = menu.findItem(R.id.action_edit);
        MenuItem printItem = menu.findItem(R.id.action_print);
        MenuItem clearItem = menu.findItem(R.id.action_clear);

        // All three items start hidden and come back only for a non-empty cart; print is limited
        // to types 0 and 1.
        editItem.setVisible(false);
        printItem.setVisible(false);
        clearItem.setVisible(false);

        if(getHelper().getOrder()!=null && getHelper().getOrder().getOrderItems()!=null && getHelper().getOrder().getOrderItems().size()>0){
            editItem.setVisible(true);
            clearItem.setVisible(true);
            if(this.type==0 || this.type==1) {
                printItem.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if(id==android.R.id.home){
            finish();
        }
        else if(id==R.id.action_edit){
            addOrderComment();
        }
        else if(id==R.id.action_print){
            printBill();
        }
        else if(id==R.id.action_clear){

            // Drops the whole shared order, not just its items, so comment, coupon and totals go
            // too; updateCartTotal then takes its empty branch.
            getHelper().setOrder(null);
            cartAdapter.swap(new ArrayList<>());

            updateCartTotal();
        }

        // Every branch still falls through to the superclass and returns its result.
        return super.onOptionsItemSelected(item);
    }

    private void addOrderComment() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.AppDialogThemeAccent);
        dialog.setTitle(R.string.add_comment);
        dialog.setContentView(R.layout.dialog_add_comment);

        final EditText edtComment = dialog.findViewById(R.id.edt_comment);
        final TextInputLayout inputComment = dialog.findViewById(R.id.input_comment);

        // Reached only from the edit item, which onPrepareOptionsMenu shows only for a non-null
        // order with items.
        if(getHelper().getOrder().getComment()!=null)
            edtComment.setText(getHelper().getOrder().getComment());

        Button btnAdd = dialog.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputComment.setError(null);

                String comment = edtComment.getText().toString();

                // Blank or whitespace-only text keeps the dialog open with an error; otherwise the
                // comment is stored untrimmed on the order.
                if (comment == null || comment.trim().length() <= 0) {
                    edtComment.requestFocus();
                    inputComment.setError(getResources().getString(R.string.add_comment));

                } else {
                    getHelper().getOrder().setComment(comment);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void printBill() {

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.print_bill))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getResources().getString(R.string.do_you_want_to_print_bill))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The order is re-checked at confirm time; the receipt text from
                        // PrintHelper travels to PrintActivity under the extra key print.
                        if(getHelper().getOrder()!=null){

                            String print = PrintHelper.getInstance().getCustomerReceiptCopy(getHelper().getOrder(), CartActivity.this);

                            Intent intent = new Intent(CartActivity.this, PrintActivity.class);
                            intent.putExtra("print", print);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns ApplicationHelper.getInstance(), the shared holder from which every method here
        // reads the order and site.
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.btn_proceed_to_checkout){
            // A missing or empty order simply finishes the activity.
            if (getHelper().getOrder()!=null && getHelper().getOrder().getOrderItems()!=null && getHelper().getOrder().getOrderItems().size()>0) {

                Coupon coupon = getHelper().getOrder().getCoupon();
                // A coupon whose status reads "valid coupon" goes through updateCoupon's minimum
                // checks to payment for every type; otherwise routing depends on type.
                if(coupon!=null && coupon.getStatus().equals("valid coupon")){
                    updateCoupon(coupon);
                }else{
                    if (this.type==0){
                        /** Digital **/
                        finish();
                    }
                    else if(this.type==1){
                        /** Enterprise **/
                        if(getIntent().hasExtra("type") && getIntent().getStringExtra("type").equals("checkout")){
                            startActivity(new Intent(this, PaymentActivity.class));
                            finish();
                        }else{
                            finish();
                        }
                    }else if(this.type==2){
                        /** B2C **/
                        try {
                            // The address screen is loaded by class name with extra type set to
                            // select; if the class is absent the trace is printed and the activity
                            // stays open.
                            startActivity(new Intent(this, Class.forName("com.pridarix.b2c.AddressActivity"))
                                    .putExtra("type", "select"));
                            finish();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                finish();
            }
        }else if(id==R.id.btn_apply){
            // Same test that labels the button Clear, so a press in that state recomputes totals
            // through OrderHelper.updateCartTotal instead of requesting a coupon.
            if(getHelper().getOrder().getDiscount()>0 && getHelper().getOrder().getCoupon()!=null){
                OrderHelper.updateCartTotal(getHelper().getOrder());
                updateCartTotal();
            }else{
                applyCoupon();
            }
        }
    }

    private void updateCoupon(Coupon coupon){

        // Minimum-order rules apply only when the minimum is set and positive; a null or zero
        // minimum goes straight to payWithCoupon.
        if (coupon.getMinOrderAmount()!=null && coupon.getMinOrderAmount()>0){
            if(coupon.getType().equals("bogo")){

                // For bogo the minimum is compared after subtracting the coupon amount: total 500,
                // amount 100, minimum 300 gives 400 > 300 and passes; a result equal to the
                // minimum fails.
                if((getHelper().getOrder().getTotalAmount() - coupon.getAmount()) > coupon.getMinOrderAmount()){
                    payWithCoupon(coupon);
                }else{
                    Toast.makeText(this, getResources().getString(R.string.minimum_cart_value_required)+
                            " " + coupon.getMinOrderAmount() + " " +
                            getResources().getString(R.string.after_applying_discount), Toast.LENGTH_SHORT).show();
                }
            }
            else if(coupon.getType().equals("flat") || coupon.getType().equals("percentage")){
                // Flat and percentage compare the undiscounted total, strictly above the minimum:
                // total 300 against minimum 300 is rejected.
                if(coupon.getMinOrderAmount()>0 && getHelper().getOrder().getTotalAmount() > coupon.getMinOrderAmount()){

                    payWithCoupon(coupon);
                }else{
                    Toast.makeText(this, getResources().getString(R.string.minimum_cart_value_required)+
                            " " + coupon.getMinOrderAmount() + " " +
                            getResources().getString(R.string.for_this_coupon), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // Any other type string is reported as invalid and no payment screen is opened.
                Toast.makeText(this, getResources().getString(R.string.invalid_coupon), Toast.LENGTH_SHORT).show();
            }
        }else{

            payWithCoupon(coupon);
        }
    }

    /**
     * Writes the discount and code into the order, then opens the common PaymentActivity by
     * name whatever the flavor. If that class is missing, the exception is only logged and the
     * activity stays open.
     */
    private void payWithCoupon(Coupon coupon){

        getHelper().getOrder().setDiscount(coupon.getAmount());
        getHelper().getOrder().setCouponCode(coupon.getCode());
        try {
            startActivity(new Intent(this, Class.forName("com.pridarix.common.PaymentActivity")));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void applyCoupon(){
        inputCouponCode.setError(null);

        String code = edtCouponCode.getText().toString();

        // An empty code shows an inline error and sends no request.
        if(!TextUtils.isEmpty(code)) {

            // The request carries site, user, device, the pre-discount total, the code and the
            // items, with channel fixed to B2B for every flavor.
            Coupon coupon = new Coupon();
            coupon.setSiteId(getHelper().getSite(this).getId());
            coupon.setUserId(getHelper().getOrder().getUserId());
            coupon.setDeviceId(getHelper().getAppDetails().getDeviceId(getApplicationContext()));
            coupon.setOrderAmount(getHelper().getOrder().getTotalAmount());
            coupon.setCode(code);
            coupon.setOrderItems(getHelper().getOrder().getOrderItems());
            coupon.setChannel("B2B");

            // Runs the network call off the main thread; the result arrives in onPostExecute.
            new ApplyCouponTask(coupon).execute();

        } else {
            edtCouponCode.requestFocus();
            inputCouponCode.setError(getResources().getString(R.string.enter_valid_coupon));
        }
    }

    /**
     * Stores the server's coupon, its amount as the discount and its code; the caller recomputes
     * totals afterwards.
     */
    private void addCoupon(Coupon coupon){
        getHelper().getOrder().setCoupon(coupon);
        getHelper().getOrder().setDiscount(coupon.getAmount());
        getHelper().getOrder().setCouponCode(coupon.getCode());
    }

    /**
     * Inner class, so it reaches the activity's views and helper directly; doInBackground replaces
     * the coupon field with the parsed server response.
     */
    class ApplyCouponTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;
        private Coupon coupon;

        public ApplyCouponTask(Coupon coupon){
            this.coupon = coupon;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog shown here is cancelled first thing in onPostExecute.
            progress = ApplicationUtil.getProgress(CartActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            Common common = new Common();

            common.setApi("applycoupon");
            common.setMethod("POST");

            // The request coupon is sent as JSON to the applycoupon API by POST through
            // HttpInvoker.
            common.setRequest(gson.toJson(coupon));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, getApplicationContext());

                // Only a non-null, well-formed JSON response counts as success; null, malformed
                // text or an IOException returns false and leaves the request coupon in place.
                if(response != null && ApplicationUtil.isValidJSON(response)) {
                    coupon = gson.fromJson(response, Coupon.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            progress.cancel();
            // Success alone is not enough: the parsed status must read "valid coupon".
            if(isSuccess && coupon.getStatus().equals("valid coupon")) {

                // A null or non-positive amount means the code gives no discount on the items in
                // this cart.
                if(coupon.getAmount()!=null && coupon.getAmount() > 0){

                    if (coupon.getMinOrderAmount()!=null && coupon.getMinOrderAmount()>0){
                        // Repeats updateCoupon's minimum rules, so a coupon is checked here before
                        // it is stored and again at checkout.
                        if(coupon.getType().equals("bogo")){

                            if((getHelper().getOrder().getTotalAmount() - coupon.getAmount()) > coupon.getMinOrderAmount()){

                                addCoupon(coupon);
                            }else{
                                Toast.makeText(CartActivity.this, getResources().getString(R.string.minimum_cart_value_required)+
                                        " " + coupon.getMinOrderAmount() + " " +
                                        getResources().getString(R.string.after_applying_discount), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(coupon.getType().equals("flat") || coupon.getType().equals("percentage")){
                            if(coupon.getMinOrderAmount()>0 && getHelper().getOrder().getTotalAmount() > coupon.getMinOrderAmount()){

                                addCoupon(coupon);
                            }else{
                                Toast.makeText(CartActivity.this, getResources().getString(R.string.minimum_cart_value_required)+
                                        " " + coupon.getMinOrderAmount() + " " +
                                        getResources().getString(R.string.for_this_coupon), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Toast.makeText(CartActivity.this, getResources().getString(R.string.invalid_coupon), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        addCoupon(coupon);
                    }
                    // Runs after every positive-amount branch, including those where a minimum
                    // check above declined the coupon, so totals match the order as it stands.
                    OrderHelper.setCartTotal(getHelper().getOrder());
                    updateCartTotal();
                }else{
                    // A valid code with no discount amount gets its own message, distinct from the
                    // invalid-coupon toast.
                    Toast.makeText(CartActivity.this, getResources().getString(R.string.offer_not_valid_on_selected_menus), Toast.LENGTH_SHORT).show();
                }

            } else {
                // A failed request and a non-valid status show the same invalid-coupon toast.
                Toast.makeText(CartActivity.this, getResources().getString(R.string.invalid_coupon), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
