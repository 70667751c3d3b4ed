package com.zalnetra.hxlsdx.start;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's gap, not the app's: Robolectric leaves ApplicationInfo.nativeLibraryDir null, which
 * SoLoader.init (called by Fresco.initialize) needs. On the JVM there are no native libraries to find.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
    }
}
