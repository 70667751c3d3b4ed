package com.zalnetra.hxlsdx.custom.imagePicker;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation and all of its fields must be serializable as
 * well.
 */
public interface ImageLoaderInterface<T extends ImageView> extends Serializable {

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param path      图片路径（本地路径或者网络图片地址）
     * @param imageView 目标显示控件
     */
    void displayImage(Context context, String path, T imageView);

    /**
     * Variant for a drawable resource instead of a path or URL.
     */
    void displayImage(Context context, @DrawableRes int drawableId, T imageView);

    /**
     * 创建一个ImageView
     *
     * @param context 上下文
     * @return ImageView
     */
    T createImageView(Context context);
}
