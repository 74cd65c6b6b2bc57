/*
 * Lists sites as rows with a name and a checkbox, and lets the user pick one. swap refills the
 * caller's list in place and shows the empty label only when nothing came in; binding sets each
 * checkbox from the site's selected flag. Tapping a checkbox calls selectOutlet, which sets the
 * tapped site's flag and clears every other site's flag by id, then rebinds all rows.
 * getSelectedOutlet afterwards returns the first site whose flag is true, or null.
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
import com.pridarix.common.models.Site;

import java.util.List;

public class SelectOutletAdapter extends RecyclerView.Adapter<SelectOutletAdapter.CustomViewHolder> {
    /**
     * The caller's list, shared by reference: selectOutlet writes selection flags into these Site
     * objects, and swap clears and refills the list itself.
     */
    private List<Site> sites;
    private Activity activity;
    private TextView txtEmpty;

    public SelectOutletAdapter(Activity activity, List<Site> sites, TextView txtEmpty) {
        this.sites = sites;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Hiding uses GONE here, so the label gives up its space in the layout when rows exist.
     */
    public void swap(List<Site> localSites) {
        sites.clear();
        if (localSites != null && localSites.size() > 0) {
            sites.addAll(localSites);
            txtEmpty.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOutletName;
        public CardView cardView;
        public CheckBox chkSelect;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtOutletName = itemView.findViewById(R.id.txt_outlet_name);

            cardView = itemView.findViewById(R.id.card_view);
            chkSelect = itemView.findViewById(R.id.chk_select);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_outlet_row, parent, false);
        return new CustomViewHolder(v);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Site site = sites.get(position);
        // A null, empty or whitespace-only name shows as empty text, which also clears a recycled
        // row.
        if (site.getName() != null && site.getName().trim().length() > 0)
            holder.txtOutletName.setText(site.getName());
        else
            holder.txtOutletName.setText("");

        // getSelected is a Boolean that may be null; null reads as unchecked, and the explicit
        // false resets a recycled checkbox.
        if (site.getSelected() != null && site.getSelected()) {
            holder.chkSelect.setChecked(true);
        } else {
            holder.chkSelect.setChecked(false);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The site is captured when the row is bound, and each bind replaces the previous
        // listener, so a tap acts on the site currently shown in that row.
        holder.chkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOutlet(site);
            }
        });
    }

    /**
     * Matches by id: with sites 3 and 7 and site 7 tapped, 7 becomes true and 3 false. The tapped
     * box has already toggled itself, so the rebind sets every box from the flags, which rechecks
     * a box the user tapped while it was already checked.
     */
    private void selectOutlet(Site site) {
        for (Site site1 : sites) {
            if (site.getId().equals(site1.getId())) {
                site1.setSelected(true);
            } else {
                site1.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Walks in list order and returns the first flagged site; an empty list or no flagged site
     * gives null.
     */
    public Site getSelectedOutlet() {
        for (Site site : sites) {
            if (site.getSelected() != null && site.getSelected()) {
                return site;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (sites != null) ? sites.size() : 0;
    }

}
