/*
 * Shows chat messages as bubbles. Messages marked "to" are right-aligned in the accent colour, and
 * messages marked "from" are left-aligned in white. The adapter owns its list, which is filled
 * only by filter from raw data supplied on each call; filter also toggles the empty-state text and
 * redraws.
 */
package com.pridarix.common.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.R;
import com.pridarix.common.entity.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.CustomViewHolder> {

    private List<Chat> chats;
    private TextView txtEmpty;
    private Activity activity;

    public ChatAdapter(Activity activity, TextView txtEmpty) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
        chats = new ArrayList<>();
    }

    /**
     * Empty text copies all of rawData. Otherwise, isFilter true keeps messages containing text
     * regardless of case, and false keeps only exact matches; for "hi", the first keeps "Hi there"
     * while the second keeps only "hi". Null rawData leaves no rows. Null text with isFilter true
     * throws NullPointerException, and every message in rawData must be non-null.
     */
    public void filter(boolean isFilter, String text, List<Chat> rawData) {
        chats.clear();
        if (rawData != null) {
            if (text != null && text.length() == 0) {
                chats.addAll(rawData);
            } else {
                for (Chat chat : rawData) {
                    if (isFilter) {
                        if (chat.getMessage().toLowerCase().contains(text.toLowerCase())) {
                            chats.add(chat);
                        }
                    } else {
                        if (chat.getMessage().equals(text)) {
                            chats.add(chat);
                        }
                    }
                }
            }
        }
        // GONE removes the empty text from layout entirely, unlike the INVISIBLE used by the other
        // adapters.
        if (chats.size() > 0) {
            txtEmpty.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public ChatAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chat_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChatAdapter.CustomViewHolder holder, int position) {
        final Chat chat = chats.get(position);
        // Only the date is checked for null before the date and time are joined with ", ".
        if (chat.getDate() != null) {
            holder.txtTimeStamp.setText(chat.getDate() + ", " + chat.getTime());
        }
        if (chat.getMessage() != null) {
            holder.txtMessage.setText(chat.getMessage());
        }
        // Fresh layout params are created on each bind, so margins and gravity from a reused row
        // never carry over. setMargins takes pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A getToFrom value other than "to" or "from" gets zero margins and default gravity and
        // keeps the previous colours; a null value throws NullPointerException.
        if (chat.getToFrom().equals("to")) {
            params.setMargins(80, 10, 20, 10);
            params.gravity = Gravity.RIGHT;
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.color_accent));
            holder.txtMessage.setTextColor(activity.getResources().getColor(R.color.color_white));
        } else if (chat.getToFrom().equals("from")) {
            params.setMargins(20, 10, 80, 10);
            params.gravity = Gravity.LEFT;
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.color_white));
            holder.txtMessage.setTextColor(activity.getResources().getColor(R.color.color_black));
        }
        holder.cardView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return (chats != null ? chats.size() : 0);
    }

    /**
     * Finds the timestamp, message and card views once when the chat row is inflated.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTimeStamp, txtMessage;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtTimeStamp = itemView.findViewById(R.id.txt_time_stamp);
            txtMessage = itemView.findViewById(R.id.txt_message);
            cardView = itemView.findViewById(R.id.card_view);
        }

    }
}
