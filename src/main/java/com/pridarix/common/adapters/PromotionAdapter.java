/*
 * Shows a list of promotions in a RecyclerView, one card per promotion with a name, a description
 * and a background image loaded over HTTP with Picasso. The caller passes in the backing list and
 * an empty-state label. swap refills that same list in place, toggles the label and asks the view
 * to rebind every row. onCreateViewHolder inflates the row layout, CustomViewHolder looks up its
 * views once, and onBindViewHolder fills them from the promotion at that position, building the
 * image address from a host that ApplicationHelper supplies for the activity.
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

import com.pridarix.common.R;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Promotion;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.CustomViewHolder> implements HelperInterface {
    /**
     * The caller's own list, shared by reference and mutated by swap, so the caller and this
     * adapter see the same items; swap needs it to be non-null.
     */
    private List<Promotion> promotions;
    private Activity activity;
    private TextView txtEmpty;

    public PromotionAdapter(Activity activity, List<Promotion> promotions, TextView txtEmpty) {
        this.promotions = promotions;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Clearing first means null or empty input leaves no rows and shows the label; INVISIBLE hides
     * the label but keeps its space in the layout.
     */
    public void swap(List<Promotion> localPromotions) {
        promotions.clear();
        if (localPromotions != null && localPromotions.size() > 0) {
            promotions.addAll(localPromotions);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }


    /**
     * Finds the row's views once per inflated row, so binding a recycled row does not search the
     * view tree again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPromotion;
        public TextView txtPromotion, txtPromotionDesc;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgPromotion = itemView.findViewById(R.id.img_promotion);
            txtPromotion = itemView.findViewById(R.id.txt_promotion);
            txtPromotionDesc = itemView.findViewById(R.id.txt_promotion_desc);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_promotion_row, parent, false);
        return new CustomViewHolder(v);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Views are recycled, so a null name, description or image clears what an earlier row
        // put there.
        final Promotion promotion = promotions.get(position);
        if (promotion.getName() != null)
            holder.txtPromotion.setText(promotion.getName());
        else
            holder.txtPromotion.setText("");
        if (promotion.getDescription() != null)
            holder.txtPromotionDesc.setText(promotion.getDescription());
        else
            holder.txtPromotionDesc.setText("");
        if (promotion.getBackgroundImage() != null) {
            String url = "http://" + getHelper().getAppDetails().getImageIp(activity) + "/appimages" + promotion.getBackgroundImage();
            Picasso.with(activity).load(url).into(holder.imgPromotion);
        } else {
            Picasso.with(activity).cancelRequest(holder.imgPromotion);
            holder.imgPromotion.setImageDrawable(null);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (promotions != null) ? promotions.size() : 0;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

}
