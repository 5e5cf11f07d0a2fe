/*
 * Holds the views of one message row, looked up once when the holder is built, and fills them from
 * a MsgEntity on each bind. Binding also tags the row with its entity for the list adapter's click
 * handler, and marks the message read through MainActivity each time the row is bound.
 */
package com.norterix.honor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.entity.model.MsgEntity;
import com.norterix.honor.R;
import com.norterix.honor.activity.MainActivity;

class MessageViewHolder extends RecyclerView.ViewHolder {
    TextView date;
    TextView title;
    TextView content;
    TextView extraInfo;
    SimpleDraweeView icon;

    public MessageViewHolder(View itemView) {
        super(itemView);
        date = findView(R.id.msgitem_date);
        title = findView(R.id.msgitem_title);
        content = findView(R.id.msgitem_content);
        extraInfo = findView(R.id.msgitem_extrainfo);
        icon = findView(R.id.msgitem_icon);
    }

    /**
     * The cast is unchecked, so the field receiving the result decides T. An id paired with the
     * wrong view type fails with ClassCastException at that assignment.
     */
    private <T extends View> T findView(int id) {
        return (T) itemView.findViewById(id);
    }

    public void bindEntity(MsgEntity entity) {
        itemView.setTag(entity);
        MainActivity.markMsgRead(itemView.getContext(), entity.getMessageId());
        date.setText(entity.getMessageTime());
        title.setText(entity.getMessageTitle());
        content.setText(entity.getMessageContent1());
        // A second content line limits the first to one line and shows the extra text below it;
        // otherwise the first gets two lines.
        if(!TextUtils.isEmpty(entity.getMessageContent2())) {
            content.setSingleLine();
            content.setLines(1);
            content.setMaxLines(1);
            extraInfo.setVisibility(View.VISIBLE);
            extraInfo.setText(entity.getMessageContent2());
        }else{
            // Both branches set line limits and extra-text visibility, so a reused row never keeps
            // the other arrangement.
            content.setSingleLine(false);
            content.setLines(2);
            content.setMaxLines(2);
            extraInfo.setVisibility(View.GONE);
        }
        icon.setImageURI(entity.getImgUrl());
    }
}
