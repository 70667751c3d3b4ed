/*
 * Adds and removes StyleSpans over the current selection of the editable text. bold and italic
 * both go through style, which with valid true adds one span over the selection and with false
 * removes every span of that style overlapping it; contains reports whether one span already
 * covers the whole selection. A bare cursor makes style do nothing and contains return false.
 */
package com.zalnetra.hxlsdx.custom.richEditor;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One text box of RichEditor, able to make its selected text bold or italic.
 */
public class RichEditText extends EditText {

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bold(boolean valid) {
        style(valid, android.graphics.Typeface.BOLD);
    }

    public void italic(boolean valid) {
        style(valid, android.graphics.Typeface.ITALIC);
    }

    /**
     * Whether a span of this typeface style covers the selection.
     */
    public boolean contains(int typefaceStyle) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            return false;
        }
        Editable text = getEditableText();
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            // Only a span covering the whole selection counts: bold on 0–5 with selection 3–8
            // returns false.
            if (span.getStyle() == typefaceStyle && text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                return true;
            }
        }
        return false;
    }

    private void style(boolean valid, int typefaceStyle) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            return;
        }
        Editable text = getEditableText();
        if (valid) {
            // Exclusive at both ends, so text typed at either edge does not take the style.
            text.setSpan(new StyleSpan(typefaceStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Each overlapping span is removed whole, including parts that reach outside the
            // selection.
            for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
                if (span.getStyle() == typefaceStyle) {
                    text.removeSpan(span);
                }
            }
        }
    }
}
