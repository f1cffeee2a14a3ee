/*
 * Shows a list of messages as rows with a title, text, a dd-mm-yyyy start date and a close button
 * that appears only on read messages. The list is held by reference, so a caller that changes it
 * and then notifies the adapter sees the change here. Removing a row, by the close button or
 * through removeAt, first hands the message to the subclass's onMessageRemove, then drops it from
 * the list and notifies the view.
 */
package com.lanvifen.app.ui.main.screen.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Message;
import com.lanvifen.app.core.utils.FormatUtils;

import java.util.List;

public abstract class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Shared with whoever passed it in; a null list shows no rows.
     */
    private List<Message> messagesList;

    public MessageAdapter(List<Message> messagesList) {
        this.messagesList = messagesList;
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_message, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageAdapter.ViewHolder viewHolder, int position) {
        final Message message = messagesList.get(position);
        viewHolder.setData(message, position);
    }

    @Override
    public int getItemCount() {
        return messagesList != null ? messagesList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView textView;
        TextView dateView;
        ImageButton close;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.view_message_title);
            textView = (TextView) itemView.findViewById(R.id.view_message_text);
            dateView = (TextView) itemView.findViewById(R.id.view_message_date);
            close = (ImageButton) itemView.findViewById(R.id.view_message_close);
        }

        public void setData(Message message, final int position) {
            titleView.setText(message.getTitle());
            textView.setText(message.getText());
            dateView.setText(FormatUtils.formatDate_dd_mm_yyyy(message.getStartDate()));
            // Read messages get a working close button. Unread ones hide it with INVISIBLE, which
            // keeps its space so the row layout does not shift.
            if (message.isRead()) {
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current position: a second tap on a row already being
                        // removed has none and removes nothing.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            removeAt(getAdapterPosition());
                    }
                });
            } else {
                close.setVisibility(View.INVISIBLE);
            }
        }
    }

    public abstract void onMessageRemove(Message message);

    /**
     * The position must be a valid index into the list. The callback runs before the removal so it
     * still receives the message at that index.
     */
    public void removeAt(int position) {
        onMessageRemove(messagesList.get(position));
        messagesList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one, which have moved up.
        notifyItemRangeChanged(position, messagesList.size());
    }

}
