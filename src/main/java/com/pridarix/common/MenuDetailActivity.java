/*
 * Shows a swipeable pager of menu item detail pages, one per entry of a JSON list passed in the
 * launching intent, opening at the passed position. Each page shows the item's category, veg and
 * spice markers, name, description, offer price, image and current cart quantity, with add and
 * remove controls that call OrderHelper. Items with sub menu items send the add through a dialog
 * where one variant must be picked first. After every cart change, updateQuantityView refreshes
 * that page's count and invalidates the options menu, so onPrepareOptionsMenu rebuilds the cart
 * badge from OrderHelper's order count. The decoded list lives in an activity field that the inner
 * pager adapter reads for its page count and page data.
 */
package com.pridarix.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.common.adapters.SubMenuItemAdapter;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.OrderHelper;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.SubMenuItem;
import com.pridarix.common.views.SquareImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MenuDetailActivity extends AppCompatActivity implements HelperInterface{

    /**
     * Decoded from the "menuItems" intent extra in onCreate. It must be set before the pager
     * adapter is attached, because getCount and instantiateItem read it.
     */
    private List<MenuItem> menuItems;
    /**
     * Index of the page shown first. It is 0 when the intent carries no "position" extra.
     */
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String menuItemString = getIntent().getStringExtra("menuItems");
        // The anonymous TypeToken subclass captures the generic type List<MenuItem>, so Gson
        // builds MenuItem objects rather than untyped maps.
        Type type = new TypeToken<List<MenuItem>>(){}.getType();
        menuItems = new Gson().fromJson(menuItemString, type);
        position = getIntent().getIntExtra("position",0);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter is attached only after menuItems is decoded, because the pager asks it for
        // getCount straight away.
        viewPager.setAdapter(new CustomPagerAdapter(this));
        // Runs after the adapter is set so the index can be resolved; for example, position 3
        // opens the fourth item.
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The cart entry gets a custom badge view that is rebuilt each time the menu is prepared,
        // which invalidateOptionsMenu in updateQuantityView triggers.
        android.view.MenuItem item = menu.findItem(R.id.action_cart);
        item.setActionView(R.layout.layout_badge_cart);
        item.expandActionView();
        View view = item.getActionView();
        TextView txtBadge = view.findViewById(R.id.txt_badge_cart);
        // The badge shows OrderHelper's order count at the moment the menu is prepared.
        txtBadge.setText(String.valueOf(OrderHelper.getOrderCount()));
        // Taps land on the custom action view, so it gets its own listener that opens the cart,
        // matching the action_cart branch of onOptionsItemSelected.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuDetailActivity.this,CartActivity.class);
                startActivity(intent);
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_cart) {
            Intent intent = new Intent(this,CartActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public ApplicationHelper getHelper() {
        // Shared singleton, read here for the site currency and the image host.
        return ApplicationHelper.getInstance();
    }


    /**
     * Builds one page view per entry of menuItems on demand. The pager removes a page again
     * through destroyItem once it no longer keeps it.
     */
    class CustomPagerAdapter extends PagerAdapter {

        private Context context;

        public CustomPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_menu_detail, container, false);
            final MenuItem menuItem = menuItems.get(position);
            SquareImageView imgMenu = layout.findViewById(R.id.img_menu);
            ImageView imgVeg = layout.findViewById(R.id.img_veg);
            ImageView imgNonVeg = layout.findViewById(R.id.img_non_veg);
            ImageView imgSpicy = layout.findViewById(R.id.img_spicy);
            ImageView imgVerySpicy = layout.findViewById(R.id.img_very_spicy);
            TextView txtSubCategory = layout.findViewById(R.id.txt_sub_category);
            TextView txtMenu = layout.findViewById(R.id.txt_menu);
            TextView txtMenuDesc = layout.findViewById(R.id.txt_menu_desc);
            TextView txtPrice = layout.findViewById(R.id.txt_price);
            final ImageView imgAdd = layout.findViewById(R.id.img_add);
            final ImageView imgRemove = layout.findViewById(R.id.img_remove);
            final TextView txtQuantity = layout.findViewById(R.id.txt_quantity);
            TextView txtVariant = layout.findViewById(R.id.txt_variant);
            LinearLayout layoutVariant = layout.findViewById(R.id.layout_variant);

            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null list and an empty list both mean there are no variants. Items with at
                    // least one variant must be added through the selection dialog.
                    if(menuItem.getSubMenuItems() != null && menuItem.getSubMenuItems().size() > 0){
                        showSubMenuItems(menuItem, imgRemove, txtQuantity);
                    } else {
                        // Adds with no sub item, then reads the quantity back from the cart by
                        // item id instead of counting locally, so the shown number matches
                        // OrderHelper.
                        OrderHelper.addToCart(MenuDetailActivity.this, menuItem, null);
                        int quantity = OrderHelper.checkMenuItemInCart(menuItem.getId());
                        updateQuantityView(quantity, imgRemove, txtQuantity);
                    }
                }
            });

            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After removal the count is read back. At 0, updateQuantityView hides the
                    // remove control and the count.
                    OrderHelper.removeFromCart(menuItem);
                    int quantity = OrderHelper.checkMenuItemInCart(menuItem.getId());
                    updateQuantityView(quantity, imgRemove, txtQuantity);
                }
            });

            // Left at the layout default when there is no sub category name. When a sub sub
            // category id is set, its name is added in parentheses, for example "Starters
            // (Soups)".
            if(menuItem.getSubCatName() != null){
                if(menuItem.getSubSubCatId() != null){
                    txtSubCategory.setText(menuItem.getSubCatName()+" ("+menuItem.getSubSubCatName()+")");
                }else {
                    txtSubCategory.setText(menuItem.getSubCatName());
                }
            }

            // Exact, case-sensitive matches on "Veg" and "Non Veg". Any other value, including
            // null, hides both markers.
            if(menuItem.getType() != null && menuItem.getType().equals("Veg")){
                imgVeg.setVisibility(View.VISIBLE);
                imgNonVeg.setVisibility(View.GONE);
            }else if(menuItem.getType() != null && menuItem.getType().equals("Non Veg")){
                imgNonVeg.setVisibility(View.VISIBLE);
                imgVeg.setVisibility(View.GONE);
            }else {
                imgVeg.setVisibility(View.GONE);
                imgNonVeg.setVisibility(View.GONE);
            }
            // Same pattern for "Spicy" and "Very Spicy". Any other value hides both spice markers.
            if(menuItem.getSubType() != null && menuItem.getSubType().equals("Spicy")){
                imgSpicy.setVisibility(View.VISIBLE);
                imgVerySpicy.setVisibility(View.GONE);
            }else if(menuItem.getSubType() != null && menuItem.getSubType().equals("Very Spicy")){
                imgVerySpicy.setVisibility(View.VISIBLE);
                imgSpicy.setVisibility(View.GONE);
            }else {
                imgSpicy.setVisibility(View.GONE);
                imgVerySpicy.setVisibility(View.GONE);
            }
            if (menuItem.getName() != null) {
                txtMenu.setText(menuItem.getName());
            }
            if (menuItem.getDesc() != null) {
                txtMenuDesc.setText(menuItem.getDesc());
            }
            // The price shows only for a non-null, positive offer price, prefixed by the site
            // currency and a space when one is set. Otherwise INVISIBLE hides it but keeps its
            // space in the layout.
            if (menuItem.getOfferPrice() != null && menuItem.getOfferPrice() > 0) {
                txtPrice.setVisibility(View.VISIBLE);
                if (getHelper().getSite(MenuDetailActivity.this).getCurrency() != null) {
                    txtPrice.setText(getHelper().getSite(MenuDetailActivity.this).getCurrency() + " " + menuItem.getOfferPrice());
                } else {
                    txtPrice.setText(String.valueOf(menuItem.getOfferPrice()));
                }
            } else {
                txtPrice.setVisibility(View.INVISIBLE);
            }
            if(menuItem.getSubMenuItems() != null && menuItem.getSubMenuItems().size() > 0){
                layoutVariant.setVisibility(View.VISIBLE);
                // For example, 3 sub items give "3 More Variant". Tapping the row opens the same
                // dialog as the add button.
                txtVariant.setText(menuItem.getSubMenuItems().size()+" More Variant");
                layoutVariant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubMenuItems(menuItem, imgRemove, txtQuantity);
                    }
                });
            }else {
                layoutVariant.setVisibility(View.GONE);
            }
            if(menuItem.getBackgroundImage() != null){
                String imagePath = "http://"+getHelper().getAppDetails().getImageIp(MenuDetailActivity.this)+ "/appimages" + menuItem.getBackgroundImage();
                Picasso.with(MenuDetailActivity.this).load(imagePath).into(imgMenu);
            } else {
                imgMenu.setImageResource(R.drawable.ic_launcher_round);
            }
            // The starting quantity comes from the cart, so a page built again shows additions
            // made earlier.
            int quantity = OrderHelper.checkMenuItemInCart(menuItem.getId());
            updateQuantityView(quantity, imgRemove, txtQuantity);
            // The page is added to the container and returned as its own key object, which
            // isViewFromObject checks by identity.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ScrollView) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The action bar title follows the page on screen, not the neighbours built beside it.
            if (menuItems.get(position).getName() != null) {
                getSupportActionBar().setTitle(menuItems.get(position).getName());
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Opens a dialog listing menuItem's sub items. Adding requires a selected sub item with a
     * non-null id; Cancel closes it without touching the cart. imgRemove and txtQuantity belong to
     * the calling page and are refreshed after a successful add.
     */
    private void showSubMenuItems(final MenuItem menuItem, final ImageView imgRemove, final TextView txtQuantity){
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.AppDialogThemeAccent);
        dialog.setTitle(getResources().getString(R.string.select_sub_menuItem));
        dialog.setContentView(R.layout.dialog_select_sub_menuitem);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(MenuDetailActivity.this));
        // The adapter starts empty and swap then fills it with this item's sub items.
        final SubMenuItemAdapter adapter = new SubMenuItemAdapter(MenuDetailActivity.this, new ArrayList<SubMenuItem>());
        recyclerView.setAdapter(adapter);
        adapter.swap(menuItem.getSubMenuItems());
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnAddToCart = dialog.findViewById(R.id.btn_add_to_cart);
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubMenuItem subMenuItem = adapter.getSelectedSubMenuItem();
                // With no selection, or a selection without an id, the dialog title text is shown
                // as a toast and the dialog stays open.
                if(subMenuItem == null || subMenuItem.getId() == null){
                    Toast.makeText(MenuDetailActivity.this, getResources().getString(R.string.select_sub_menuItem), Toast.LENGTH_SHORT).show();
                }else {
                    OrderHelper.addToCart(MenuDetailActivity.this, menuItem, subMenuItem);
                    // The count is read by the parent item's id, not the sub item's.
                    int quantity = OrderHelper.checkMenuItemInCart(menuItem.getId());
                    updateQuantityView(quantity, imgRemove, txtQuantity);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * A quantity above 0 shows the count and the remove control. A quantity of 0 or less hides
     * both, so remove cannot be tapped when nothing is listed.
     */
    private void updateQuantityView(int quantity, ImageView imgRemove, TextView txtQuantity){
        // The cart badge in the options menu shows the new count too.
        invalidateOptionsMenu();
        if(quantity > 0){
            imgRemove.setVisibility(View.VISIBLE);
            txtQuantity.setVisibility(View.VISIBLE);
            txtQuantity.setText(String.valueOf(quantity));
        } else {
            imgRemove.setVisibility(View.GONE);
            txtQuantity.setVisibility(View.GONE);
        }
    }
}
