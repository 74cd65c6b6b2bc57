/*
 * Lists sub-menu items with a name, a price and a checkbox, and lets the user pick one item. swap
 * refills the caller's list in place, and this adapter has no empty label. Prices get the currency
 * of the site that ApplicationHelper returns for the activity when that currency is set. Tapping a
 * checkbox sets that item's flag and clears all other flags by id, then rebinds every row.
 * getSelectedSubMenuItem returns the first selected item, or null.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.R;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.SubMenuItem;

import java.util.List;

public class SubMenuItemAdapter extends RecyclerView.Adapter<SubMenuItemAdapter.CustomViewHolder> implements HelperInterface {
    /**
     * The caller's list, shared by reference; selectSubMenuItem writes selection flags into these
     * items, and swap clears and refills the list.
     */
    private List<SubMenuItem> subMenuItems;
    private Activity activity;


    public SubMenuItemAdapter(Activity activity, List<SubMenuItem> subMenuItems) {
        this.subMenuItems = subMenuItems;
        this.activity = activity;
    }

    /**
     * Null or empty input simply leaves the list empty before the rebind.
     */
    public void swap(List<SubMenuItem> localSubMenuItems) {
        subMenuItems.clear();
        if (localSubMenuItems != null && localSubMenuItems.size() > 0) {
            subMenuItems.addAll(localSubMenuItems);
        }
        notifyDataSetChanged();
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMenuName, txtPrice;
        public CardView cardView;
        public CheckBox chkSelect;

        public CustomViewHolder(View itemView) {
            super(itemView);

            txtMenuName = itemView.findViewById(R.id.txt_menu_name);
            txtPrice = itemView.findViewById(R.id.txt_price);

            cardView = itemView.findViewById(R.id.card_view);
            chkSelect = itemView.findViewById(R.id.chk_select);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sub_menuitem_row, parent, false);
        return new CustomViewHolder(v);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final SubMenuItem subMenuItem = subMenuItems.get(position);
        if (subMenuItem.getName() != null && subMenuItem.getName().trim().length() > 0)
            holder.txtMenuName.setText(subMenuItem.getName());

        if (subMenuItem.getPrice() != null) {

            // With currency USD and a price that prints as 4.5, the text reads "USD 4.5"; with no
            // currency, String.valueOf gives "4.5".
            if (getHelper().getSite(activity).getCurrency() != null) {
                holder.txtPrice.setText(getHelper().getSite(activity).getCurrency() + " " + subMenuItem.getPrice());
            } else {
                holder.txtPrice.setText(String.valueOf(subMenuItem.getPrice()));
            }
        }

        // A null flag reads as unchecked, and the explicit false resets a recycled checkbox.
        if (subMenuItem.getSelected() != null && subMenuItem.getSelected()) {
            holder.chkSelect.setChecked(true);
        } else {
            holder.chkSelect.setChecked(false);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Captures the item bound to this row; rebinding the row replaces this listener.
        holder.chkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSubMenuItem(subMenuItem);
            }
        });
    }

    /**
     * Compares ids, so they must be non-null. After the flags change, the rebind sets every
     * checkbox from them, which rechecks a box the user tapped while it was already checked.
     */
    private void selectSubMenuItem(SubMenuItem subMenuItem) {
        for (SubMenuItem subMenuItem1 : subMenuItems) {
            if (subMenuItem.getId().equals(subMenuItem1.getId())) {
                subMenuItem1.setSelected(true);
            } else {
                subMenuItem1.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Walks in list order and returns the first item whose flag is true; an empty list or no
     * flagged item gives null.
     */
    public SubMenuItem getSelectedSubMenuItem() {
        for (SubMenuItem subMenuItem : subMenuItems) {
            if (subMenuItem.getSelected() != null && subMenuItem.getSelected()) {
                return subMenuItem;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (subMenuItems != null) ? subMenuItems.size() : 0;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
