/*
 * Holds one row's image, count and title views.
 */
package com.netease.demo.live.nim.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public ImageView image;

    public TextView count;

    public TextView title;
}
