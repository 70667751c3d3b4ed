/*
 * Receives RecyclerView swipe events: progress with offset and direction, the swiped item, and a
 * clear.
 */
package com.zalnetra.hxlsdx.ui.exam.card;

import android.support.v7.widget.RecyclerView;

public interface OnSwipeListener<T> {
    void onSwiping(RecyclerView.ViewHolder viewHolder, float dy, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onSwipedClear();

}
