/*
 * Title part: it inflates a layout into itself, finds the title EditText in it, and lets setTitle
 * fill that field. toHtml wraps the field's current text in a title tag, and RichEditor.toHtml
 * reaches it through EditablePart like any child that is not a text box.
 */
package com.zalnetra.hxlsdx.custom.richEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnetra.hxlsdx.R;

public class RichHeadLayout extends LinearLayout implements EditablePart {
    private static final String TAG = RichHeadLayout.class.getSimpleName();


    private EditText mEditTitle;

    public RichHeadLayout(Context context) {
        this(context, null);
    }

    public RichHeadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.rich_head_item, this);
        mEditTitle = view.findViewById(R.id.et_title);
    }

    public void setTitle(String title) {
        // The field is looked up once in the constructor, so this check only matters if the layout
        // has no et_title view.
        if (mEditTitle != null) {
            mEditTitle.setText(title);
        }
    }

    @Override
    public String toHtml() {
        // The text is inserted without HTML escaping, unlike the text boxes that RichEditor
        // writes.
        return "<title>" + mEditTitle.getText() + "</title>";
    }

    @Override
    public void fromHtml(String html) {

    }

    @Override
    public void setSelection(int start, int stop) {

    }
}
