/*
 * Shows the help centre, where the user picks one of three camera models from a drop-down popup.
 * initViews wires the static rows to onClick. A tap on the chooser row builds a new popup through
 * showCameraPopup, and its initPopupViews rebinds the camera row and icon fields to the new
 * popup's views. Picking a row calls selectCamera to set the chosen name and mark the picked icon,
 * then swaps the large camera picture and the bottom label and dismisses the popup. The product,
 * contact and question rows only show a toast.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面
 */

public class HelpCenterActivity extends Activity implements View.OnClickListener{
    // 控件
    private LinearLayout chooseCameraLayout;    // 选择相机
    private LinearLayout connectLayout;//联系我们
    private LinearLayout questionLayout;//常见问题
    private LinearLayout productLayout;//产品功能
    private LinearLayout camera1Layout;//相机1
    private LinearLayout camera2Layout;//相机2
    private LinearLayout camera3Layout;//相机3
    private TextView chooseCameraText;          // 所选择相机
    private ImageView camera1Image;
    private ImageView camera2Image;
    private ImageView camera3Image;
    private ImageView camera4Image;
    private ImageView helpCameraImage;
    private ImageView helpBackImage;
    private TextView bottomText;
    /**
     * Holds the popup shown most recently; the camera rows exist only inside it, so it is set
     * whenever one of them can be clicked and dismissed there.
     */
    private PopupWindow cameraPopup;            // popup

    /**
     * Icons of the popup that selectCamera toggles; the contents are replaced when the tapped icon
     * belongs to a newer popup than the one stored.
     */
    List<ImageView> popupImages = new ArrayList<>();                // 存储弹出列表左边图标控件

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcenter);
        initViews();
    }

    // 初始化界面
    private void initViews ()
    {
        chooseCameraLayout = (LinearLayout) findViewById(R.id.ll_choose_camer);
        chooseCameraText = (TextView) findViewById(R.id.tv_choose_camer);
        helpCameraImage = (ImageView) findViewById(R.id.help_imager_camera);
        questionLayout = (LinearLayout) findViewById(R.id.ll_question);
        productLayout = (LinearLayout) findViewById(R.id.ll_prodect);
        connectLayout= (LinearLayout) findViewById(R.id.ll_connect);
        helpBackImage = (ImageView) findViewById(R.id.help_back_imager);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        // The starting label is the same text the first popup row sets, so the screen opens as if
        // the first camera were chosen.
        bottomText .setText(getString(R.string.camera_name_4kup));

        chooseCameraLayout.setOnClickListener(this);//更换相机
        helpBackImage.setOnClickListener(this);//返回
        questionLayout.setOnClickListener(this);//常见问题
        productLayout.setOnClickListener(this);//产品功能
        connectLayout.setOnClickListener(this);//联系我们


    }


    //展示相机PopupWindow
    private void showCameraPopup(View view){
        //PopupWindow布局文件
        View layout = LayoutInflater.from(this).inflate(R.layout.popwindow_help_camer, null);
        initPopupViews(layout);
        // The true argument makes the popup focusable, so it takes key and touch focus while it is
        // open.
        cameraPopup = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cameraPopup.setTouchable(true);
        cameraPopup.setTouchInterceptor(new HelpCenterTouchListener(this));
        cameraPopup.setFocusable(true);
        cameraPopup.setOutsideTouchable(true);
        // A background drawable is set so that outside taps and the back key dismiss the popup on
        // platform versions that need one for setOutsideTouchable to take effect.
        cameraPopup.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        int xPos = wm.getDefaultDisplay().getWidth() / 4 * 3 - cameraPopup.getWidth()/4*3;
        Log.i("coder","xPos:"+xPos);
        cameraPopup.showAsDropDown(view,0,0);
    }


        //初始化popupWindow的view元素
        private void initPopupViews(View layout) {
            // Runs each time the popup opens, so these fields refer to the views of the latest
            // inflated popup and no longer to earlier ones.
            camera1Layout = (LinearLayout) layout.findViewById(R.id.ll_camer1);
            camera2Layout = (LinearLayout) layout.findViewById(R.id.ll_camer2);
            camera3Layout = (LinearLayout) layout.findViewById(R.id.ll_camer3);
            camera1Layout.setOnClickListener(this);
            camera2Layout.setOnClickListener(this);
            camera3Layout.setOnClickListener(this);
            camera1Image = (ImageView) layout.findViewById(R.id.iv_camer1);
            camera2Image = (ImageView) layout.findViewById(R.id.iv_camer2);
            camera3Image = (ImageView) layout.findViewById(R.id.iv_camer3);
        }

    @Override
    public void onClick (View view)
    {
        // Serves both the activity's rows and the popup's rows, because both register this
        // activity as their listener; the toast cases return directly, which ends the method just
        // as break does here.
        switch (view.getId()) {
            case R.id.help_back_imager:
                finish();
                break;
            case R.id.ll_choose_camer:
                showCameraPopup(view);
                break;
            case R.id.ll_prodect:
                MediaUtils.showToast(HelpCenterActivity.this ,getResources().getString(R.string.toast_executive2));
                return;
            case R.id.ll_connect:
                MediaUtils.showToast(HelpCenterActivity.this ,getResources().getString(R.string.toast_executive2));
                return;
            case R.id.ll_question:
                MediaUtils.showToast(HelpCenterActivity.this ,getResources().getString(R.string.toast_executive2));
                return;
            case R.id.ll_camer1:
                // Each camera case passes its own icon, so only that icon stays visible; for
                // example, picking the second row shows camera2Image and hides the first and
                // third, then sets that model's label and picture.
                selectCamera(getString(R.string.camera_name_4kup), camera1Image);
                helpCameraImage.setImageResource(R.mipmap.ic_camera_add_4k_p);
                bottomText .setText(getString(R.string.camera_name_4kup));
                cameraPopup.dismiss();
                break;
            case R.id.ll_camer2:
                selectCamera(getString(R.string.camera_name_4k), camera2Image);
                bottomText .setText(getString(R.string.camera_name_4k));
                helpCameraImage.setImageResource(R.mipmap.ic_camera_add_4k);
               cameraPopup.dismiss();
                break;
            case R.id.ll_camer3:
                selectCamera(getString(R.string.camera_name_camera), camera3Image);
                bottomText .setText(getString(R.string.camera_name_camera));
                helpCameraImage.setImageResource(R.mipmap.ic_camera_add_z13);
                cameraPopup.dismiss();
                break;
            default:
                break;
        }
    }

    // 选择相机
    private void selectCamera (String name,ImageView image){
        // 存储所有相机左边图标View
        // refilled with the icons of the popup now shown, which is new on every tap
        if (!popupImages.contains(image)){
            // Clearing first keeps the list at exactly the three icons of the current popup,
            // instead of piling up icons from earlier ones.
            popupImages.clear();
            popupImages.add(camera1Image);
            popupImages.add(camera2Image);
            popupImages.add(camera3Image);
        }
        chooseCameraText.setText(name);
        // Compares by identity: only the icon passed in becomes VISIBLE and the others INVISIBLE,
        // which keeps their layout space so the rows stay aligned.
        for (ImageView imageView : popupImages){
            if (imageView == image){
                imageView.setVisibility(View.VISIBLE);
            }else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
