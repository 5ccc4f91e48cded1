/*
 * Follows the same pattern as PrimaryFragment with three picture-setting segments and no camera
 * button. onCreateView builds the segment button from R.array.secondary_segments and posts message
 * 1000, so onHandlerMessage selects segment 0 after the view exists. prepareFirstSegment and the
 * show methods rely on PrimaryFragment's static valueText and showPage.
 */
package com.lorrinia.sport.filedev;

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
 * 实时视频附加面板中的画面设置：3个分段（曝光、白平衡、灯光频率），每段显示相机的当前设置。
 */
public class SecondaryFragment extends Fragment {
    private static final String TAG = "SCSecondaryFragment";

    /** Message 1000 selects the first segment, with the values read afresh. */
    final Handler handler = new SecondaryHandler(this);
    private SCSegmentButton segmentButton;
    private TextView[] pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UNLog.debug_print(0, TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_secondary, container, false);
        segmentButton = new SCSegmentButton(getActivity());
        segmentButton.setSegments(getResources().getStringArray(R.array.secondary_segments));
        segmentButton.setSegmentSelectionListener(new SecondarySegmentListener(this));
        ((LinearLayout) root.findViewById(R.id.secondary_segments)).addView(segmentButton);
        pages = new TextView[] {
                (TextView) root.findViewById(R.id.secondary_page_0),
                (TextView) root.findViewById(R.id.secondary_page_1),
                (TextView) root.findViewById(R.id.secondary_page_2) };
        // Deferred so that getView() is non-null when select(0) runs.
        handler.sendEmptyMessage(1000);
        return root;
    }

    void onHandlerMessage() {
        // A message arriving after the view is gone is dropped.
        if (getView() != null) {
            segmentButton.select(0);
        }
    }

    /** Fills every segment's page with the camera's current setting. */
    void prepareFirstSegment() {
        Resources res = getResources();
        // With no device each index is -1 and the page reads title：--; out-of-range values read
        // the same.
        pages[0].setText(PrimaryFragment.valueText(res, R.string.setting_group_2_0, R.array.exposures,
                CCGlobal.device == null ? -1 : CCGlobal.device.getExposure()));
        pages[1].setText(PrimaryFragment.valueText(res, R.string.setting_group_2_1, R.array.white_balances,
                CCGlobal.device == null ? -1 : CCGlobal.device.getWhiteBalance()));
        pages[2].setText(PrimaryFragment.valueText(res, R.string.setting_group_2_3, R.array.lights,
                CCGlobal.device == null ? -1 : CCGlobal.device.getLightSource()));
    }

    void showFirstSegment() {
        // Pages 0 to 2 follow segment order; showPage hides all the others.
        PrimaryFragment.showPage(pages, 0);
    }

    void showSecondSegment() {
        PrimaryFragment.showPage(pages, 1);
    }

    void showThirdSegment() {
        PrimaryFragment.showPage(pages, 2);
    }
}
