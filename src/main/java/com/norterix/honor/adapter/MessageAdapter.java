/*
 * Shows a list of message entities: each row inflates layout_msgitem, and binding is handed to
 * MessageViewHolder.bindEntity. The adapter keeps the constructor's list by reference, so
 * clearMessages empties the caller's own list and getItemCount reads its current size.
 */
package com.norterix.honor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.entity.model.MsgEntity;
import com.norterix.honor.R;

import java.util.ArrayList;

class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    /**
     * The positions RecyclerView passes in index straight into this list.
     */
    ArrayList<MsgEntity> messages;

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    public MessageAdapter(ArrayList<MsgEntity> messages) {
        this.messages = messages;
    }

    public void clearMessages() {
        messages.clear();
        // A full data-change notice makes the list redraw with no rows.
        notifyDataSetChanged();
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.layout_msgitem, null, true);
        // Full width with wrap-content height, set here since inflating without a parent drops the
        // XML params.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageViewHolder(root);
    }

    /**
     * The position must be within the list's current size, or get throws.
     */
    public void bindMessage(MessageViewHolder holder, int position) {
        MsgEntity entity = messages.get(position);
        holder.bindEntity(entity);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
