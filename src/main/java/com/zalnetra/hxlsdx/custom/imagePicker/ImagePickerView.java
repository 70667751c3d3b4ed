/*
 * Keeps the picked beans in list and shows them through an inner adapter whose item count adds one
 * trailing add cell while list holds fewer than MAX. The adapter is made only by show, which also
 * reads showAnim, and cells are built with the image loader, so both must be set before show.
 * Until show runs, addData and clearData change list but redraw nothing. Clicks are resolved by
 * adapter position: position list.size() is the add cell, any smaller one a picture, and the
 * remaining count passed to the listener is MAX minus the list size at that moment.
 */
package com.zalnetra.hxlsdx.custom.imagePicker;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of picked images (at most 9), each with a delete icon, followed by a "+" cell while there
 * is room. The images are drawn by the given ImageLoaderInterface; taps go to the pickerListener:
 * "+" to addOnClickListener(remaining), a picture to picOnClickListener(list, position, remaining),
 * a delete icon removes the picture and then calls delOnClickListener(position, remaining).
 */
public class ImagePickerView extends FrameLayout implements ImagePickerPicListener {
    /**
     * Cap on pictures; addData ignores beans once list holds this many.
     */
    private static final int MAX = 9;
    /**
     * Grid columns; also divides the width to size each square cell.
     */
    private static final int SPAN = 3;

    private final RecyclerView recyclerView;
    private final List<ImagePickerBean> list = new ArrayList<>();
    /**
     * Read only by show, so a later change waits until show runs again.
     */
    private boolean showAnim;
    private ImageLoaderInterface<ImageView> imageLoaderInterface;
    private ImagePickerListener pickerListener;

    public ImagePickerView(Context context) {
        this(context, null);
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, SPAN));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean getShowAnim() {
        return showAnim;
    }

    public void setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
    }

    public ImageLoaderInterface<ImageView> getImageLoaderInterface() {
        return imageLoaderInterface;
    }

    public void setImageLoaderInterface(ImageLoaderInterface<ImageView> imageLoaderInterface) {
        this.imageLoaderInterface = imageLoaderInterface;
    }

    public ImagePickerListener getPickerListener() {
        return pickerListener;
    }

    public void setPickerListener(ImagePickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    public void show() {
        // A null animator turns item animations off.
        recyclerView.setItemAnimator(showAnim ? new DefaultItemAnimator() : null);
        // A fresh adapter on each call, so every cell is built again.
        recyclerView.setAdapter(new Adapter());
    }

    public void clearData() {
        list.clear();
        notifyChanged();
    }

    public void addData(ImagePickerBean bean) {
        // At 9 pictures further beans are dropped without notice, and the add cell is no longer
        // shown.
        if (list.size() < MAX) {
            list.add(bean);
            notifyChanged();
        }
    }

    private void notifyChanged() {
        // Before show there is no adapter; the data still changes and appears once show sets one.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPicClickListener(int position) {
        if (pickerListener == null) {
            return;
        }
        // With 4 pictures, position 4 is the add cell and reports 5 remaining.
        if (position == list.size()) {
            pickerListener.addOnClickListener(MAX - list.size());
        } else {
            pickerListener.picOnClickListener(list, position, MAX - list.size());
        }
    }

    @Override
    public void onDelClickListener(int position) {
        // Removal comes first, so the count passed on already includes the freed slot: deleting
        // from 9 reports 1 remaining, and the add cell returns.
        list.remove(position);
        notifyChanged();
        if (pickerListener != null) {
            pickerListener.delOnClickListener(position, MAX - list.size());
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Before the grid is measured its width is 0, so the screen width is used instead;
            // 1080 px gives 360 px cells.
            int size = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / SPAN
                    : context.getResources().getDisplayMetrics().widthPixels / SPAN;
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            // Child 0 is the picture and child 1 the delete icon; onBindViewHolder reads them by
            // these indexes.
            ImageView image = imageLoaderInterface.createImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView delete = new ImageView(context);
            int del = (int) (20 * context.getResources().getDisplayMetrics().density);
            cell.addView(delete, new LayoutParams(del, del, Gravity.TOP | Gravity.END));
            // Anonymous subclass because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ViewGroup cell = (ViewGroup) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            ImageView delete = (ImageView) cell.getChildAt(1);
            Context context = cell.getContext();
            // The add cell passes the loader a drawable resource id instead of a path, and hides
            // the delete icon.
            if (position == list.size()) {
                imageLoaderInterface.displayImage(context, android.R.drawable.ic_input_add, image);
                delete.setVisibility(GONE);
            } else {
                ImagePickerBean bean = list.get(position);
                imageLoaderInterface.displayImage(context, bean.getImageShowPickerUrl(), image);
                int delRes = bean.getImageShowPickerDelRes();
                // A bean that returns 0 gets the platform delete icon.
                delete.setImageResource(delRes != 0 ? delRes : android.R.drawable.ic_delete);
                delete.setVisibility(VISIBLE);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time, so it stays correct after earlier cells
                        // are removed.
                        onDelClickListener(holder.getAdapterPosition());
                    }
                });
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPicClickListener(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // 3 pictures give 4 cells; 9 give 9, with no add cell.
            return list.size() < MAX ? list.size() + 1 : list.size();
        }
    }
}
