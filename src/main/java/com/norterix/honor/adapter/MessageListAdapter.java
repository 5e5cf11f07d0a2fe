/*
 * Wraps a MessageAdapter in the library's LRecyclerViewAdapter and turns a tap on a message into
 * navigation. On click it reads the MsgEntity that MessageViewHolder stored as the row's tag and
 * records a tracking event. It then copies the message's link fields into an EHomeBannerItem and
 * hands that to SuperLinkNavigator with the hosting activity. Any exception on this path ends in a
 * long text message to the user instead of navigation.
 */
package com.norterix.honor.adapter;

import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.EHomeBannerItem;
import com.norterix.entity.model.MsgEntity;
import com.norterix.honor.base.BaseUI;
import com.norterix.utils.SuperLinkNavigator;

import java.util.ArrayList;

public class MessageListAdapter extends LRecyclerViewAdapter {
    BaseUI activity;

    public MessageListAdapter(BaseUI activity, ArrayList<MsgEntity> messages) {
        super(new MessageAdapter(messages));
        this.activity=activity;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                MsgEntity item = (MsgEntity) itemView.getTag();
                // A null tag skips tracking but then throws at getHrefType, which also lands in
                // the catch, as does an hrefType that is not a number.
                try {
                    if(item!=null) {
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.message.click")
                                .setYgm_action_type("1")
                                .setYgm_action_tag(item.getMessageId()));
                    }

                    EHomeBannerItem bannerItem=new EHomeBannerItem();
                    // hrefType is parsed as a float and truncated, so "27.0" and "27" both give
                    // link type "27".
                    bannerItem.setLinkType(""+(int)Float.parseFloat(item.getHrefType()));
                    bannerItem.setLinkCode(item.getHrefValue());
                    bannerItem.setLinkChannel(item.getHrefValue());
                    bannerItem.setLinkUrl(item.getHrefValue());
                    // For link type 27 the order id replaces the href value as code, channel and
                    // URL.
                    if(TextUtils.equals("27",bannerItem.getLinkType())){
                        bannerItem.setLinkCode(item.getOrderId());
                        bannerItem.setLinkChannel(item.getOrderId());
                        bannerItem.setLinkUrl(item.getOrderId());
                    }
                    SuperLinkNavigator.startActivityByBanner(MessageListAdapter.this.activity,bannerItem);
                } catch (Exception e) {
                    MessageListAdapter.this.activity.showLongText("跳转信息损坏");
                }
            }
        });
    }

    public void clearMessages() {
        // The cast holds because the constructor passes a MessageAdapter to super as the inner
        // adapter.
        MessageAdapter innerAdapter = (MessageAdapter) getInnerAdapter();
        innerAdapter.clearMessages();
    }
}
