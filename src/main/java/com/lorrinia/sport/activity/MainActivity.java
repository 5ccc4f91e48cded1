/*
 * Hosts the app's main screen: four tab fragments are created once in onCreate, and a bottom
 * RadioGroup selects which one fills the container. onCreate binds the RadioGroup through
 * ButterKnife, resets FileDevFragment's shared download flag and registers
 * MainRadioCheckedListener. It then checks the first button, which reports a checked change to
 * that listener. showFragment swaps the container's content by replace. Two back presses within
 * two seconds end the process.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrinia.sport.R;
import com.lorrinia.sport.filedev.CameraFragment;
import com.lorrinia.sport.filedev.ExecutionFragment;
import com.lorrinia.sport.filedev.FileDevFragment;
import com.lorrinia.sport.filedev.MineFragment;
import com.lorrinia.sport.filedev.PhotoFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主界面，通过底部RadioGroup切换fragment
 */
public class MainActivity extends Activity{

    /**
     * Time in milliseconds of the last back press that showed the hint; the starting zero makes
     * the first press always show it.
     */
    private long lastBackTime = 0;//上一次按下返回键的时间

    @BindView(R.id.main_rg)
    RadioGroup       mRadioGrop;
    /**
     * Positions passed to showFragment index this list: 0 camera, 1 photo, 2 execution, 3 mine.
     */
    List<Fragment>   fragments = new ArrayList<>();
    private RadioGroup.OnCheckedChangeListener checkedListener = new MainRadioCheckedListener(this);

    Fragment currentFragment;

    /**
     * Fragments that showOrAddFragment has already added to the container, so later visits show
     * them instead of adding them again.
     */
    Set<Fragment> addedFragments = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // bind must follow setContentView, since the generated binding looks up main_rg in the
        // decor view; mRadioGrop is null before this call.
        ButterKnife.bind(this);

        //重置FileDevFragment的下载标志
        clearDownloadingFlag();

        fragments.add(new CameraFragment());
        fragments.add(new PhotoFragment());
        fragments.add(new ExecutionFragment());
        fragments.add(new MineFragment());
        // The listener is registered before the first button is checked, so that the initial check
        // reaches it.
        mRadioGrop.setOnCheckedChangeListener(checkedListener);
        // 初始化默认显示第一个fragmnet
        ((RadioButton) mRadioGrop.getChildAt(0)).setChecked(true);
    }


    //展示fragment
   final void showFragment(int position) {
        replaceFragment(position);
    }

    //隐藏当前页面显示新页面方式切換頁面，提高速度
    private void showOrAddFragment(int position) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentFragment != null) {
            // 当前fragment不为空时，先隐藏
            transaction.hide(currentFragment);
        }
        //显示新页面
        Fragment newFragment = fragments.get(position);
        if (addedFragments.contains(newFragment)) {
            //fragment已经含有新页面
            transaction.show(newFragment);
        } else {
            //fragment中不包含新页面，则添加
            transaction.add(R.id.main_fragment_container, newFragment);
            addedFragments.add(newFragment);
        }
        currentFragment = newFragment;
        transaction.commit();
    }

    private void removeAndAddFragment(int position) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentFragment != null) {
            // Removing destroys the old fragment's view, so it is rebuilt on its next visit,
            // unlike the hide path in showOrAddFragment.
            transaction.remove(currentFragment);
        }
        transaction.add(R.id.main_fragment_container, fragments.get(position));
        transaction.commit();
        currentFragment = fragments.get(position);
    }

    private void clearDownloadingFlag()
    {
        // downloading is a static flag shared with FileDevFragment; resetting it here clears a
        // value left over from earlier use in the same process.
        if ( FileDevFragment.downloading == true){
            FileDevFragment.downloading = false;
        }
    }

    // 替换 并且commit
    private void replaceFragment (int position){
        // replace removes whatever is in the container and adds the fragment at position, so each
        // switch recreates the new fragment's view; commit schedules the change rather than
        // running it at once.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragments.get(position))
                .commit();
    }

    //相应KeyDown事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() ==KeyEvent.ACTION_DOWN) {//如果是返回键,退出程序
            long now = System.currentTimeMillis();//获取第一次按下返回键的时间
            //比较两次按下返回键的时间差
            if((now - lastBackTime) > 2000 ){
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackTime = now;
                return true;//拦截事件
            }else{
                //两次按下返回键小于2秒时，退出应用
                System.exit(0);
            }
        }
        //如果不是返回键退出，则不拦截；
        return super.onKeyDown(keyCode, event);

    }


}
