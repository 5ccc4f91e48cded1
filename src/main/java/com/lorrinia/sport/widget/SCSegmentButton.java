/*
 * Horizontal LinearLayout that rebuilds its Button children in setSegments and keeps at most one
 * selected through select(). Each button's tag holds its index, which onClick reads back to send a
 * tap through the same select() path. Taps and programmatic selection therefore both reach the
 * listener.
 */
package com.lorrinia.sport.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorrinia.sport.R;

/**
 * 分段按钮：一排等宽的Button，同一时间只有一个处于选中状态（View.isSelected()）。
 * 点击一段或调用select()都会选中它并通知SegmentSelectionListener。
 */
public class SCSegmentButton extends LinearLayout implements View.OnClickListener {

    /**
     * 某一段被选中的回调
     */
    public interface SegmentSelectionListener {
        /**
         * @param index 被选中段的序号，从0开始
         * @param titleButton 该段的按钮
         */
        void onSegmentSelected(int index, Button titleButton);
    }

    private SegmentSelectionListener selectionListener;

    public SCSegmentButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * 用给定的标题重建各段（一个标题一段），都不选中
     */
    public void setSegments(String... titles) {
        // Removing the old buttons also drops any selection; the listener stays set.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            Button button = new Button(getContext());
            button.setText(titles[i]);
            button.setBackgroundResource(R.drawable.sc_segment_button);
            button.setTag(i);
            button.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally: three titles give each button a third.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSegmentSelectionListener(SegmentSelectionListener l) {
        selectionListener = l;
    }

    /**
     * 选中第index段并通知监听器；超出范围的序号被忽略
     */
    public void select(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        // Every child is set, so the previous selection is cleared; selecting the index that is
        // already selected still notifies the listener again.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (selectionListener != null) {
            selectionListener.onSegmentSelected(index, (Button) getChildAt(index));
        }
    }

    @Override
    public void onClick(View v) {
        select((Integer) v.getTag());
    }
}
