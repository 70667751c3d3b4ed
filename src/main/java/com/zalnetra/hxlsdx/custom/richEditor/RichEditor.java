/*
 * Vertical editor made of a column of child views, using itself as the container: RichEditText
 * text boxes and RichImageLayout images. It starts with one text box and tracks the text box that
 * last gained focus. addImageView uses that box's cursor to decide where to split the text and
 * place an image. Backspace at the start of a box first marks and then removes an image before it,
 * or merges the box into a preceding box; the two boxes left on either side of a removed image are
 * merged as well. toHtml walks the children in order, and fromHtml clears them and either rebuilds
 * them through RichParser or restores one empty box.
 */
package com.zalnetra.hxlsdx.custom.richEditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ParagraphStyle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnetra.hxlsdx.R;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RichEditor extends LinearLayout implements EditablePart {

    private static final String TAG = RichEditor.class.getSimpleName();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private LinearLayout mLayoutGroup;
    private View.OnKeyListener mOnDeleteKeyListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    /**
     * Target for addImageView, bold, italic and hideKeyboard; it is updated by the focus listener,
     * by initEditor and after merges, and is never set to null after the constructor.
     */
    private RichEditText mLastFocusEdit;//最后一个获取焦点的输入框
    private View.OnClickListener mOnClickListener;
    /**
     * Shared counter for child tags: every created text box and image takes the next value, so
     * tags are unique, start at 1 and rise in creation order.
     */
    private int mViewTagIndex = 1;
    /**
     * Set by onImageClose to the removed image's position, which afterwards holds the view that
     * followed the image.
     */
    private int mDisappearingImageIndex = 0;//当前要删除的图片下标
    private CharSequence defaultHint;//设置默认提示

    /**
     * Applied to each new text box by createEditText and to existing ones by setEditable; image
     * views are not affected.
     */
    private boolean editable = true;

    private boolean mFirstCreate;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        defaultHint = "此处输入";
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutGroup = this;
        mLayoutGroup.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        setLayoutParams(params);

        mOnDeleteKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    onBackspacePress((RichEditText) v);
                }
                // Returning false lets the key event still reach the text box, so ordinary
                // backspace deletion keeps working; this handler only adds the image and merge
                // behaviour on top.
                return false;
            }
        };
        mOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLastFocusEdit = (RichEditText) v;
                }
            }
        };

        // When the view is inflated from XML, the hint comes from android:hint in the styleable;
        // if that attribute is absent, getText returns null and the default hint becomes null.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextInputLayout);
            defaultHint = a.getText(R.styleable.TextInputLayout_android_hint);
            a.recycle();
        }
        // Must run after the hint is resolved, because the first text box takes defaultHint.
        initEditor();
    }

    /**
     * Adds one full-size text box at the end with the default hint and makes it the focus target;
     * fromHtml also calls this after clearing the editor when the input is empty.
     */
    public void initEditor() {
        ViewGroup.LayoutParams firstEditParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        RichEditText firstEdit = createEditText(defaultHint);
        mLayoutGroup.addView(firstEdit, firstEditParam);
        mLastFocusEdit = firstEdit;
    }

    public void setBackground(int res) {
        mLayoutGroup.setBackgroundColor(res);
    }

    /**
     * 生成文本输入框
     */
    private RichEditText createEditText(CharSequence hint) {
        // Inflated with no parent, so the box's layout params come from the addView call that
        // places it.
        RichEditText editText = (RichEditText) mLayoutInflater.inflate(R.layout.edit_text_item, null);
        if (editable) {
            editText.setOnKeyListener(mOnDeleteKeyListener);
            editText.setOnFocusChangeListener(mOnFocusChangeListener);
        } else {
            editText.setOnKeyListener(null);
            editText.setOnFocusChangeListener(null);
        }
        editText.setEnabled(editable);
        editText.setFocusable(editable);

        editText.setTag(mViewTagIndex++);
        editText.setHint(hint);
        return editText;
    }

    /**
     * Only changes children that already exist; boxes created later pick up the flag in
     * createEditText. Disabling removes the key and focus listeners, so backspace merging and
     * focus tracking stop for those boxes.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof RichEditText) {
                if (editable) {
                    view.setOnKeyListener(mOnDeleteKeyListener);
                    view.setOnFocusChangeListener(mOnFocusChangeListener);
                } else {
                    view.setOnKeyListener(null);
                    view.setOnFocusChangeListener(null);
                }
                view.setEnabled(editable);
                view.setFocusable(editable);
            }
        }
    }

    /**
     * 生成图片的ImageView
     */
    private RichImageLayout createImageLayout() {
        final RichImageLayout imageLayout = new RichImageLayout(getContext());

        // The listener field is read at click time, so a listener set after the image was added is
        // still used.
        imageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClick(imageLayout.getPath());
                }
            }
        });
        imageLayout.setTag(mViewTagIndex++);
        return imageLayout;
    }

    /**
     * 处理软键盘backSpace回退事件
     */
    private void onBackspacePress(RichEditText editTxt) {
        int startSelection = editTxt.getSelectionStart();
        // 只有在光标已经顶到文本输入框的最前方，在判定是否删除之前的图片，或两个View合并
        if (startSelection == 0) {
            int editIndex = mLayoutGroup.indexOfChild(editTxt);
            View preView = mLayoutGroup.getChildAt(editIndex - 1); // 如果editIndex-1<0,  则返回的是null
            if (null != preView) {
                // An image before the box goes through onImageClose, which needs two backspaces:
                // the first one only marks the image deletable.
                if (preView instanceof RichImageLayout) {
                    onImageClose((RichImageLayout) preView);
                } else if (preView instanceof RichEditText) {
                    RichEditText preEdit = (RichEditText) preView;
                    mergeEditText(preEdit, editTxt);
                }
            }
        }
    }

    /**
     * 在末尾插入EditText
     *
     * @param editStr 需要显示的文字
     */
    public void addEditText(Editable editStr) {
        // Trims paragraph spans before appending. A span that ends in two newlines is shortened by
        // one: a span over "ab\n\n" from 0 to 4 ends at 3. A span that shrinks to nothing is
        // removed, for example one over a single "\n" at 4 to 5 that follows another "\n". The
        // remaining spans are set again with SPAN_PARAGRAPH.
        Object[] spans = editStr.getSpans(0, editStr.length(), ParagraphStyle.class);
        for (int i = 0; i < spans.length; i++) {
            int start = editStr.getSpanStart(spans[i]);
            int end = editStr.getSpanEnd(spans[i]);
            if (end - 2 >= 0 && editStr.charAt(end - 1) == '\n' && editStr.charAt(end - 2) == '\n') {
                end = end - 1;
            }
            if (end == start) {
                editStr.removeSpan(spans[i]);
            } else {
                editStr.setSpan(spans[i], start, end, Spanned.SPAN_PARAGRAPH);
            }
        }
        // Inserting at the child count puts the text after the last child, or into the last child
        // when that child is already a text box.
        int lastInd = mLayoutGroup.getChildCount();
        insertEditTextAtIndex(lastInd, editStr);
    }

    private void insertEditTextAtIndex(int index, Editable editStr) {
        RichEditText edit;
        // For index 0 getChildAt returns null, so a new box is created; when the preceding child
        // is a text box, the text is appended to it rather than placing a second box right after
        // it.
        View preView = mLayoutGroup.getChildAt(index - 1);
        if (preView != null && preView instanceof RichEditText) {
            // 前面已经有EditText,则直接追加到其后面
            edit = (RichEditText) preView;
            edit.getText().append(editStr);
        } else {
            // 需要生成新的TextView容器
            edit = createEditText("");
            edit.setText(editStr);
            mLayoutGroup.addView(edit, index);
        }
        // Focus moves to the box and the cursor goes to its end; when the editor is editable, the
        // focus listener then makes this box the target for the next insert.
        edit.requestFocus();
        edit.setSelection(edit.length(), edit.length());
    }

    /**
     * 合并两个EditText
     *
     * @param preEdit   需要合并的前一个EditText
     * @param afterEdit 需要合并的后一个EditText
     */
    private void mergeEditText(RichEditText preEdit, RichEditText afterEdit) {
        if (preEdit == null || afterEdit == null) {
            return;
        }
        Log.d(TAG, "merge edittext");
        Editable preEText = preEdit.getEditableText();
        // The length is taken before appending so the cursor lands at the join point: merging
        // "abc" with "def" leaves the cursor at 3.
        int mergeIndex = preEText.length();
        Editable afterEText = afterEdit.getEditableText();
        // 因为中间的图片已经被删除,所以母节点是同一个节点
        mLayoutGroup.removeView(afterEdit);
        // 合并文字
        preEText.append(afterEText);
        preEdit.setSelection(mergeIndex, mergeIndex);
        preEdit.requestFocus();
        // Makes the surviving box the target, because the removed box is no longer part of the
        // editor.
        mLastFocusEdit = preEdit;
    }


    /**
     * 根据路径添加图片view
     */
    public void addImageView(String imagePath, int width, int height) {
        Log.d(TAG, "addImageView path=" + imagePath);
        Editable lastEditStr = mLastFocusEdit.getEditableText();
        int cursorIndex = mLastFocusEdit.getSelectionStart();
        // This is the text before the cursor of the focus target, which is the box that last
        // gained focus.
        Editable preEditStr = (Editable) lastEditStr.subSequence(0, cursorIndex);
        int lastEditIndex = mLayoutGroup.indexOfChild(mLastFocusEdit);

        // When the box is empty or the cursor is at 0, the image goes in front of the box at the
        // box's own index, and the text stays untouched.
        if (lastEditStr.length() == 0 || preEditStr.length() == 0) {
            // 当前EditText为空或者光标在第一个位置
            insertImageViewAtIndex(lastEditIndex, imagePath, width, height);
        } else {
            // 分割EditText的文字内容
            mLastFocusEdit.setText(preEditStr);
            // The image goes directly after the shortened box.
            insertImageViewAtIndex(lastEditIndex + 1, imagePath, width, height);

            Editable afterEditStr = (Editable) lastEditStr.subSequence(cursorIndex, lastEditStr.length());
            // Example: one box at index 0 holds "hello world" with the cursor at 5. The box keeps
            // "hello", the image goes to index 1, and the count is now 2, so 2 - 2 equals 0 and "
            // world" goes into a new box at index 2. With the cursor at the end of a box that is
            // not last, the tail is empty and no box is added, so the image sits directly before
            // the following child.
            if (mLayoutGroup.getChildCount() - 2 == lastEditIndex || afterEditStr.length() > 0) {
                // 如果EditText位于最后或者分割后有内容，那么，需要重新插入一个EditText放置在图片后
                // EditText的hint设为空,防止重新获得焦点的时候显示hint
                insertEditTextAtIndex(lastEditIndex + 2, afterEditStr);
            }
        }

        hideKeyboard();
    }

    /**
     * 在特定位置插入ImageView
     */
    private void insertImageViewAtIndex(int index, String imagePath, int width, int height) {
        // The image is set before the view is added, so its aspect ratio is already known at its
        // first measure.
        RichImageLayout imageLayout = createImageLayout();
        imageLayout.setImage(imagePath, width, height);
        mLayoutGroup.addView(imageLayout, index);
    }

    /**
     * 图片叉掉处理
     */
    private void onImageClose(RichImageLayout imageLayout) {
        if (imageLayout != null) {
            if (!imageLayout.isDeletable()) {
                imageLayout.setDeletable(true);
            } else {
                // The index is read before removal; after removeView, the same index holds the
                // view that came after the image, and index - 1 holds the view before it.
                mDisappearingImageIndex = mLayoutGroup.indexOfChild(imageLayout);
                mLayoutGroup.removeView(imageLayout);
                View preView = mLayoutGroup.getChildAt(mDisappearingImageIndex - 1);
                View nextView = mLayoutGroup.getChildAt(mDisappearingImageIndex);
                // Two boxes that only the image separated are merged, so the text around a removed
                // image joins back together.
                if (preView != null && preView instanceof RichEditText && nextView != null && nextView instanceof RichEditText) {
                    mergeEditText((RichEditText) preView, (RichEditText) nextView);
                }
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the focus target, so the keyboard is hidden from that box's
        // window.
        imm.hideSoftInputFromWindow(mLastFocusEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Each text box becomes its text, with HTML's special characters escaped, followed by <br/>.
     * Any other child must implement EditablePart, or the cast fails.
     */
    @Override
    public String toHtml() {
        StringBuilder html = new StringBuilder();

        int n = mLayoutGroup.getChildCount();
        for (int i = 0; i < n; ++i) {
            View view = mLayoutGroup.getChildAt(i);
            if (view instanceof RichEditText) {
                html.append(TextUtils.htmlEncode(((RichEditText) view).getText().toString()));
                html.append("<br/>");
            } else {
                // Images become img tags and a RichHeadLayout becomes a title tag through their
                // own toHtml.
                html.append(((EditablePart) view).toHtml());
            }
        }
        return html.toString();
    }

    @Override
    public void fromHtml(String html) {
        // All children are removed first; then either one empty box is restored or RichParser
        // rebuilds the children from the markup.
        removeAllViews();
        if (TextUtils.isEmpty(html)) {
            initEditor();
        } else {
            RichParser.parse(this, html);
        }
    }

    @Override
    public void setSelection(int start, int stop) {
    }

    public void bold() {
        if (mLastFocusEdit != null) {
            //如果已经加粗，需要在选择处取消加粗
            mLastFocusEdit.bold(!mLastFocusEdit.contains(Typeface.BOLD));
        }
    }

    public void italic() {
        if (mLastFocusEdit != null) {
            //如果已经倾斜，需要在选择处取消倾斜
            mLastFocusEdit.italic(!mLastFocusEdit.contains(Typeface.ITALIC));
        }
    }

    /**
     * Only the first child gets the hint, and only if it is a text box; if an image comes first,
     * nothing changes.
     */
    public void setHint(CharSequence hint) {
        if (getChildCount() > 0 && getChildAt(0) instanceof EditText) {
            ((EditText) getChildAt(0)).setHint(hint);
        }
    }

    public void setOnImageClickLisener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns image paths in document order and skips text boxes; mLayoutGroup is this view, so
     * counting on one and reading from the other refer to the same children.
     */
    public ArrayList<String> getImageDataList() {
        ArrayList<String> urls = new ArrayList<>();
        int count = mLayoutGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof RichImageLayout) {
                urls.add(((RichImageLayout) view).getPath());
            }
        }
        return urls;
    }

    private OnImageClickListener listener;

    /**
     * Receives the path stored on the clicked image.
     */
    public interface OnImageClickListener {
        void onImageClick(String imagePath);
    }
}
