/*
 * Callbacks for add, delete and picture clicks; each one receives the selection limit, and picture
 * clicks also get the bean list and position.
 */
package com.zalnetra.hxlsdx.custom.imagePicker;

import java.util.List;

public interface ImagePickerListener {
    void addOnClickListener(int selectLimit);

    void delOnClickListener(int position, int selectLimit);

    void picOnClickListener(List<ImagePickerBean> imagePickerBeanList, int position, int selectLimit);
}
