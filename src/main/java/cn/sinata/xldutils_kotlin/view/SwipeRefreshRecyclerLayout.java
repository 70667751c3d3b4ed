/*
 * Wraps the caller's adapter in FooterAdapter so a load-more row follows the last item, and shows
 * a text view instead when the list is empty. A pull-down resets the footer text and calls the
 * listener's onRefresh. Scrolling down, or stopping, at the bottom calls onLoadMore once, setting
 * the loading flag and the loading text. The caller ends either kind of load with
 * setRefreshing(false), which clears the flag so the next load can start. Until setAdapter runs,
 * the footer and the empty view do not follow any data.
 */
package cn.sinata.xldutils_kotlin.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sinata.xldutils_kotlin.R;

/**
 * 下拉刷新、滑到底加载更多的列表: SwipeRefreshLayout 包着 RecyclerView; 列表末尾显示加载更多的文字,
 * 列表为空时显示空白提示。Java, so loadMoreText serves as a property and through setLoadMoreText.
 */
public class SwipeRefreshRecyclerLayout extends FrameLayout {

    /** Which gestures work: pull-down refresh (Top), load-more at the end (Bottom), both or none. */
    public enum Mode { Both, Top, Bottom, None }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * An inner adapter must not use this value as a view type, or its rows would be built as
     * footers.
     */
    private static final int TYPE_FOOTER = -200;
    private static final String TEXT_MORE = "上拉加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    public RecyclerView mRecyclerView;
    private final SwipeRefreshLayout refreshLayout;
    private final TextView emptyView;
    private Mode mode = Mode.Both;
    private OnRefreshListener listener;
    private RecyclerView.Adapter inner;
    private FooterAdapter wrapper;
    /**
     * Set when checkLoadMore starts a load and cleared by setRefreshing(false); while it is set,
     * no further onLoadMore fires.
     */
    private boolean loading;
    private String loadMoreText = TEXT_MORE;

    public SwipeRefreshRecyclerLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.xld_swipe_refresh_recycler, this, true);
        refreshLayout = findViewById(R.id.xld_refresh);
        mRecyclerView = findViewById(R.id.xld_recycler);
        emptyView = findViewById(R.id.xld_empty);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over, so the footer goes back to the prompt even if a load-more
                // left other text there.
                setLoadMoreText(TEXT_MORE);
                if (listener != null) listener.onRefresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end, so upward ones are skipped.
                if (dy > 0) checkLoadMore();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Also checks when scrolling stops, so a list that comes to rest at its end can
                // still start a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) checkLoadMore();
            }
        });
    }

    private boolean loadMoreEnabled() {
        return mode == Mode.Both || mode == Mode.Bottom;
    }

    private void checkLoadMore() {
        // Stops when load-more is off, a load or refresh is running, there are no items, or the
        // list can still scroll down (canScrollVertically(1) means there is content below).
        if (!loadMoreEnabled() || loading || refreshLayout.isRefreshing() || inner == null
                || inner.getItemCount() == 0 || mRecyclerView.canScrollVertically(1)) return;
        loading = true;
        setLoadMoreText(TEXT_LOADING);
        if (listener != null) listener.onLoadMore();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Pull-down works only in Both and Top. The wrapper is redrawn because showFooter depends
        // on the mode.
        refreshLayout.setEnabled(mode == Mode.Both || mode == Mode.Top);
        if (wrapper != null) wrapper.notifyDataSetChanged();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        // A new wrapper is made on each call. Every change of the inner adapter is forwarded to it
        // as a full refresh, because the wrapper's positions include the footer.
        wrapper = new FooterAdapter();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
                updateEmpty();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
        mRecyclerView.setAdapter(wrapper);
        // Shows or hides the empty text for the adapter's current count right away.
        updateEmpty();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        if (!refreshing) {
            loading = false;
            // Only the loading text is replaced; other text the caller set, such as a no-more-data
            // note, stays.
            if (TEXT_LOADING.equals(loadMoreText)) setLoadMoreText(TEXT_MORE);
        }
    }

    public boolean isRefreshing() {
        // Counts a running load-more as well as the spinner.
        return refreshLayout.isRefreshing() || loading;
    }

    public String getLoadMoreText() {
        return loadMoreText;
    }

    public void setLoadMoreText(String text) {
        loadMoreText = text;
        // The footer sits at position inner.getItemCount(); for example, 20 items put it at 20.
        // Nothing is redrawn while no footer shows.
        if (wrapper != null && wrapper.showFooter()) wrapper.notifyItemChanged(inner.getItemCount());
    }

    /**
     * 列表为空时显示的文字
     */
    public void setEmptyText(String text) {
        emptyView.setText(text);
        updateEmpty();
    }

    private void updateEmpty() {
        boolean empty = inner == null || inner.getItemCount() == 0;
        // With no text set, the empty view stays hidden even for an empty list.
        emptyView.setVisibility(empty && emptyView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The caller's adapter with the load-more footer as its last row. */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        boolean showFooter() {
            // An empty list gets no footer, so the empty view is never joined by a lone load-more
            // row.
            return loadMoreEnabled() && inner.getItemCount() > 0;
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (showFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the footer lies past the inner items, so only it gets TYPE_FOOTER; every other
            // row keeps the inner adapter's type.
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) return inner.onCreateViewHolder(parent, viewType);
            // The footer layout's root must be a TextView, because onBindViewHolder casts itemView
            // to one.
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.xld_load_more_footer, parent, false);
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < inner.getItemCount()) {
                // Inner positions map one to one because the footer always comes last.
                inner.onBindViewHolder(holder, position);
            } else {
                ((TextView) holder.itemView).setText(loadMoreText);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }
    }
}
