/*
 * Shows order items as read-only rows with name, line total and quantity, with no click handling.
 * Callers replace the rows through swap, which refills the list given to the constructor and
 * toggles the empty-state text before redrawing.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.R;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.OrderItem;
import com.pridarix.common.utils.ApplicationUtil;

import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.CustomViewHolder> implements HelperInterface {

    private List<OrderItem> cartItems;
    private TextView txtEmpty;
    private Activity activity;

    public CartItemAdapter(Activity activity, List<OrderItem> cartItems, TextView txtEmpty) {
        this.cartItems = cartItems;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Null or empty input shows txtEmpty and clears the rows; otherwise the items are copied in
     * and txtEmpty is hidden. Passing cartItems itself would empty it, since clear runs before
     * addAll.
     */
    public void swap(List<OrderItem> cartItems1) {
        cartItems.clear();
        if (cartItems1 != null && cartItems1.size() > 0) {
            cartItems.addAll(cartItems1);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CartItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cart_item_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CartItemAdapter.CustomViewHolder holder, int position) {
        final OrderItem orderItem = cartItems.get(position);
        if (orderItem.getMenuItemName() != null) {
            // A sub item name that is null or only whitespace is left out, giving just the menu
            // name; otherwise the two names are joined with " - ".
            if (orderItem.getSubItemName() != null && orderItem.getSubItemName().trim().length() > 0) {
                holder.txtItem.setText(orderItem.getMenuItemName() + " - " + orderItem.getSubItemName());
            } else {
                holder.txtItem.setText(orderItem.getMenuItemName());
            }
        }
        // Displays quantity times unit price, for example 2 at 4.0 gives 8.0 before toAmount is
        // applied, with the site currency as a prefix when it is set.
        if (orderItem.getPrice() != null) {
            // The site is fetched through the helper twice per bind. When price is set, quantity
            // must also be set, because the product unboxes it before the quantity check below.
            if (getHelper().getSite(activity).getCurrency() != null) {
                holder.txtPrice.setText(getHelper().getSite(activity).getCurrency() + " " + ApplicationUtil.toAmount(orderItem.getQuantity() * orderItem.getPrice()));
            } else {
                holder.txtPrice.setText(String.valueOf(ApplicationUtil.toAmount(orderItem.getQuantity() * orderItem.getPrice())));
            }
        }
        // When quantity is null the text is not touched, so a reused row keeps its previous value.
        if (orderItem.getQuantity() != null) {
            holder.txtQuantity.setText(String.valueOf(orderItem.getQuantity()));
        }
    }

    @Override
    public int getItemCount() {
        return (cartItems != null ? cartItems.size() : 0);
    }

    /**
     * Holds the three text views found once when the row layout is inflated.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtItem, txtPrice, txtQuantity;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtItem = itemView.findViewById(R.id.txt_item);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtQuantity = itemView.findViewById(R.id.txt_quantity);
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
