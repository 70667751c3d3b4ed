/*
 * Contract shared by editor parts for converting to and from HTML and for setting a selection.
 */
package com.zalnetra.hxlsdx.custom.richEditor;

public interface EditablePart {

    void fromHtml(String html);

    String toHtml();

    void setSelection(int start, int stop);
}
