/*
 * Image child of RichEditor: it inflates a layout holding a SimpleDraweeView, stores the path and
 * pixel size given to setImage, and sizes itself from their ratio. RichEditor sets the deletable
 * flag on a first backspace and removes the view on the second. toHtml writes the view as an img
 * tag.
 */
package com.zalnetra.hxlsdx.custom.richEditor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalnetra.hxlsdx.R;

public class RichImageLayout extends LinearLayout implements EditablePart {
    private static final String TAG = RichImageLayout.class.getSimpleName();

    private boolean mDeletable;
    private String mUrl;
    private String mPath;
    private String mThumbUrl;

    private SimpleDraweeView mImageView;

    //宽高比
    private float aspect;
    private int width;
    private int height;

    public RichImageLayout(Context context) {
        this(context, null);
    }

    public RichImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.image_view_item, this);
        mImageView = view.findViewById(R.id.iv_image);
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public boolean isDeletable() {
        return mDeletable;
    }

    public void setDeletable(boolean mDeletable) {
        this.mDeletable = mDeletable;
    }

    public void setImage(String path, int width, int height) {
        this.width = width;
        this.height = height;
        // For 800 by 400 the aspect is 2.0; multiplying by 1f makes this a float division, so the
        // result is not truncated.
        aspect = (this.width * 1f) / (this.height * 1f);
        setPath(path);
        // The picture is only loaded when a path is given and the view is not yet marked
        // deletable.
        if (!mDeletable && !TextUtils.isEmpty(path)) {
            mImageView.setImageURI(path);
        }
        mImageView.setAspectRatio(aspect);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (aspect > 0) {
            // The height follows the available width: at 1080 wide with an aspect of 2.0, the view
            // is 540 tall. The children are then measured with the original specs.
            setMeasuredDimension(sizeWidth, (int) (sizeWidth / aspect));
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public String toHtml() {
        return "<img src=" + mPath + "  width=" + width + " height =" + height + ">";
    }

    @Override
    public void fromHtml(String html) {

    }

    @Override
    public void setSelection(int start, int stop) {

    }
}
