/*
 * Profile tab: initViews finds seven tappable views, routes them all to this fragment's onClick
 * and hides the title bar's side buttons. onClick opens AboutActivity for the about card and shows
 * the same toast_executive toast for every other registered view.
 */
package com.lorrinia.sport.filedev;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.AboutActivity;
import com.lorrinia.sport.device.MediaUtils;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These views are only read inside initViews to attach listeners; onClick tells them apart by
     * id, not by these fields.
     */
    private CardView infoCard, aboutCard, chatCard, forumCard, helpCenterCard, storeCard;
    private TextView loadText;

    @Override
    protected int getLayoutId() {

        return R.layout.my_fragment;
    }

    @Override
    protected void initViews(ImageView leftBtn, TextView centerTitle, ImageView rightBtn,
                             ImageView settings_btn, View parentView, RelativeLayout backView) {
        infoCard = (CardView) parentView.findViewById(R.id.card_info);
        aboutCard = (CardView) parentView.findViewById(R.id.card_about);
        // loadText is a TextView, unlike the six cards, but shares the same click handler.
        loadText = (TextView) parentView.findViewById(R.id.tv_load);
        chatCard = (CardView) parentView.findViewById(R.id.card_chat);
        forumCard = (CardView) parentView.findViewById(R.id.card_forum);
        helpCenterCard = (CardView) parentView.findViewById(R.id.card_help_center);
        storeCard = (CardView) parentView.findViewById(R.id.card_store);
        aboutCard.setOnClickListener(this);
        infoCard.setOnClickListener(this);
        loadText.setOnClickListener(this);
        chatCard.setOnClickListener(this);
        forumCard.setOnClickListener(this);
        helpCenterCard.setOnClickListener(this);
        storeCard.setOnClickListener(this);
        leftBtn.setVisibility(View.GONE);
        centerTitle.setText("我的");
        // The title is fixed text in title_text_color; the left, right and setting buttons are
        // hidden so the bar shows only the title.
        centerTitle.setTextColor(getResources().getColor(R.color.title_text_color));
        rightBtn.setVisibility(View.GONE);
        settings_btn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Six of the seven cases show the same toast, so giving one of them a real action means
        // replacing just that case; an unregistered id falls through to nothing.
        switch (v.getId()) {
            case R.id.tv_load:
                MediaUtils.showToast(getActivity(), getResources().getString(R.string.toast_executive));
                break;
            case R.id.card_info:
                MediaUtils.showToast(getActivity(), getResources().getString(R.string.toast_executive));
                break;
            case R.id.card_chat:
                MediaUtils.showToast(getActivity(), getResources().getString(R.string.toast_executive));
                break;
            case R.id.card_forum:
                MediaUtils.showToast(getActivity(), getResources().getString(R.string.toast_executive));
                break;
            case R.id.card_help_center:
                MediaUtils.showToast(getActivity(), getResources().getString(R.string.toast_executive));
                break;
            case R.id.card_store:
                MediaUtils.showToast(getActivity(), getResources().getString(R.string.toast_executive));
                break;

            case R.id.card_about:
                // Only the about card leaves this screen, starting AboutActivity from the host
                // activity.
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
        }
    }
}
