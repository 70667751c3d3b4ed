package com.zalnetra.hxlsdx.custom.imagePicker;

/**
 * A picked image by its local path, with the picker's default delete icon.
 */
public class ImageBean extends ImagePickerBean {
    private final String path;

    public ImageBean(String path) {
        this.path = path;
    }

    @Override
    public String setImageShowPickerUrl() {
        return path;
    }

    @Override
    public int setImageShowPickerDelRes() {
        return 0;
    }
}
