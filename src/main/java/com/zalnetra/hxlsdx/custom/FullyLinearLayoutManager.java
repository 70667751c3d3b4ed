package com.zalnetra.hxlsdx.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A list that measures all of its rows, for a list inside a scrolling page.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
