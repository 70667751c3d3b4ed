/*
 * Base for picker items: subclasses supply a URL string and a DelRes int through the set methods,
 * and the getters return those values unchanged.
 */
package com.zalnetra.hxlsdx.custom.imagePicker;

public abstract class ImagePickerBean {
    public abstract String setImageShowPickerUrl();

    public abstract int setImageShowPickerDelRes();

    public String getImageShowPickerUrl() {
        return setImageShowPickerUrl();
    }

    public int getImageShowPickerDelRes() {
        return setImageShowPickerDelRes();
    }
}
