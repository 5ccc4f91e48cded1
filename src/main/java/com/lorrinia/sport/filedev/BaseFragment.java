/*
 * Base for fragments that share a title bar layout. It inflates fragment_base, puts the subclass's
 * content layout into the child container, and hands the title bar views and the content to the
 * subclass. Subclasses supply the layout through getLayoutId and wire up the views in initViews,
 * which runs right after inflation.
 */
package com.lorrinia.sport.filedev;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;

/**
 * 描述：基础Fragment，统一加载带标题栏的布局，子类提供内容布局ID并在initViews中初始化各控件。
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;
    private String tag = this.getClass().getSimpleName();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflated view is kept in rootView and returned again on later calls, so getLayoutId
        // and initViews run only once per fragment instance.
        if (rootView == null) {

            rootView=inflater.inflate(R.layout.fragment_base, container, false);
            RelativeLayout backgroundRl = (RelativeLayout) rootView.findViewById(R.id.titlr_background);
            TextView titleTv = (TextView) rootView.findViewById(R.id.fragment_base_title_tv);
            ImageView rightButton = (ImageView) rootView.findViewById(R.id.fragment_base_right_title_iv);
            ImageView settingButton = (ImageView) rootView.findViewById(R.id.fragment_base_left_title_iv);
            ImageView leftButton = (ImageView) rootView.findViewById(R.id.iv_look);
            ViewGroup childContainer = (ViewGroup) rootView.findViewById(R.id.base_fragment_child_container);
            // With attachToRoot true, inflate returns the root it attached to. So childView is the
            // child container holding the content layout, not the content layout's own top view.
            View childView = inflater.inflate(getLayoutId(), childContainer, true);
            // leftButton is the iv_look view and settingButton is the left title view, so the
            // argument names do not match the layout ids one to one.
            initViews(leftButton,titleTv,rightButton,settingButton,childView,backgroundRl);

        }

        return rootView;
    }


    protected abstract void initViews(ImageView leftButton, TextView titleTv, ImageView rightButton, ImageView settingButton, View childView,RelativeLayout titleBackground);

    protected abstract int getLayoutId ();




}
