// Stand-in for the EaseUI kit's EaseSmileUtils (com.hyphenate.easeui.utils): text with emojis. The stand-in's
// emojis are characters, so the text is returned as it is, with nothing to replace.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text == null ? "" : text);
    }

    /** Returns whether any emoji code was replaced by an image: never, here. */
    public static boolean addSmiles(Context context, Spannable spannable) {
        return false;
    }
}
