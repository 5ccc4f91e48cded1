/*
 * Media library screen. It hides the title bar's side buttons, sets the title, and places a
 * two-page ViewPager of photos and videos under a tab indicator, with pages built by
 * PhotoPagerAdapter from the titles array. It can also show a drop-down popup with two buttons
 * below a view, placed using the display size. Clicks from the title bar and the popup share one
 * onClick, which shows a short toast for two ids.
 */
package com.lorrinia.sport.filedev;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinia.sport.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 媒体库的碎片页面，使用ViewPager显示图片和视频子页
 */
public class PhotoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in initViews, and needed by showPopupWindow to inflate, so the popup only works after
     * initViews has run.
     */
    private Context context = null;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;

    /**
     * Sets both the page count and the tab labels. Its order must match instantiateItem, where
     * position 0 builds the photo page.
     */
    String[] titles = new String[]{"图片", "视频"};

    /**
     * Created with the fragment itself. It reads titles through the fragment on each call instead
     * of copying the array.
     */
    PagerAdapter adapter = new PhotoPagerAdapter(this);

    @Override
    protected int getLayoutId() {
        return R.layout.photo_fragment;
    }

    @Override
    protected void initViews(ImageView leftBtn, TextView centerTitle, ImageView rightBtn,
                             ImageView settingView, View root, RelativeLayout backView) {
        context = getActivity();

        viewPager = (ViewPager) root.findViewById(R.id.mviewpager);
        tabIndicator = (TabPageIndicator) root.findViewById(R.id.news_tpi);

        //设置数据
        rightBtn.setVisibility(View.GONE);
        settingView.setVisibility(View.GONE);
        leftBtn.setVisibility(View.GONE);
        centerTitle.setText("媒体库");

        //控件事件监听
        rightBtn.setOnClickListener(this);
        // Listeners are attached even though these buttons were just hidden, so they act only once
        // made visible again.
        settingView.setOnClickListener(this);

        // The adapter must already be set when setViewPager runs, since the indicator builds its
        // tabs from it.
        viewPager.setAdapter(adapter);

        //关联
        tabIndicator.setViewPager(viewPager);
    }

    /**
     * 弹出窗口
     */
    private PopupWindow popupWindow;

    /**
     * 在指定视图下方显示弹出窗口
     */
    private void showPopupWindow(View parent) {

        // Inflating with a null parent drops any layout params from the XML root, and the size
        // comes from the WRAP_CONTENT values passed below.
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_window, null);

        Button shot = (Button) popView.findViewById(R.id.bt_picture);
        Button sdcard = (Button) popView.findViewById(R.id.bt_sdcard);

        shot.setOnClickListener(this);
        sdcard.setOnClickListener(this);


        // 第一个参数：是上面的view
        // 第二个参数和第三个参数是popwindow的宽高，使用wrap_content
        // 让popwindow获取焦点
        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        // 设置触摸拦截器
        popupWindow.setTouchInterceptor(new PopupTouchListener(this));

        // 要为popwindow设置一个背景才有效
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置popwindow显示位置

        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // 获取xoff
        int xpos = wm.getDefaultDisplay().getWidth() / 4 * 3
                - popupWindow.getWidth() / 4 * 3;
        // xpos是相对当前这个view的水平位移
        Log.i("coder", "xPos:" + xpos);

        // 获取yoff
        int yPos = wm.getDefaultDisplay().getHeight() / 80;

        // Example: on a 1080×1920 display, getWidth() returns the WRAP_CONTENT value −2, so its
        // term is −2/4*3 = 0 and xpos = 1080/4*3 = 810. yPos is 1920/80 = 24. Both are offsets
        // from the anchor's lower-left corner.
        popupWindow.showAsDropDown(parent, xpos, yPos);
    }


    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        // Only two ids show a toast. Every other view routed here, including the popup's picture
        // button, falls to default and does nothing.
        switch (v.getId()) {
            case R.id.fragment_base_left_title_iv:
                Toast.makeText(getActivity(), "导入照片", Toast.LENGTH_SHORT).show();
                break;
            case R.id.bt_sdcard:
                Toast.makeText(getActivity(), "导入sdk", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
