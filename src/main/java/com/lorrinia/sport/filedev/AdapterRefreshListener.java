/*
 * Refreshes SettingFragment's list by telling its adapter the data changed, then closes the reload
 * dialog.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class AdapterRefreshListener implements View.OnClickListener{//根据刷新获取子列表更新数据
    final SettingFragment owner;
    AdapterRefreshListener(SettingFragment f){
        owner=f;
    }
    @Override
    public void onClick(View v) {
        owner.adapter.notifyDataSetChanged();
        owner.reloadDialog.dismiss();
    }
}
