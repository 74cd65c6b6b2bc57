/*
 * Shows promotions as cards in a RecyclerView and lets the user edit or delete each one. Binding
 * fills each card from a Promotion. It wires the edit icon to open an AddPromotionFragment in the
 * hosting activity and the delete icon to a confirmation dialog. A confirmed delete runs
 * DeletePromotionTask, which sends the promotion as JSON in a DELETE request off the main thread
 * and, on success, asks the list fragment to reload. The list given to the constructor is kept by
 * reference and refilled in place by swap, and txtEmpty serves both as the empty-list label and as
 * the view that messages are shown against.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Promotion;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddPromotionActivity;
import com.pridarix.enterprise.R;
import com.pridarix.enterprise.fragments.promotion.AddPromotionFragment;
import com.pridarix.enterprise.fragments.promotion.PromotionListFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class PromotionListAdapter extends RecyclerView.Adapter<PromotionListAdapter.CustomViewHolder>  implements HelperInterface {
    /**
     * The caller's own list object; swap clears and refills it rather than replacing it, so the
     * caller's reference sees the same contents as the adapter.
     */
    private List<Promotion> promotions;
    private Activity activity;
    /**
     * Made visible when the list is empty, and also passed to ApplicationUtil as the view that
     * messages are attached to.
     */
    private TextView txtEmpty;
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPromotion, imgEdit, imgDelete;
        public TextView txtPromotion, txtDesc;
        public CardView cardView;
        public CustomViewHolder(View view) {
            super(view);
            imgPromotion = (ImageView) view.findViewById(R.id.img_promotion);
            imgEdit = (ImageView) view.findViewById(R.id.img_edit);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete);
            txtPromotion = (TextView) view.findViewById(R.id.txt_promotion);
            txtDesc = (TextView) view.findViewById(R.id.txt_desc);
            cardView = view.findViewById(R.id.card_view);
        }
    }
    public PromotionListAdapter(Activity activity, List<Promotion> promotions, TextView txtEmpty) {
        this.promotions = promotions;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }
    /**
     * A null or empty list leaves the adapter with no rows and reveals the empty label. INVISIBLE
     * hides the label but keeps its space in the layout.
     */
    public void swap(List<Promotion> list) {
        promotions.clear();
        if(list != null && list.size() > 0) {
            promotions.addAll(list);
            txtEmpty.setVisibility(View.INVISIBLE);
        }
        else {
            txtEmpty.setVisibility(View.VISIBLE);;
        }
        // A full refresh is used because any or all rows may have changed.
        notifyDataSetChanged();
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_promotion_list_row, parent, false);
        return new CustomViewHolder(view);
    }
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Promotion promotion = promotions.get(position);
        // Null fields are emptied, so a recycled holder shows no other row's name or description.
        if(promotion.getName() != null) {
            holder.txtPromotion.setText(promotion.getName());
        } else {
            holder.txtPromotion.setText("");
        }
        if(promotion.getDescription() != null) {
            holder.txtDesc.setText(promotion.getDescription());
        } else {
            holder.txtDesc.setText("");
        }
        // A null image shows the launcher icon directly; otherwise Picasso shows that icon as a
        // placeholder until the download finishes.
        if(promotion.getBackgroundImage() != null) {
            // The stored image value is appended straight after "/appimages" with no separator
            // added, so its own leading characters decide the path. The host comes from the
            // helper's app details for this activity.
            String image_path = "http://" + getHelper().getAppDetails().getImageIp(activity) + "/appimages" + promotion.getBackgroundImage();
            Picasso.with(activity)
                    .load(image_path)
                    .placeholder(R.drawable.ic_launcher_round)
                    .into(holder.imgPromotion);
        } else {
            holder.imgPromotion.setImageResource(R.drawable.ic_launcher_round);
        }
        // Listeners are set again on every bind so a recycled holder acts on the promotion it now
        // shows, captured through the final local above.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePromotion(promotion);
            }
        });
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAddPromotion(promotion);
            }
        });
    }
    /**
     * Adds the edit form on top of the list in frame_promotion, without replacing it, and puts it
     * on the back stack so Back returns to the list. The cast requires the adapter's activity to
     * be an AddPromotionActivity.
     */
    private void addAddPromotion(Promotion promotion) {
        FragmentTransaction transaction = ((AddPromotionActivity)activity).getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_promotion, AddPromotionFragment.newInstance(promotion), "fragment_add_promotion");
        transaction.addToBackStack("fragment_add_promotion");
        transaction.commit();
    }
    /**
     * Asks for confirmation first, and "no" only closes the dialog. On "yes" the network is
     * checked before the task starts, so an offline device gets a no-connection message instead of
     * a request.
     */
    private void  deletePromotion(Promotion promotion) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.delete_promotion))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(activity.getResources().getString(R.string.do_you_want_to_delete_promotion))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(NetworkUtil.checkNetworkConnection(activity)) {
                            new DeletePromotionTask(promotion).execute();
                        }
                        else {
                            ApplicationUtil.showMessageNoConnection(txtEmpty, activity);
                        }
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.no), null).show();
    }
    @Override
    public int getItemCount() {
        return (promotions != null )?promotions.size():0;
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
    /**
     * A new task is created for each delete. onPreExecute and onPostExecute run on the main thread
     * around doInBackground on a worker thread, so the progress dialog opens before the request
     * and closes after it.
     */
    private class DeletePromotionTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog progress;
        private Promotion promotion;
        public DeletePromotionTask(Promotion promotion) {
            this.promotion = promotion;
        }
        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(activity);
            progress.show();
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("deletepromotion");
            common.setMethod("DELETE");
            // Org and site ids from the helper's current site are written into the promotion
            // before it is serialized. This is the same object held in the adapter's list, so that
            // row's model changes too.
            promotion.setOrgId(getHelper().getSite(activity).getOrgId());
            promotion.setSiteId(getHelper().getSite(activity).getId());
            common.setRequest(gson.toJson(promotion));
            HttpInvoker invoker = new HttpInvoker();
            try {
                String output = invoker.loadFromNetwork(common, activity);
                // Only an exact "success" body counts as deleted; a null result, any other text or
                // an IOException all give false.
                if(output != null && output.equals("success")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            if(result) {
                Toast.makeText(activity, activity.getResources().getString(R.string.promotion_successfully_deleted), Toast.LENGTH_SHORT).show();
                // Instead of removing the row here, the fragment tagged "fragment_promotion_list"
                // is asked to reload the data, which refreshes the list.
                if(activity instanceof AddPromotionActivity) {
                    PromotionListFragment fragment = (PromotionListFragment) ((AddPromotionActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment_promotion_list");
                    fragment.updatePromotionList();
                }
            }
            else {
                ApplicationUtil.showMessage(txtEmpty, activity.getResources().getString(R.string.error_in_deleting_promotion));
            }
        }
    }
}
