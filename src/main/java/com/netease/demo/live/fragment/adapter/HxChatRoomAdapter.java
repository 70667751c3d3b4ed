/*
 * Binds each chat room message to a row holding the sender's name and the message text, with emoji
 * images put in place of their codes. The text is colored by whether the current user sent the
 * message.
 */
package com.netease.demo.live.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.netease.demo.live.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import java.util.List;

public class HxChatRoomAdapter extends BaseFetchLoadAdapter<EMMessage, BaseViewHolder> {

    public HxChatRoomAdapter(RecyclerView recyclerView, int layoutResId,
                             List<EMMessage> data) {
        super(recyclerView, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EMMessage item, int pos, boolean isScrolling) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_msg = helper.getView(R.id.tv_msg);
        EaseUserUtils.setUserInfo(item.getFrom(), tv_name, null);
        // setUserInfo fills tv_name first; every full-width colon is then removed and exactly one
        // is appended, so "Ann：" stays "Ann：" instead of becoming "Ann：：".
        tv_name.setText(tv_name.getText().toString().replace("：", "") + "：");

        // The body is cast to a text body, so each row expects a text message.
        tv_msg.setText(EaseSmileUtils.getSmiledText(mContext, ((EMTextMessageBody) item.getBody()).getMessage()));
        // Both branches set a color because view holders are reused; own messages are blue and all
        // others white.
        if (EMClient.getInstance().getCurrentUser().equals(item.getFrom())) {
            tv_msg.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
        } else {
            tv_msg.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

}
