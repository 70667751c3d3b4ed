package com.zalnetra.hxlsdx.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's gap, not the app's: Robolectric's own TabHost shadow keeps tab specs in a list and adds
 * the indicators to the TabHost itself, so the TabWidget stays empty and no tab is chosen. This
 * shadow (with its TabSpec one) replaces it and lets Android's TabHost run as on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
