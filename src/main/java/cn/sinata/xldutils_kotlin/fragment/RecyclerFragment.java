/*
 * Wires the layout's SwipeRefreshRecyclerLayout once, the first time a view is created. It sets a
 * vertical LinearLayoutManager, the mode from getMode, refresh and load-more callbacks routed to
 * pullDownRefresh and loadMore, and the adapter from setAdapter. Because BaseFragment reuses its
 * root view, the non-null field check keeps that setup from running again. Refresh state reads
 * false until the layout is found.
 */
package cn.sinata.xldutils_kotlin.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.sinata.xldutils_kotlin.R;
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout;

/**
 * 列表Fragment: 布局中 id 为 mSwipeRefreshLayout 的 SwipeRefreshRecyclerLayout 装上 setAdapter() 的适配器,
 * 下拉调 pullDownRefresh(), 滑到底调 loadMore()。刷新状态可写作 setRefreshing(..)、refreshing = ..
 * 或 isRefreshing = .. (Java, so all three forms reach it).
 */
public abstract class RecyclerFragment extends BaseFragment {

    public SwipeRefreshRecyclerLayout mSwipeRefreshLayout;

    @Override
    public int contentViewId() {
        return R.layout.xld_fragment_recycler;
    }

    /**
     * Called from onViewCreated only while the layout field is unset, so the adapter it returns
     * stays in use.
     */
    public abstract RecyclerView.Adapter<?> setAdapter();

    public SwipeRefreshRecyclerLayout.Mode getMode() {
        return SwipeRefreshRecyclerLayout.Mode.Both;
    }

    public void pullDownRefresh() {
    }

    public void loadMore() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mSwipeRefreshLayout != null) return;
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwipeRefreshLayout.setMode(getMode());
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshRecyclerLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDownRefresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mSwipeRefreshLayout.setAdapter(setAdapter());
    }

    /**
     * 列表为空时显示的文字
     */
    public void addEmptyView(String text) {
        // onViewCreated must have run first, since the layout field is null before then.
        mSwipeRefreshLayout.setEmptyText(text);
    }

    public void setRefreshing(boolean refreshing) {
        // Calls made before the view exists are dropped rather than stored.
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public boolean getRefreshing() {
        return isRefreshing();
    }

    public boolean isRefreshing() {
        return mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing();
    }
}
