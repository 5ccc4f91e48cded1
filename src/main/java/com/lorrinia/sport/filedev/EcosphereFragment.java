/*
 * Discovery tab: initViews sets the title bar icons and text, then fills a ViewPager from a
 * TitlePagerAdapter and ties a TabPageIndicator to it, so one tab is shown for each entry of
 * titles.
 */
package com.lorrinia.sport.filedev;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 生态球
 */
public class EcosphereFragment extends BaseFragment{//在Fraghment的内部，添加一个ViewPager，作为它的正文内容。
    private ViewPager viewPager;
    /**
     * Read by TitlePagerAdapter for both the page count and each tab label, so its length sets the
     * number of pages.
     */
    String[] titles={"关注","视频","直播","发现"};
    private TabPageIndicator tabIndicator;
    PagerAdapter pagerAdapter=new TitlePagerAdapter(this);
    @Override
    protected int getLayoutId() {
        return R.layout.ecosphere_fragment;
    }

    @Override
    protected void initViews(ImageView leftBtn, TextView centerTitle, ImageView rightBtn,
                             ImageView settingView, View parentView, RelativeLayout backView) {
        settingView.setImageResource(R.mipmap.ic_search);
        centerTitle.setText("发现");
        leftBtn.setImageResource(R.mipmap.ic_live_button);
        rightBtn.setImageResource(R.mipmap.ic_import);

        viewPager= (ViewPager) parentView.findViewById(R.id.ecosphere_viewpager);
        tabIndicator= (TabPageIndicator) parentView.findViewById(R.id.ecosphere_tpi );
        // The adapter goes on the pager before setViewPager, since the indicator builds its tabs
        // from the pager's adapter.
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);

    }

}
