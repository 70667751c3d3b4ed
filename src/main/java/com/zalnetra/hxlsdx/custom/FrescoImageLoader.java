/*
 * Supplies CustomBanner with image views and loads each page's path into them through Fresco.
 * createImageView builds a SimpleDraweeView whose hierarchy center-crops and shows the shared
 * placeholder; displayImage turns whatever path object it gets into a string and parses it as a
 * Uri, so the view it receives must be one createImageView made, or the cast fails.
 */
package com.zalnetra.hxlsdx.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Banner pages as SimpleDraweeViews, showing the placeholder until the image has loaded.
 */
public class FrescoImageLoader implements CustomBanner.ImageLoader {
    private final Drawable placeholder;

    public FrescoImageLoader(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context,
                new GenericDraweeHierarchyBuilder(context.getResources())
                        .setPlaceholderImage(placeholder)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .build());
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ((SimpleDraweeView) imageView).setImageURI(Uri.parse(String.valueOf(path)));
    }
}
