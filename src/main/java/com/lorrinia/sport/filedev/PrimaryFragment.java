/*
 * Shows the camera's four mode settings behind a segment button, with one text page per segment,
 * plus a camera button. onCreateView builds the SCSegmentButton from R.array.primary_segments,
 * collects the four pages and posts handler message 1000, which reaches onHandlerMessage and
 * selects segment 0 once the view exists. prepareFirstSegment fills the pages from
 * CCGlobal.device, and the show methods make one page visible. valueText and showPage are static,
 * so SecondaryFragment reuses them.
 */
package com.lorrinia.sport.filedev;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.widget.SCSegmentButton;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

/**
 * 实时视频控制面板中的模式选择：4个分段（录像、拍照、连拍、延时），每段显示相机的当前设置，
 * 以及相机按钮。
 */
public class PrimaryFragment extends Fragment {
    private static final String TAG = "SCPrimaryFragment";

    /** Message 1000 selects the first segment, with the values read afresh. */
    final Handler handler = new PrimaryHandler(this);
    private SCSegmentButton segmentButton;
    /**
     * Indexes 0 to 3 line up with the segments and with the four show methods.
     */
    private TextView[] pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UNLog.debug_print(0, TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_primary, container, false);
        segmentButton = new SCSegmentButton(getActivity());
        segmentButton.setSegments(getResources().getStringArray(R.array.primary_segments));
        segmentButton.setSegmentSelectionListener(new PrimarySegmentListener(this));
        ((LinearLayout) root.findViewById(R.id.primary_segments)).addView(segmentButton);
        pages = new TextView[] {
                (TextView) root.findViewById(R.id.primary_page_0),
                (TextView) root.findViewById(R.id.primary_page_1),
                (TextView) root.findViewById(R.id.primary_page_2),
                (TextView) root.findViewById(R.id.primary_page_3) };
        root.findViewById(R.id.primary_camera).setOnClickListener(new CameraButtonListener(this));
        // Posted rather than selecting now, so select(0) runs after onCreateView has returned and
        // getView() is set.
        handler.sendEmptyMessage(1000);
        return root;
    }

    void onHandlerMessage() {
        // Skipped if the view was destroyed before the message arrived.
        if (getView() != null) {
            segmentButton.select(0);
        }
    }

    /** Fills every segment's page with the camera's current setting. */
    void prepareFirstSegment() {
        Resources res = getResources();
        // Without a device each index is -1, so every page reads title：--.
        pages[0].setText(valueText(res, R.string.setting_group_0_0, R.array.record_quality,
                CCGlobal.device == null ? -1 : CCGlobal.device.getRecordQuality()));
        pages[1].setText(valueText(res, R.string.setting_group_1_0, R.array.photo_resolutions,
                CCGlobal.device == null ? -1 : CCGlobal.device.getPhotoResolution()));
        pages[2].setText(valueText(res, R.string.setting_group_1_2, R.array.capture_autos,
                CCGlobal.device == null ? -1 : CCGlobal.device.getCaptureAuto()));
        pages[3].setText(valueText(res, R.string.setting_group_0_2, R.array.record_delay_times,
                CCGlobal.device == null ? -1 : CCGlobal.device.getRecordDelayTime()));
    }

    void showFirstSegment() {
        showPage(pages, 0);
    }

    void showSecondSegment() {
        showPage(pages, 1);
    }

    void showThirdSegment() {
        showPage(pages, 2);
    }

    void showFourthSegment() {
        showPage(pages, 3);
    }

    Activity getHostActivity() {
        return getActivity();
    }

    /** "title：label", or "title：--" when the camera has not reported the value. */
    static String valueText(Resources res, int titleId, int labelsId, int index) {
        String[] labels = res.getStringArray(labelsId);
        // Any index outside the label array, not just -1, gives --. Example: with labels of length
        // 4, index 2 gives labels[2] and index 4 gives --.
        String label = (index >= 0 && index < labels.length) ? labels[index] : "--";
        return res.getString(titleId) + "：" + label;
    }

    static void showPage(View[] pages, int index) {
        // Exactly one page is shown; an index past the end hides them all.
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
