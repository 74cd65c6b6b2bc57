/*
 * Lists the items of the current order in the cart screen. Each row has a veg or non veg marker,
 * the item name, the line total, the quantity, and plus and minus controls. The plus and minus
 * buttons change the order through OrderHelper and then ask the CartActivity host to recompute its
 * total. Adding only redraws the rows already held. Removing re-reads the order's items from the
 * helper through swap, so the rows follow whatever the order holds after the removal. swap refills
 * the same list that was passed to the constructor.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.CartActivity;
import com.pridarix.common.R;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.OrderItem;
import com.pridarix.common.utils.ApplicationUtil;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CustomViewHolder> implements HelperInterface {

    private List<OrderItem> cartItems;
    private TextView txtEmpty;
    private Activity activity;

    public CartAdapter(Activity activity, List<OrderItem> cartItems, TextView txtEmpty) {
        this.cartItems = cartItems;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Null or empty input shows txtEmpty and leaves no rows; otherwise the items are copied in and
     * txtEmpty is hidden. The passed list must be a different instance from cartItems, because
     * clear runs before addAll.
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
    public CartAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cart_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CartAdapter.CustomViewHolder holder, int position) {
        final OrderItem orderItem = cartItems.get(position);
        // Type is matched exactly and case-sensitively against "Veg" and "Non Veg". Every branch
        // sets both icons, so a reused row never keeps a stale marker; null or any other type
        // hides both.
        if (orderItem.getType() != null && orderItem.getType().equals("Veg")) {
            holder.imgVeg.setVisibility(View.VISIBLE);
            holder.imgNonVeg.setVisibility(View.GONE);
        } else if (orderItem.getType() != null && orderItem.getType().equals("Non Veg")) {
            holder.imgNonVeg.setVisibility(View.VISIBLE);
            holder.imgVeg.setVisibility(View.GONE);
        } else {
            holder.imgVeg.setVisibility(View.GONE);
            holder.imgNonVeg.setVisibility(View.GONE);
        }
        if (orderItem.getMenuItemName() != null) {
            // The sub item is appended only when it is not blank; for example, "Pizza" with
            // "Large" shows "Pizza - Large", and "Pizza" with "  " shows "Pizza".
            if (orderItem.getSubItemName() != null && orderItem.getSubItemName().trim().length() > 0) {
                holder.txtMenu.setText(orderItem.getMenuItemName() + " - " + orderItem.getSubItemName());
            } else {
                holder.txtMenu.setText(orderItem.getMenuItemName());
            }
        }
        // Shows the line total, quantity times unit price, rather than the unit price; example:
        // quantity 3 at 2.50 gives 7.5 before the value is passed to ApplicationUtil.toAmount.
        if (orderItem.getPrice() != null) {
            // The currency is looked up from the site on every bind; a null currency shows the
            // bare amount. Quantity is unboxed for the product, so a non-null price with a null
            // quantity throws NullPointerException.
            if (getHelper().getSite(activity).getCurrency() != null) {
                holder.txtPrice.setText(getHelper().getSite(activity).getCurrency() + " " + ApplicationUtil.toAmount(orderItem.getQuantity() * orderItem.getPrice()));
            } else {
                holder.txtPrice.setText(String.valueOf(ApplicationUtil.toAmount(orderItem.getQuantity() * orderItem.getPrice())));
            }
        }
        if (orderItem.getQuantity() != null) {
            holder.txtQuantity.setText(String.valueOf(orderItem.getQuantity()));
        }
        // The listener is empty, so tapping the card itself does nothing.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The order is updated first, then the activity total. notifyDataSetChanged then rebinds
        // from cartItems without re-reading the order, so the new quantity only appears if the
        // helper changed this same OrderItem object.
        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderHelper.addOrderItem(orderItem);
                ((CartActivity) activity).updateCartTotal();
                notifyDataSetChanged();
            }
        });
        // After removal the list is rebuilt from the helper's current order, so a row whose item
        // left the order disappears, and an emptied order shows txtEmpty.
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderHelper.removeOrderItem(orderItem);
                ((CartActivity) activity).updateCartTotal();
                swap(getHelper().getOrder().getOrderItems());
            }
        });
    }

    @Override
    public int getItemCount() {
        return (cartItems != null ? cartItems.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgVeg, imgNonVeg, imgAdd, imgRemove;
        public TextView txtMenu, txtPrice, txtQuantity;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgVeg = itemView.findViewById(R.id.img_veg);
            imgNonVeg = itemView.findViewById(R.id.img_non_veg);
            txtMenu = itemView.findViewById(R.id.txt_menu);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtQuantity = itemView.findViewById(R.id.txt_quantity);
            imgAdd = itemView.findViewById(R.id.img_add);
            imgRemove = itemView.findViewById(R.id.img_remove);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Returns the shared ApplicationHelper singleton required by HelperInterface.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
