/*
 * Bottom-anchored list dialog whose adapter starts with no items; setOptions, called after show(),
 * fills in the title, items, tick and command code. A tap ticks the row, hands its index and the
 * stored cmdTag to the ValueChangeListener, then dismisses. Each setOptions call overwrites all of
 * that state.
 */
package com.lorrinia.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.adapter.PortraitSetDialogListAdapter;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

/**
 * 竖屏设置的选项对话框：一个标题和一列选项，当前值打勾，点击一项即回调并关闭。
 */
public class PortraitSetDialog extends Dialog implements AdapterView.OnItemClickListener {
    private static final String TAG = "PortraitSetDialog";
    private TextView titleText;
    private ListView optionList;
    private PortraitSetDialogListAdapter adapter;
    private ValueChangeListener valueChangeListener;
    /**
     * Stays -1 until setOptions runs, and keeps the last value after that.
     */
    private int cmdTag = -1;

    /**
     * 选项被选中的回调
     */
    public interface ValueChangeListener {
        /**
         * @param value 选中项的序号
         * @param cmdTag 该设置项的命令码（-1表示不发送命令）
         */
        void onValuesChanged(int value, int cmdTag);
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param theme Dialog主题
     */
    public PortraitSetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portrait_set_dialog_view);
        titleText = (TextView) findViewById(R.id.portrait_set_title);
        optionList = (ListView) findViewById(R.id.portrait_set_list);
        // Created with null items; rows come only from setItems in setOptions.
        adapter = new PortraitSetDialogListAdapter(getContext(), null);
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener(this);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CCGlobal.WIDTH_PORTRAIT;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.onWindowAttributesChanged(lp);
    }

    public void setValueChangeListener(ValueChangeListener l) {
        valueChangeListener = l;
    }

    /**
     * 设置对话框内容，须在show()之后调用
     * @param title 标题
     * @param items 选项文本
     * @param cmdTag 命令码，原样交给监听器
     * @param selected 当前值的序号（打勾）
     */
    public void setOptions(String title, String[] items, int cmdTag, int selected) {
        this.cmdTag = cmdTag;
        titleText.setText(title);
        adapter.setItems(items);
        adapter.setSelectedIndex(selected);
        adapter.notifyDataSetChanged();
        // Scrolls the list to the ticked row; a negative selected, such as -1 for no current
        // value, scrolls to the top instead.
        optionList.setSelection(selected < 0 ? 0 : selected);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UNLog.debug_print(0, TAG, "onItemClick position = " + position + " cmdTag = " + cmdTag);
        // The tick moves before the callback, so the list already shows the new value when the
        // listener runs.
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        // With no listener, a tap only moves the tick and closes the dialog.
        if (valueChangeListener != null) {
            valueChangeListener.onValuesChanged(position, cmdTag);
        }
        // This calls dismiss() rather than cancel(), so an OnCancelListener does not run when a
        // value is picked.
        dismiss();
    }
}
