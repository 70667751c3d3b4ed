// Stand-in for the EaseUI kit's emoji panel (com.hyphenate.easeui.widget.emojicon), for use in layouts:
// rows of emoji cells and a delete cell; a tap reports to the EaseEmojiconMenuListener.
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojiconMenu extends EaseEmojiconMenuBase {
    private static final int COLUMNS = 8;

    public EaseEmojiconMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Puts all groups in one grid of eight columns with a single delete cell at the end; the kit's
     * panel pages each group, seven columns by default, with a delete cell on each page.
     */
    public void init(List<EaseEmojiconGroupEntity> groupEntities) {
        removeAllViews();
        List<View> cells = new ArrayList<>();
        for (EaseEmojiconGroupEntity group : groupEntities) {
            for (final EaseEmojicon emojicon : group.getEmojiconList()) {
                cells.add(cell(emojicon.getEmojiText(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onExpressionClicked(emojicon);
                        }
                    }
                }));
            }
        }
        cells.add(cell("\u232B", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteImageClicked();
                }
            }
        }));
        LinearLayout row = null;
        for (int i = 0; i < cells.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(cells.get(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = cells.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
        }
    }

    private TextView cell(String text, OnClickListener onClick) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setOnClickListener(onClick);
        return cell;
    }
}
