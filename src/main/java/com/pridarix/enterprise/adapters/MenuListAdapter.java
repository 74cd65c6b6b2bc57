/*
 * Shows menu items for ordering in a RecyclerView: each row has the category path, veg and spice
 * marks, name, price, image, stock state and the quantity already in the cart, read from
 * OrderHelper. The add button puts the item in the cart directly, or first opens a picker when the
 * item has sub-menu items. The remove button takes it out through OrderHelper. After every cart
 * change, all rows are rebound and MenuListActivity's cart badge is updated, so this adapter must
 * be hosted by that activity. swap replaces the list contents in place and toggles the empty-text
 * view.
 */
package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.SubMenuItemAdapter;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.SubMenuItem;
import com.pridarix.enterprise.MenuListActivity;
import com.pridarix.enterprise.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.CustomViewHolder> implements HelperInterface{

    /**
     * The caller's list, kept by reference; swap clears and refills this same object, so it must
     * not be null when swap is called.
     */
    private List<MenuItem> menuItems;
    private Activity activity;
    private TextView txtEmpty;

    public MenuListAdapter(Activity activity, List<MenuItem> menuItems, TextView txtEmpty) {
        this.menuItems = menuItems;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Clears first, so null or empty input leaves no rows and shows txtEmpty; a non-empty list
     * makes txtEmpty INVISIBLE, keeping its layout space, and every row is rebound.
     */
    public void swap(List<MenuItem> datas){
        menuItems.clear();
        if(datas != null && datas.size() > 0) {
            menuItems.addAll(datas);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_list_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        final MenuItem menuItem = menuItems.get(i);
        // Joins the present category levels with " / ", e.g. "Drinks", "Hot", null gives "Drinks /
        // Hot".
        StringBuffer category = new StringBuffer();
        if(menuItem.getCatName() != null) {
            category.append(menuItem.getCatName());
        }
        if(menuItem.getSubCatName() != null) {
            category.append(" / " + menuItem.getSubCatName());
        }
        if(menuItem.getSubSubCatName() != null) {
            category.append(" / " + menuItem.getSubSubCatName());
        }

        customViewHolder.txtSubCategory.setText(category.toString());

        // Here both "Veg" and "Non Veg" must match exactly; every branch sets both icons so a
        // recycled row drops its old mark.
        if(menuItem.getType() != null && menuItem.getType().equals("Veg")) {
            customViewHolder.imgVeg.setVisibility(View.VISIBLE);
            customViewHolder.imgNonVeg.setVisibility(View.GONE);
        } else if(menuItem.getType() != null && menuItem.getType().equals("Non Veg")){
            customViewHolder.imgNonVeg.setVisibility(View.VISIBLE);
            customViewHolder.imgVeg.setVisibility(View.GONE);
        } else {
            customViewHolder.imgVeg.setVisibility(View.GONE);
            customViewHolder.imgNonVeg.setVisibility(View.GONE);
        }

        // Only the exact "Spicy" and "Very Spicy" values show a mark; null or other values hide
        // both.
        if(menuItem.getSubType() != null && menuItem.getSubType().equals("Spicy")) {
            customViewHolder.imgSpicy.setVisibility(View.VISIBLE);
            customViewHolder.imgVerySpicy.setVisibility(View.GONE);
        } else if(menuItem.getSubType() != null && menuItem.getSubType().equals("Very Spicy")){
            customViewHolder.imgVerySpicy.setVisibility(View.VISIBLE);
            customViewHolder.imgSpicy.setVisibility(View.GONE);
        } else {
            customViewHolder.imgSpicy.setVisibility(View.GONE);
            customViewHolder.imgVerySpicy.setVisibility(View.GONE);
        }

        if(menuItem.getName() != null){
            customViewHolder.txtMenu.setText(menuItem.getName());
        } else {
            customViewHolder.txtMenu.setText("");
        }
        // Prints "<currency> <price>" when the site has a currency, the bare number otherwise, and
        // an empty string for a null price.
        if(menuItem.getOfferPrice() != null) {
            if(getHelper().getSite(activity).getCurrency() != null) {
                customViewHolder.txtPrice.setText(getHelper().getSite(activity).getCurrency() + " " +menuItem.getOfferPrice());
            } else {
                customViewHolder.txtPrice.setText(String.valueOf(menuItem.getOfferPrice()));
            }
        } else {
            customViewHolder.txtPrice.setText("");
        }

        if(menuItem.getBackgroundImage() != null){
            String imageUrl = "http://"+ getHelper().getAppDetails().getImageIp(activity) + "/appimages"+menuItem.getBackgroundImage();
            // Resized to 300x300 before display, with the launcher icon shown while loading; the
            // URL is the image host, "/appimages" and the stored path joined with no separator.
            Picasso.with(activity).load(imageUrl).resize(300,300).placeholder(R.drawable.ic_launcher_round).into(customViewHolder.imgMenu);
        } else {
            customViewHolder.imgMenu.setImageResource(R.drawable.ic_launcher_round);
        }

        // An out-of-stock item loses its add button, but the remove button still follows the cart
        // count below, so copies already in the cart can be taken out.
        if(menuItem.getStatus() != null && menuItem.getStatus().equals("out_of_stock")) {
            customViewHolder.imgAdd.setVisibility(View.GONE);
            customViewHolder.txtOutOfStock.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.imgAdd.setVisibility(View.VISIBLE);
            customViewHolder.txtOutOfStock.setVisibility(View.GONE);
        }

        // The quantity is read from the cart on every bind, which is why each cart change calls
        // notifyDataSetChanged. E.g. a count of 2 shows "2" and the remove button; a count of 0
        // makes both INVISIBLE so the row keeps its shape.
        Integer menuItemCount = OrderHelper.checkMenuItemInCart(menuItem.getId());
        if(menuItemCount > 0) {
            customViewHolder.imgRemove.setVisibility(View.VISIBLE);
            customViewHolder.txtQuantity.setVisibility(View.VISIBLE);
            customViewHolder.txtQuantity.setText(String.valueOf(menuItemCount));
        } else {
            customViewHolder.imgRemove.setVisibility(View.INVISIBLE);
            customViewHolder.txtQuantity.setVisibility(View.INVISIBLE);
        }

        // An item with at least one sub-menu item goes through the picker dialog; otherwise it is
        // added with a null sub-item, every row is rebound and the badge is updated.
        customViewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuItem.getSubMenuItems() != null && menuItem.getSubMenuItems().size() > 0 ) {
                    showSubMenuItems(menuItem);
                } else {
                    OrderHelper.addToCart(activity, menuItem, null);
                    notifyDataSetChanged();
                    ((MenuListActivity) activity).updateCartBadge();
                }
            }
        });

        // Removes through OrderHelper, then rebinds every row so the quantity and remove button
        // reflect the new count, and updates the badge.
        customViewHolder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderHelper.removeFromCart(menuItem);
                notifyDataSetChanged();
                ((MenuListActivity) activity).updateCartBadge();
            }
        });
    }

    /**
     * The SubMenuItemAdapter starts with an empty list and is filled through swap; the button
     * later reads whichever sub-item that adapter reports as selected.
     */
    private void showSubMenuItems(final MenuItem menuItem) {
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AppDialogThemeAccent);
        dialog.setTitle(activity.getResources().getString(R.string.select_sub_menuItem));
        dialog.setContentView(R.layout.dialog_select_sub_menuitem);
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final SubMenuItemAdapter subMenuItemAdapter = new SubMenuItemAdapter(activity, new ArrayList<SubMenuItem>());
        recyclerView.setAdapter(subMenuItemAdapter);
        subMenuItemAdapter.swap(menuItem.getSubMenuItems());
        Button btnAddToCart = (Button) dialog.findViewById(R.id.btn_add_to_cart);
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubMenuItem selectedSubMenuItem = subMenuItemAdapter.getSelectedSubMenuItem();
                // With no selection, or a selection without an id, a toast repeats the prompt and
                // the dialog stays open. Otherwise the item is added with that sub-item, the rows
                // and badge are refreshed, and the dialog is dismissed.
                if(selectedSubMenuItem == null || selectedSubMenuItem.getId() == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.select_sub_menuItem), Toast.LENGTH_SHORT).show();
                } else {
                    OrderHelper.addToCart(activity, menuItem, selectedSubMenuItem);
                    notifyDataSetChanged();
                    ((MenuListActivity) activity).updateCartBadge();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != menuItems ? menuItems.size() : 0);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }


    /**
     * Looks up each row's views once at creation, so binds only set values on cached references.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgMenu;
        public ImageView imgVeg;
        public ImageView imgNonVeg;
        public ImageView imgSpicy;
        public ImageView imgVerySpicy;
        public TextView txtSubCategory;
        public TextView txtMenu;
        public TextView txtPrice;
        public TextView txtQuantity;
        public TextView txtOutOfStock;
        public ImageView imgAdd;
        public ImageView imgRemove;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);

            this.imgMenu = (ImageView)view.findViewById(R.id.img_menu);
            this.imgVeg = (ImageView)view.findViewById(R.id.img_veg);
            this.imgNonVeg = (ImageView)view.findViewById(R.id.img_non_veg);
            this.imgSpicy = (ImageView)view.findViewById(R.id.img_spicy);
            this.imgVerySpicy = (ImageView)view.findViewById(R.id.img_very_spicy);
            this.txtSubCategory = (TextView) view.findViewById(R.id.txt_sub_category);
            this.txtMenu = (TextView) view.findViewById(R.id.txt_menu);
            this.txtPrice = (TextView) view.findViewById(R.id.txt_price);
            this.txtQuantity = (TextView) view.findViewById(R.id.txt_quantity);
            this.txtOutOfStock = (TextView) view.findViewById(R.id.txt_out_of_stock);
            this.imgAdd = (ImageView) view.findViewById(R.id.img_add);
            this.imgRemove = (ImageView) view.findViewById(R.id.img_remove);
            this.cardView = (CardView) view.findViewById(R.id.card_view);

        }
    }
}
