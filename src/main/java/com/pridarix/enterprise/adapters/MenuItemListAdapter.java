/*
 * Shows a menu's items as an editable RecyclerView list, where each row has the category path, veg
 * and spice marks, name, description, price, stock mark and image, plus edit and delete buttons.
 * Edit opens AddMenuItemFragment on top of the list inside AddMenuActivity. Delete asks for
 * confirmation and checks the network. It then runs DeleteMenuItemTask, which sends the item as
 * JSON in a DELETE request stamped with the current site's org and site id. On a "success" reply,
 * the list fragment is asked to reload. swap replaces the shared list contents in place and
 * toggles the empty-text view.
 */
package com.pridarix.enterprise.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddMenuActivity;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.fragments.menuitem.AddMenuItemFragment;
import com.pridarix.enterprise.fragments.menuitem.MenuItemListFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class MenuItemListAdapter extends RecyclerView.Adapter<MenuItemListAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * The caller's list, kept by reference: swap clears and refills this same object, so the
     * caller sees the change, and swap needs it to be non-null.
     */
    private List<MenuItem> menuItems;
    private Activity activity;
    /**
     * Shown when the list is empty; it is also the view handed to the ApplicationUtil message
     * calls after a delete or a missing connection.
     */
    private TextView txtEmpty;

    public MenuItemListAdapter(Activity activity, List<MenuItem> menuItems, TextView txtEmpty) {
        this.menuItems = menuItems;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Clears first, so null or empty input leaves no rows and shows txtEmpty; e.g. swapping in 3
     * items gives 3 rows and makes txtEmpty INVISIBLE, which keeps its layout space.
     * notifyDataSetChanged then rebinds every row.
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
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_item_list_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final MenuItem menuItem = menuItems.get(position);
        // Joins the levels that are present with " / ", e.g. cat "Drinks", sub "Hot", sub-sub null
        // gives "Drinks / Hot"; a null category with a sub "Hot" gives " / Hot".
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

        holder.txtCategory.setText(category.toString());

        // Both icons are set in every branch because recycled rows keep the last visibility. "Veg"
        // must match exactly, while "Non Veg" is compared ignoring case; any other or null type
        // hides both icons.
        if(menuItem.getType() != null && menuItem.getType().equals("Veg")) {
            holder.imgVeg.setVisibility(View.VISIBLE);
            holder.imgNonVeg.setVisibility(View.GONE);
        } else if(menuItem.getType() != null && menuItem.getType().equalsIgnoreCase("Non Veg")){
            holder.imgNonVeg.setVisibility(View.VISIBLE);
            holder.imgVeg.setVisibility(View.GONE);
        } else {
            holder.imgVeg.setVisibility(View.GONE);
            holder.imgNonVeg.setVisibility(View.GONE);
        }

        // Only the exact values "Spicy" and "Very Spicy" show a mark; anything else, including
        // null, hides both spice icons.
        if(menuItem.getSubType() != null && menuItem.getSubType().equals("Spicy")) {
            holder.imgSpicy.setVisibility(View.VISIBLE);
            holder.imgVerySpicy.setVisibility(View.GONE);
        } else if(menuItem.getSubType() != null && menuItem.getSubType().equals("Very Spicy")){
            holder.imgVerySpicy.setVisibility(View.VISIBLE);
            holder.imgSpicy.setVisibility(View.GONE);
        } else {
            holder.imgSpicy.setVisibility(View.GONE);
            holder.imgVerySpicy.setVisibility(View.GONE);
        }

        // A null name or description empties the text a recycled row last showed.
        if(menuItem.getName() != null){
            holder.txtMenu.setText(menuItem.getName());
        } else {
            holder.txtMenu.setText("");
        }

        if(menuItem.getDesc() != null){
            holder.txtMenuDesc.setText(menuItem.getDesc());
        } else {
            holder.txtMenuDesc.setText("");
        }
        // Prints "<currency> <price>", e.g. "INR 120.0"; with no site currency only the number is
        // shown, and a null price shows nothing.
        if(menuItem.getOfferPrice() != null) {
            if(getHelper().getSite(activity).getCurrency() != null) {
                holder.txtPrice.setText(getHelper().getSite(activity).getCurrency()+ " " +menuItem.getOfferPrice());
            } else {
                holder.txtPrice.setText(String.valueOf(menuItem.getOfferPrice()));
            }
        } else {
            holder.txtPrice.setText("");
        }

        // Stock status, as MenuListAdapter shows it: only "out_of_stock" shows the mark.
        if(menuItem.getStatus() != null && menuItem.getStatus().equals("out_of_stock")) {
            holder.txtOutOfStock.setVisibility(View.VISIBLE);
        } else {
            holder.txtOutOfStock.setVisibility(View.GONE);
        }

        if(menuItem.getBackgroundImage() != null){
            String imageUrl = "http://"+ getHelper().getAppDetails().getImageIp(activity) +"/appimages"+menuItem.getBackgroundImage();
            Picasso.with(activity).load(imageUrl).placeholder(R.drawable.ic_launcher_round).into(holder.imgMenu);
        } else {
            holder.imgMenu.setImageResource(R.drawable.ic_launcher_round);
        }

        // The listeners are reassigned on every bind so each one captures the item now in this
        // row, not the item a recycled view showed before.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddMenuItem(menuItem);
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMenuItem(menuItem);
            }
        });
    }

    /**
     * Casts the activity to AddMenuActivity, so this adapter only works hosted there. add (not
     * replace) keeps the list fragment under the editor in frame_add_menu. The back-stack entry
     * lets Back return to the list.
     */
    private void addAddMenuItem(MenuItem menuItem){
        FragmentManager fragmentManager = ((AddMenuActivity)activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = AddMenuItemFragment.newInstance(menuItem);
        String TAG = "fragment_add_menu_item";
        fragmentTransaction.add(R.id.frame_add_menu, fragment, TAG);
        fragmentTransaction.addToBackStack(TAG);
        fragmentTransaction.commit();
    }

    /**
     * Nothing is sent until Yes is pressed; Yes first checks connectivity and only then starts the
     * task, and No has a null listener, so it just dismisses the dialog.
     */
    private void deleteMenuItem(final MenuItem menuItem){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getResources().getString(R.string.delete_menu_item))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(activity.getResources().getString(R.string.do_you_want_to_delete_menu_item))
        .setPositiveButton(activity.getResources().getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(NetworkUtil.checkNetworkConnection(activity)) {
                        new DeleteMenuItemTask(menuItem).execute();
                    } else {
                        ApplicationUtil.showMessageNoConnection(txtEmpty, activity);
                    }
                }
            })
            .setNegativeButton(activity.getResources().getString(R.string.no), null).show();
    }

    /**
     * Shows a progress dialog on the UI thread, sends the delete off the UI thread, then reports
     * the result and triggers a list refresh back on the UI thread.
     */
    private class DeleteMenuItemTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;
        private MenuItem menuItem;

        public DeleteMenuItemTask(MenuItem menuItem){
            this.menuItem = menuItem;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created here and cancelled in onPostExecute, so every started task
            // closes its own progress dialog.
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            // The request is a Common envelope: the API name, the HTTP method and the JSON body
            // that HttpInvoker sends.
            Common common = new Common();
            common.setApi("deletemenuitem");
            common.setMethod("DELETE");
            // Writes the site's org and site id onto the MenuItem object from the list itself, so
            // the row's item keeps these values after the call.
            menuItem.setOrgId(getHelper().getSite(activity).getOrgId());
            menuItem.setSiteId(getHelper().getSite(activity).getId());
            common.setRequest(gson.toJson(menuItem));

            HttpInvoker invoker = new HttpInvoker();
            try {
                String response = invoker.loadFromNetwork(common, activity);
                // Only an exact "success" body counts as deleted; a null body, any other text or
                // an IOException all return false.
                if(response != null && response.equals("success")){
                    return true;
                }
            } catch(IOException ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            if(result) {
                ApplicationUtil.showMessage(txtEmpty, activity.getResources().getString(R.string.menu_item_successfully_deleted));
                // The row is not removed from this adapter's list here. The MenuItemListFragment
                // found under this tag reloads the list instead, and only when the host is
                // AddMenuActivity.
                if (activity instanceof AddMenuActivity) {
                    MenuItemListFragment menuItemListFragment = (MenuItemListFragment) ((AddMenuActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment_menu_iem_list");
                    menuItemListFragment.updateMenuItemList();
                }
            } else {
                ApplicationUtil.showMessage(txtEmpty,
                        activity.getResources().getString(R.string.error_in_deleting_menu_item));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return (null != menuItems ? menuItems.size() : 0);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }


    /**
     * Looks up each row's views once when the holder is created, so binding only sets values and
     * never searches the view tree.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgMenu;
        public ImageView imgVeg;
        public ImageView imgNonVeg;
        public ImageView imgSpicy;
        public ImageView imgVerySpicy;
        public TextView txtCategory;
        public TextView txtMenu;
        public TextView txtMenuDesc;
        public TextView txtPrice;
        public TextView txtOutOfStock;
        public ImageView imgEdit;
        public ImageView imgDelete;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);

            this.imgMenu = (ImageView)view.findViewById(R.id.img_menu);
            this.imgVeg = (ImageView)view.findViewById(R.id.img_veg);
            this.imgNonVeg = (ImageView)view.findViewById(R.id.img_non_veg);
            this.imgSpicy = (ImageView)view.findViewById(R.id.img_spicy);
            this.imgVerySpicy = (ImageView)view.findViewById(R.id.img_very_spicy);
            this.txtCategory = (TextView) view.findViewById(R.id.txt_category);
            this.txtMenu = (TextView) view.findViewById(R.id.txt_menu);
            this.txtMenuDesc = (TextView) view.findViewById(R.id.txt_menu_desc);
            this.txtPrice = (TextView) view.findViewById(R.id.txt_price);
            this.txtOutOfStock = (TextView) view.findViewById(R.id.txt_out_of_stock);
            this.imgEdit = (ImageView) view.findViewById(R.id.img_edit);
            this.imgDelete = (ImageView) view.findViewById(R.id.img_delete);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }
}
