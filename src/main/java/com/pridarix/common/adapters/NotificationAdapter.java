/*
 * Lists notification messages in a RecyclerView of cards with title, time stamp, message text, an
 * optional code line and an optional promotion image. The host replaces the contents through swap,
 * which also shows or hides an empty-state text view. Optional parts collapse with GONE when their
 * value is null.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.R;
import com.pridarix.common.entity.Message;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    /**
     * The list passed to the constructor, held rather than copied. swap clears and refills that
     * same object.
     */
    private List<Message> messages;
    private Activity activity;
    private TextView txtEmpty;

    public NotificationAdapter(Activity activity, List<Message> datas, TextView txtEmpty) {
        this.messages = datas;
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * A null or empty list clears the rows and shows the empty text. Otherwise the text is hidden
     * with INVISIBLE, keeping its layout space.
     */
    public void swap(List<Message> datas){
        messages.clear();
        if (datas != null && datas.size() > 0) {
            messages.addAll(datas);
            txtEmpty.setVisibility(View.INVISIBLE);
        }else{
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgPromotion;
        public ImageView imgNotification;
        public TextView txtTitle;
        public TextView txtTimeStamp;
        public TextView txtMessage1;
        public TextView txtMessage2;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            imgPromotion = view.findViewById(R.id.img_promotion);
            imgNotification = view.findViewById(R.id.img_notification);
            txtTitle = view.findViewById(R.id.txt_title);
            txtTimeStamp = view.findViewById(R.id.txt_time_stamp);
            txtMessage1 = view.findViewById(R.id.txt_message1);
            txtMessage2 = view.findViewById(R.id.txt_message2);
            cardView = view.findViewById(R.id.card_view);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Message message = messages.get(position);
        if (message.getTitle() != null){
            holder.txtTitle.setText(message.getTitle());
        }else{
            holder.txtTitle.setText("");
        }
        // Title, time stamp and message are cleared when null, so a recycled view never keeps the
        // previous row's text.
        if (message.getTimeStamp() != null){
            holder.txtTimeStamp.setText(message.getTimeStamp());
        }else{
            holder.txtTimeStamp.setText("");
        }
        if (message.getMessage() != null){
            holder.txtMessage1.setText(message.getMessage());
        }else{
            holder.txtMessage1.setText("");
        }
        // The code line is only shown when a code exists. It reads as the localized label, " : ",
        // then the code, for example "Code : SAVE10" if the label resource reads "Code". It is
        // hidden with GONE so the card shrinks when there is no code.
        if (message.getCode() != null){
            holder.txtMessage2.setVisibility(View.VISIBLE);
            holder.txtMessage2.setText(activity.getResources().getString(R.string.code_) + " : " + message.getCode());
        }else{
            holder.txtMessage2.setVisibility(View.GONE);
        }
        // Unlike the other adapters, the image value is handed to Picasso as a complete location,
        // with no host or path added. The view is hidden with GONE when there is none.
        if (message.getImage() != null){
            holder.imgPromotion.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(message.getImage()).into(holder.imgPromotion);
        }else{
            holder.imgPromotion.setVisibility(View.GONE);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check only guards the count. The list comes from the constructor and swap never
        // replaces it.
        return messages != null ? messages.size() : 0;
    }
}
