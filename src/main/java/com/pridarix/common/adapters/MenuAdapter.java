/*
 * Shows menu items in a RecyclerView with category text, veg and spice markers, price, picture,
 * variant count and in-cart quantity. Cart state lives in OrderHelper's static methods. Add and
 * remove taps change it there, then call notifyDataSetChanged so every row rereads its quantity,
 * and then refresh the cart badge on the hosting MenuActivity. Items with sub-items are added
 * through a dialog backed by SubMenuItemAdapter, which requires a selection first. Tapping a row
 * opens MenuDetailActivity with the full list as JSON and the tapped index.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.MenuActivity;
import com.pridarix.common.MenuDetailActivity;
import com.pridarix.common.R;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.SubMenuItem;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * The list passed to the constructor, held rather than copied. swap clears and refills this
     * same object, and the detail click serializes it whole.
     */
    private List<MenuItem> menuItems;
    private Activity activity;
    private TextView txtEmpty;

    public MenuAdapter(Activity activity, List<MenuItem> menuItems, TextView txtEmpty) {
        this.menuItems = menuItems;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * A null or empty list clears the rows and shows the empty text. Otherwise the text is hidden
     * with INVISIBLE, so it keeps its layout space.
     */
    public void swap(List<MenuItem> datas){
        menuItems.clear();
        if (datas != null && datas.size() > 0) {
            menuItems.addAll(datas);
            txtEmpty.setVisibility(View.INVISIBLE);
        }else{
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgMenu;
        public ImageView imgVeg;
        public ImageView imgNonVeg;
        public ImageView imgSpicy;
        public ImageView imgVerySpicy;
        public TextView txtSubCategory;
        public TextView txtMenu;
        public TextView txtMenuDesc;
        public TextView txtPrice;
        public TextView txtQuantity;
        public TextView txtVariant;
        public ImageView imgAdd;
        public ImageView imgRemove;
        public LinearLayout layoutMenu;
        public LinearLayout layoutVariant;

        public CustomViewHolder(View view) {
            super(view);
            imgMenu = view.findViewById(R.id.img_menu);
            imgVeg = view.findViewById(R.id.img_veg);
            imgNonVeg = view.findViewById(R.id.img_non_veg);
            imgSpicy = view.findViewById(R.id.img_spicy);
            imgVerySpicy = view.findViewById(R.id.img_very_spicy);
            txtSubCategory = view.findViewById(R.id.txt_sub_category);
            txtMenu = view.findViewById(R.id.txt_menu);
            txtMenuDesc = view.findViewById(R.id.txt_menu_desc);
            txtPrice = view.findViewById(R.id.txt_price);
            txtQuantity = view.findViewById(R.id.txt_quantity);
            txtVariant = view.findViewById(R.id.txt_variant);
            imgAdd = view.findViewById(R.id.img_add);
            imgRemove = view.findViewById(R.id.img_remove);
            // The field is typed LinearLayout, so whatever view has the id card_view in the row
            // layout must be a LinearLayout or a subclass of it.
            layoutMenu = view.findViewById(R.id.card_view);
            layoutVariant = view.findViewById(R.id.layout_variant);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_menu_row, parent, false);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final MenuItem menuItem =  menuItems.get(position);
        if (menuItem.getSubCatName() != null){
            // The check is on the sub-sub-category id, but the text shown is its name, e.g.
            // "Starters (Soups)".
            if (menuItem.getSubSubCatId() != null){
                holder.txtSubCategory.setText(menuItem.getSubCatName() + " (" + menuItem.getSubSubCatName() + ")");
            }else {
                holder.txtSubCategory.setText(menuItem.getSubCatName());
            }
        }
        // Matching is exact: "Veg" shows the veg marker and "Non Veg" the non-veg marker. Any
        // other value, or null, hides both. Every branch sets both views, so recycled rows stay
        // consistent.
        if (menuItem.getType() != null && menuItem.getType().equals("Veg")){
            holder.imgVeg.setVisibility(View.VISIBLE);
            holder.imgNonVeg.setVisibility(View.GONE);
        }else{
            if (menuItem.getType() != null && menuItem.getType().equals("Non Veg")){
                holder.imgNonVeg.setVisibility(View.VISIBLE);
                holder.imgVeg.setVisibility(View.GONE);
            }else{
                holder.imgVeg.setVisibility(View.GONE);
                holder.imgNonVeg.setVisibility(View.GONE);
            }
        }
        // The same pattern as the type markers, using the exact values "Spicy" and "Very Spicy".
        // Anything else hides both spice markers.
        if (menuItem.getSubType() != null && menuItem.getSubType().equals("Spicy")){
            holder.imgSpicy.setVisibility(View.VISIBLE);
            holder.imgVerySpicy.setVisibility(View.GONE);
        }else{
            if (menuItem.getSubType() != null && menuItem.getSubType().equals("Very Spicy")){
                holder.imgVerySpicy.setVisibility(View.VISIBLE);
                holder.imgSpicy.setVisibility(View.GONE);
            }else{
                holder.imgSpicy.setVisibility(View.GONE);
                holder.imgVerySpicy.setVisibility(View.GONE);
            }
        }
        if (menuItem.getName() != null){
            holder.txtMenu.setText(menuItem.getName());
        }
        if (menuItem.getDesc() != null){
            holder.txtMenuDesc.setText(menuItem.getDesc());
        }
        // A price is shown only when the offer price is above zero. With a currency set, the text
        // is the currency, a space, then the price. A missing, zero or negative price makes the
        // field INVISIBLE, which keeps the row's layout in place.
        if (menuItem.getOfferPrice() != null && menuItem.getOfferPrice() > 0){
            holder.txtPrice.setVisibility(View.VISIBLE);
            if (getHelper().getSite(activity).getCurrency() != null){
                holder.txtPrice.setText(getHelper().getSite(activity).getCurrency() + " " + menuItem.getOfferPrice());
            }else{
                holder.txtPrice.setText(String.valueOf(menuItem.getOfferPrice()));
            }
        }else{
            holder.txtPrice.setVisibility(View.INVISIBLE);
        }
        if (menuItem.getSubMenuItems() != null && menuItem.getSubMenuItems().size() > 0){
            holder.layoutVariant.setVisibility(View.VISIBLE);
            // The count covers all sub-items, e.g. 3 sub-items give "3 More Variant". The listener
            // is attached only in this branch, and the whole variant area is hidden otherwise.
            holder.txtVariant.setText(menuItem.getSubMenuItems().size() + " More Variant");
            holder.layoutVariant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubMenuItems(menuItem);
                }
            });
        }else{
            holder.layoutVariant.setVisibility(View.GONE);
        }
        if (menuItem.getBackgroundImage() != null){
            String imgUrl = "http://" + getHelper().getAppDetails().getImageIp(activity) + "/appimages" + menuItem.getBackgroundImage();
            // The image is fetched from the same "/appimages" path scheme as the conversation
            // images and scaled to 300 by 300 pixels. The launcher icon is shown while it loads.
            Picasso.with(activity).load(imgUrl).resize(300,300).placeholder(R.drawable.ic_launcher_round).into(holder.imgMenu);
        }else{
            holder.imgMenu.setImageResource(R.drawable.ic_launcher_round);
        }
        // The quantity comes from OrderHelper's cart for this item id. A count above zero shows
        // the remove button and the number. Otherwise both are INVISIBLE, so the add button does
        // not shift.
        Integer quantity = OrderHelper.checkMenuItemInCart(menuItem.getId());
        if (quantity > 0){
            holder.imgRemove.setVisibility(View.VISIBLE);
            holder.txtQuantity.setVisibility(View.VISIBLE);
            holder.txtQuantity.setText(String.valueOf(quantity));
        }else{
            holder.imgRemove.setVisibility(View.INVISIBLE);
            holder.txtQuantity.setVisibility(View.INVISIBLE);
        }

        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item with sub-items is never added directly. The dialog must pick a variant
                // first, and only plain items are added with a null sub-item.
                if (menuItem.getSubMenuItems() != null && menuItem.getSubMenuItems().size() > 0){
                    showSubMenuItems(menuItem);
                }else {
                    OrderHelper.addToCart(activity, menuItem, null);
                    // A full refresh is needed so the tapped row rebinds and reads the new cart
                    // quantity. The badge update that follows casts the host to MenuActivity, so
                    // this adapter works only inside that activity.
                    notifyDataSetChanged();
                    ((MenuActivity) activity).updateCartBadge();
                }
            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redraws every row for the new quantity, then refreshes the badge the same way as
                // adding does.
                OrderHelper.removeFromCart(menuItem);
                notifyDataSetChanged();
                ((MenuActivity) activity).updateCartBadge();
            }
        });

        holder.layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MenuDetailActivity.class);
                // The whole list goes along as JSON together with the tapped position. This is the
                // position value given to this bind, captured when the listener was created.
                intent.putExtra("menuItems", new Gson().toJson(menuItems));
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Builds and shows a modal picker for the item's sub-items. The adapter starts on a fresh
     * empty list and is filled by swap. Cancel only dismisses. Add to cart needs a selection with
     * a non-null id. On success it adds the item with that variant, refreshes the rows and the
     * badge, then closes. Without a selection the dialog stays open and a toast repeats the
     * title's prompt.
     */
    private void showSubMenuItems(MenuItem menuItem){
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AppDialogThemeAccent);
        String name = activity.getResources().getString(R.string.select_sub_menuItem);
        dialog.setTitle(name);
        dialog.setContentView(R.layout.dialog_select_sub_menuitem);

        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final SubMenuItemAdapter subMenuItemAdapter = new SubMenuItemAdapter(activity, new ArrayList<SubMenuItem>());
        recyclerView.setAdapter(subMenuItemAdapter);
        subMenuItemAdapter.swap(menuItem.getSubMenuItems());

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnAddToCart = dialog.findViewById(R.id.btn_add_to_cart);
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubMenuItem subMenuItem = subMenuItemAdapter.getSelectedSubMenuItem();
                if (subMenuItem != null && subMenuItem.getId() != null){
                    OrderHelper.addToCart(activity, menuItem, subMenuItem);
                    notifyDataSetChanged();
                    ((MenuActivity) activity).updateCartBadge();
                    dialog.dismiss();
                }else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.select_sub_menuItem), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        // The null check only guards the count. The field is whatever list the constructor
        // received.
        return menuItems != null ? menuItems.size() : 0;
    }

    /**
     * Supplies the shared ApplicationHelper instance used for the site currency and the image
     * host.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
