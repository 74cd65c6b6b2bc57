/*
 * Shows conversations in a RecyclerView, one card row each, and keeps an empty-state text view in
 * step with the row count. The host pushes data in through swap, search or filter. Each of these
 * clears the adapter's own list, refills it from the list passed in, shows or hides the empty text
 * and redraws every row. Binding fills title, time stamp, message, a read/unread action label and
 * a Picasso-loaded picture. Tapping a card opens ComposeMessageActivity with the conversation as
 * JSON. Tapping the label flips the conversation's unread flag and hands it to
 * ConversationViewModel.updateConversation.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.ComposeMessageActivity;
import com.pridarix.common.R;
import com.pridarix.common.entity.Conversation;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.viewmodel.ConversationViewModel;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * The adapter's own list, created in the constructor. swap, search and filter copy elements
     * into it, so lists passed in by callers are read but never kept.
     */
    private List<Conversation> conversations;
    private Activity activity;
    /**
     * Shown whenever the adapter's list ends up empty and hidden with GONE otherwise, so the empty
     * text takes no space while rows are present.
     */
    private TextView txtEmpty;
    private ConversationViewModel conversationViewModel;

    public ConversationAdapter(Activity activity, TextView txtEmpty, ConversationViewModel conversationViewModel) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
        this.conversations = new ArrayList<>();
        this.conversationViewModel = conversationViewModel;
    }

    /**
     * Replaces every row with the elements of datas. A null list counts as empty, which clears the
     * rows and shows the empty text.
     */
    public void swap(List<Conversation> datas){
        conversations.clear();
        if (datas != null) {
            conversations.addAll(datas);
        }
        if (conversations.size() > 0){
            txtEmpty.setVisibility(View.GONE);
        }else{
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty query restores the full list. Any other query keeps conversations whose title or
     * message contains it, ignoring case; a null title or message does not match. A null query is
     * not caught by the empty check and reaches the loop.
     */
    public void search(String query, List<Conversation> conversationList){
        conversations.clear();
        if (conversationList != null) {
            if (query != null && query.length() == 0) {
                conversations.addAll(conversationList);
            } else {
                for (Conversation conversation : conversationList) {
                    if ((conversation.getTitle() != null && conversation.getTitle().toLowerCase().contains(query.toLowerCase()))
                            || (conversation.getMessage() != null && conversation.getMessage().toLowerCase().contains(query.toLowerCase()))) {
                        conversations.add(conversation);
                    }
                }
            }
        }
        if (conversations.size() > 0){
            txtEmpty.setVisibility(View.GONE);
        }else{
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps only the conversations whose unread flag is one of the values in unreadItems. A null
     * or empty set keeps nothing, unlike an empty query in search, which keeps everything. For
     * example, the set {"Y"} keeps conversations flagged "Y" and drops those flagged "N".
     */
    public void filter(Set<String> unreadItems, List<Conversation> conversationList){
        conversations.clear();
        if (conversationList != null) {
            if (unreadItems != null && unreadItems.size() > 0) {
                for (Conversation conversation : conversationList) {
                    // Matching is exact string membership on the flag value, so case and spelling
                    // must agree with the values stored in the set.
                    if (unreadItems.contains(conversation.getUnread())) {
                        conversations.add(conversation);
                    }
                }
            }
        }
        if (conversations.size() > 0){
            txtEmpty.setVisibility(View.GONE);
        }else{
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgUser;
        public TextView txtTitle;
        public TextView txtTimeStamp;
        public TextView txtMessage;
        public TextView txtExtra;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            imgUser = view.findViewById(R.id.img_user);
            txtTitle = view.findViewById(R.id.txt_title);
            txtTimeStamp = view.findViewById(R.id.txt_time_stamp);
            txtMessage = view.findViewById(R.id.txt_message);
            txtExtra = view.findViewById(R.id.txt_extra);
            cardView = view.findViewById(R.id.card_view);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final Conversation conversation = conversations.get(position);
        if (conversation.getTitle() != null) {
            holder.txtTitle.setText(conversation.getTitle());
        } else {
            holder.txtTitle.setText("");
        }
        // Only the date is checked for null. The time is concatenated as it stands, giving for
        // example "12 Mar, 10:30".
        if (conversation.getDate() != null) {
            holder.txtTimeStamp.setText(conversation.getDate() + ", " + conversation.getTime());
        } else {
            holder.txtTimeStamp.setText("");
        }
        if (conversation.getMessage() != null) {
            holder.txtMessage.setText(conversation.getMessage());
        } else {
            holder.txtMessage.setText("");
        }
        // Only "N" gives "Mark as Unread". Every other value, including null, gives "Mark as
        // Read", which matches the toggle in the click handler below.
        if (conversation.getUnread() != null){
            if (conversation.getUnread().equals("N")){
                holder.txtExtra.setText("Mark as Unread");
            }else{
                holder.txtExtra.setText("Mark as Read");
            }
        }else{
            holder.txtExtra.setText("Mark as Read");
        }
        if (conversation.getImage() != null){
            String imgUrl = "http://" + getHelper().getAppDetails().getImageIp(activity) + "/appimages" + conversation.getImage();
            Picasso.with(activity).load(imgUrl).placeholder(R.drawable.ic_launcher_round).into(holder.imgUser);
        } else {
            // A load still running for the row this holder showed before must not land here.
            Picasso.with(activity).cancelRequest(holder.imgUser);
            holder.imgUser.setImageResource(R.drawable.ic_launcher_round);
        }
        // The conversation is passed as a Gson JSON string under "conversation", with "is_new" set
        // to false. The receiving screen must parse it back with a matching shape.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, ComposeMessageActivity.class)
                        .putExtra("conversation", new Gson().toJson(conversation)).putExtra("is_new", false));
            }
        });

        holder.txtExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is toggled in place on the shared object and then persisted through the
                // view model. A null flag counts as unread here, as in the label code above.
                if ("N".equals(conversation.getUnread())){
                    conversation.setUnread("Y");
                }else{
                    conversation.setUnread("N");
                }
                conversationViewModel.updateConversation(conversation);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check only guards the count. The list is assigned in the constructor and never
        // set to null here.
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
