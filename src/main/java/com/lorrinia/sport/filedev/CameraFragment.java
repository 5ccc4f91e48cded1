/*
 * Camera tab screen: initViews sets up the shared title bar, then wires four image buttons and the
 * right title button to one click handler. onClick routes by view id, opening Wi-Fi device
 * selection, the media browser or the help center, while two of the camera buttons only show the
 * same toast.
 */
package com.lorrinia.sport.filedev;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.HelpCenterActivity;
import com.lorrinia.sport.activity.MediaActivity;
import com.lorrinia.sport.activity.SCWiFiSelectActivity;
import com.lorrinia.sport.device.MediaUtils;
import com.lorrinia.sport.device.ViewHelper;

/**
 * 实时视频：实现拍摄视频化操作
 */

public class CameraFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept as a field because onClick highlights it after the loading toast when the media entry
     * is tapped.
     */
    private ImageView mediaButton;

    @Override
    protected int getLayoutId() {
        return R.layout.camera_fragment2;
    }

    @Override
    protected void initViews(ImageView leftBtn, TextView centerTitle, ImageView rightBtn,
                             ImageView setting_btn, View parentView, RelativeLayout lin) {

        // The right button shows the help icon; the left and setting buttons are hidden, so help
        // is the only active button in the bar.
        rightBtn.setImageResource(R.mipmap.ic_help);
        leftBtn.setVisibility(View.GONE);
        centerTitle.setBackgroundResource(R.mipmap.ic_actiondv);
        setting_btn.setVisibility(View.GONE);
        rightBtn.setOnClickListener(this);
        initAllView(parentView);


    }

    private void initAllView(View view) {
        ImageView cameraView = (ImageView) view.findViewById(R.id.miv_camer);
        ImageView cameraView3 = (ImageView) view.findViewById(R.id.miv_camer3);
        ImageView cameraView4 = (ImageView) view.findViewById(R.id.miv_camer4);
        mediaButton = (ImageView) view.findViewById(R.id.imageView);
        cameraView4.setOnClickListener(this);
        cameraView3.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        mediaButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // rightBtn is registered in initViews as well and reaches the last case by the
        // fragment_base_right_title_iv id; an id that matches no case does nothing.
        switch (v.getId()) {
            case R.id.miv_camer:
                Intent live_intent = new Intent(getActivity(), SCWiFiSelectActivity.class);
                startActivity(live_intent);
                break;
            case R.id.miv_camer3:
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_executive2), Toast.LENGTH_SHORT).show();

                break;
            case R.id.miv_camer4:
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_executive2), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageView:
                // A loading toast is shown and the button highlighted before MediaActivity starts.
                MediaUtils.showToast(getActivity(),getResources().getString(R.string.toast_loding));
                ViewHelper.highlight(mediaButton);
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                startActivity(intent);
                break;

            case R.id.fragment_base_right_title_iv:
                Intent help_intent = new Intent(getActivity(), HelpCenterActivity.class);
                startActivity(help_intent);
                break;
        }
    }


}
