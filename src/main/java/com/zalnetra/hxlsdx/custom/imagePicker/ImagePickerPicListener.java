/*
 * Callbacks that report the position of a picture click or a delete click.
 */
package com.zalnetra.hxlsdx.custom.imagePicker;

public interface ImagePickerPicListener {
    void onPicClickListener(int position);

    void onDelClickListener(int position);
}
