/*
 * Binds each member id string to a head row by loading that user's avatar into memberImg.
 */
package com.netease.demo.live.fragment.adapter;

import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.netease.demo.live.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import java.util.List;

public class MemberAdapter extends BaseFetchLoadAdapter<String, BaseViewHolder> {

    public MemberAdapter(RecyclerView recyclerView, int layoutResId,
                         List<String> data) {
        super(recyclerView, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, int pos, boolean isScrolling) {
        SimpleDraweeView memberImg = helper.getView(R.id.memberImg);
        // A null name view is passed, so only the image is set.
        EaseUserUtils.setUserInfo(item, null, memberImg);

    }

}
