/*
 * Adapter that inflates one item layout for every row and binds each row through the subclass's
 * onBind with the element at that data index. bindItem is split out of onBindViewHolder so
 * subclasses that add rows, such as headers, can pass a data index rather than an adapter
 * position. The list is held by reference, so callers change mData and notify the adapter
 * themselves.
 */
package cn.sinata.xldutils_kotlin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder;

/**
 * 列表适配器基类: 一种条目布局, 数据为 mData; 点击条目回调 (条目View, 数据下标)。
 * Java, so that the listener serves both as a property and through setOnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public ArrayList<T> mData;
    protected Context context;
    protected OnItemClickListener mOnItemClickListener;
    private final int layoutRes;

    public BaseRecyclerAdapter(ArrayList<T> mData, int layoutRes) {
        this.mData = mData;
        this.layoutRes = layoutRes;
    }

    public abstract void onBind(ViewHolder holder, int position, T data);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // context is set both here and in onCreateViewHolder, so it is usable once the adapter is
        // attached.
        context = recyclerView.getContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Binds the row of data index [position] and sends its clicks to the listener.
     */
    protected void bindItem(final ViewHolder holder, final int position) {
        // A new listener is set on each bind so the captured position matches the current row. The
        // listener field is read at click time, so setting it later still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
            }
        });
        onBind(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
