/*
 * Plays one video from a list of device recordings, picked by index from two parallel string
 * arrays in the launching intent, either from a local copy or while a background thread downloads
 * it. onCreate builds the views, reads the extras and wires the VideoView, then initPlayer looks
 * for a non-empty file in the media or download directory and either plays it or starts a
 * DownloadRunnable. The flags m_bDownloadEnd, hasError and needInit, together with dlSize and
 * fileSize, are shared by the playback callbacks, the seek bar and the middle button to decide
 * whether to seek back, reset, or run initPlayer again. Delayed and cross-thread work goes through
 * myHandler as integer message codes. Orientation changes swap between a portrait layout and a
 * full-screen landscape layout whose bars can be hidden.
 */
package com.lorrinia.sport.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.ConnectionManager;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.io.File;

// 该类是播放设备的录像的Activity
public class SCPlayDevMp4Activity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "SCPlayDevMp4Activity";

    /**
     * Created lazily on the first onResume and then reused; onStop calls stop on it, so onStop
     * relies on onResume having run at least once.
     */
    private ConnectionManager mDeviceClient;

    private RelativeLayout mainBg;
    private RelativeLayout mainLayout;

    /**
     * Built in initViews with width CCGlobal.HEIGHT_PORTRAIT and a 16:9 height, centred in the
     * parent; for a value of 1920 that gives 1920 x 1080.
     */
    private RelativeLayout.LayoutParams landscapeParams;// video全屏layout参数

    private RelativeLayout.LayoutParams controlLanParams;// 控制条全屏layout参数

    private RelativeLayout mainTitle; // 竖屏上部标题栏
    private LinearLayout mainControl; // 竖屏下部控制条
    /**
     * Holds the very object returned by mainLayout.getLayoutParams(), not a copy, so the height
     * set in initViews stays in it.
     */
    private RelativeLayout.LayoutParams portraitParams;// 竖屏layout参数
    private RelativeLayout.LayoutParams controlPorParams;// 控制条竖屏layout参数

    private TextView leftTextView;
    private TextView leftTextView2;
    private TextView rightTextView;
    private TextView rightTextView2;
    TextView rightTipsText;

    private ImageButton midImageButton;

    private Button mainTitleBackImageBtn;

    VideoView videoView;// 视频播放View
    private SeekBar seekBar;
    /**
     * Parallel arrays from the intent: entry i of mUrlParams is the download address for file name
     * i of mFilenames, and index selects the pair.
     */
    private String[] mUrlParams;
    private String[] mFilenames;
    private static final int MS_PER_SECOND = 1000;
    private static final int HIDE_DELAY_MS = 2000;
    private static final int SEEK_BACK_MS = 5000;

    private LinearLayout rightTipsLayout;
    private LinearLayout rightTipsLayout2;

    /**
     * Only onConfigurationChanged changes this; onClick reads it to allow hiding the bars only in
     * landscape.
     */
    private boolean isPortrait = true;// 标识屏幕方向
    /**
     * Read from the intent without a range check; playPrevious and playNext keep it between 0 and
     * mFilenames.length - 1 afterwards.
     */
    private int index = 0;// 当前index

    static int sPlayAttempts = -1;
    /**
     * True until initPlayer has run and again after resetPlayer, which makes the middle button
     * start the player instead of toggling play and pause.
     */
    private boolean needInit = true;

    byte[] buffer = new byte[1024 * 100];
    String sRemoteUrl; // 远程url
    String sLocalPath; // 本地路径
    /**
     * Playback position in milliseconds, refreshed by refreshProgress; onProgressChanged uses it
     * as the point already played, and playLocalVideo starts from it.
     */
    int curPosition = 0;
    /**
     * Within this class only resetPlayer writes dlSize and fileSize, setting both to 0;
     * onProgressChanged reads their ratio while a download runs.
     */
    long dlSize = 0;// 已下载的大小
    long fileSize = 0;// 总大小

    /**
     * isPlayingLocal and hasError are set in playLocalVideo and onError; hasError blocks the reset
     * in onCompletion.
     */
    boolean isPlayingLocal = false;
    boolean hasError = false; // 是否有播放错误
    boolean m_bStop = false; // 是否停止
    /**
     * False while a download thread feeds the player, true once a complete local file plays;
     * onError, onCompletion and onProgressChanged branch on it.
     */
    boolean m_bDownloadEnd = false; // 是否下载完毕

    LoadingDialog loadingDialog = null;
    /**
     * All posted work and the numbered messages 0, 1, 3 and 4 used below go through this one
     * handler.
     */
    Handler myHandler = new PlayDevMp4Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_playdevmp4);

        initViews();
        readIntentExtras();// 初始化数据
        initVideoView();// 初始化VideoView
        // Must run last: it starts playback through initPlayer, which needs the views, the intent
        // extras and the VideoView set up by the three calls above.
        initListeners();

    }

    private void initViews() {

        mainTitleBackImageBtn = (Button) findViewById(R.id.back_btn);
        mainTitleBackImageBtn.setOnClickListener(this);

        mainBg = (RelativeLayout) findViewById(R.id.main_bg);
        mainLayout = (RelativeLayout) findViewById(R.id.playmp4_video);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // 将视频高度按 16:9比例计算出来
        params.height = CCGlobal.WIDTH_PORTRAIT * 9 / 16;// 按窗口满宽计算
        // For a portrait width of 1080 px the height becomes 1080 * 9 / 16 = 607 after integer
        // division.
        portraitParams = params;

        landscapeParams = new RelativeLayout.LayoutParams(CCGlobal.HEIGHT_PORTRAIT, CCGlobal.HEIGHT_PORTRAIT * 9 / 16);
        landscapeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mainLayout.setLayoutParams(portraitParams);
        mainLayout.setOnClickListener(this);// 点击视频播放区的响应事件

        mainTitle = (RelativeLayout) findViewById(R.id.top_title);
        mainControl = (LinearLayout) findViewById(R.id.playmp4_ctl);
        controlPorParams = (RelativeLayout.LayoutParams) mainControl.getLayoutParams();

        // Landscape control bar: full width, height from a dimension resource, equal bottom, left
        // and right margins, pinned to the parent's bottom.
        controlLanParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) this.getResources()
                .getDimension(R.dimen.video_lanopt_bg_height));
        int controlLanMargin = (int) this.getResources().getDimension(R.dimen.playmp4_ctlbtn_margin);
        controlLanParams.bottomMargin = controlLanMargin;
        controlLanParams.leftMargin = controlLanMargin;
        controlLanParams.rightMargin = controlLanMargin;
        controlLanParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        leftTextView = (TextView) findViewById(R.id.playmp4_ctl_left_text);
        leftTextView2 = (TextView) findViewById(R.id.playmp4_ctl_left_text2);
        rightTextView = (TextView) findViewById(R.id.playmp4_ctl_right_text);
        rightTextView2 = (TextView) findViewById(R.id.playmp4_ctl_right_text2);
        rightTipsText = (TextView) findViewById(R.id.playmp4_ctl_right_tips);
        // The download tip starts with 0.0 filled into the resource format string.
        String tips = String.format(getResources().getString(R.string.playmp4_has_dl), 0.0);
        rightTipsText.setText(tips);
        midImageButton = (ImageButton) findViewById(R.id.playmp4_ctl_btn_mid_por);
        midImageButton.setOnClickListener(this);

        rightTipsLayout = (LinearLayout) findViewById(R.id.playmp4_ctl_right_tips_ll);
        rightTipsLayout2 = (LinearLayout) findViewById(R.id.playmp4_ctl_right_tips_ll2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CCGlobal.sendConnectState(1);
        connectDevice();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onResume, which starts the one ConnectionManager again.
        mDeviceClient.stop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    // 横竖屏切换重新布局
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Toaster.cancel();

        // Orientations other than landscape and portrait leave the layout and isPortrait as they
        // are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            isPortrait = false;
            setLandscapeView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            setPortraitView();
        }
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    private void setPortraitView() {
        UNLog.debug_print(0, TAG, "changePortraitView");
        // 设置竖屏状态布局
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the full-screen bit, so other window flags, such as keep-screen-on from
        // onCreate, stay set.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mainBg.setBackgroundColor(getResources().getColor(R.color.groupitem_bg));
        mainLayout.setLayoutParams(portraitParams);
        // 竖屏下的控制条
        mainTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_title_bar_bg));
        mainTitle.setVisibility(View.VISIBLE);
        mainTitleBackImageBtn.setTextColor(getResources().getColorStateList(R.drawable.black_green_text_color));

        leftTextView.setTextColor(getResources().getColor(R.color.black));
        rightTextView.setTextColor(getResources().getColor(R.color.black));
        rightTipsText.setTextColor(getResources().getColor(R.color.black));

        mainControl.setBackgroundColor(getResources().getColor(R.color.transparent));
        mainControl.setVisibility(View.VISIBLE);
        mainControl.setLayoutParams(controlPorParams);
        mainControl.setGravity(Gravity.CENTER_HORIZONTAL);

        rightTipsLayout2.setVisibility(View.GONE);
        rightTipsLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    private void setLandscapeView() {
        UNLog.debug_print(0, TAG, "changeLanscapeView");
        // 设置横屏全屏布局
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Sets full screen and lets the window lay out past the screen decorations, the reverse of
        // setPortraitView.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mainBg.setBackgroundColor(getResources().getColor(R.color.black));
        mainLayout.setLayoutParams(landscapeParams);
        // 全屏下的控制条
        mainTitle.setBackgroundColor(getResources().getColor(R.color.lan_bottom_bg_color));
        // Landscape starts with title and control bar hidden; tapping the video area shows them
        // again through onClick.
        mainTitle.setVisibility(View.GONE);
        mainTitleBackImageBtn.setTextColor(getResources().getColorStateList(R.drawable.white_transwhite_text_color));

        leftTextView.setTextColor(getResources().getColor(R.color.white));
        rightTextView.setTextColor(getResources().getColor(R.color.white));
        rightTipsText.setTextColor(getResources().getColor(R.color.white));

        mainControl.setBackground(getResources().getDrawable(R.drawable.video_lan_opt_bg));
        mainControl.setVisibility(View.GONE);
        mainControl.setLayoutParams(controlLanParams);
        mainControl.setGravity(Gravity.CENTER);

        rightTipsLayout2.setVisibility(View.VISIBLE);
        rightTipsLayout.setVisibility(View.GONE);
    }

    // 初始化VideoView
    private void initVideoView() {

        videoView = (VideoView) findViewById(R.id.playmp4_video_view);
        UNLog.debug_print(0, TAG, "initVideoView()  and duration ==" + videoView.getDuration());
        seekBar = (SeekBar) findViewById(R.id.playmp4_video_seekbar);
        midImageButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

    }

    // 读取Intent的extras.
    private void readIntentExtras() {

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // getExtras returns null when the intent carries no extras, so the launching intent must
        // supply both arrays here.
        mUrlParams = data.getStringArray("param_urls");
        // Defaults to the first file when the intent gives no index.
        index = data.getInt("param_index", 0);
        mFilenames = data.getStringArray("param_names");
        UNLog.debug_print(0, TAG, " index =  " + index);
    }

    // 添加监听器
    private void initListeners() {
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        initPlayer();
    }

    // 开始视频
    final void initPlayer() {

        // index must be a valid position in both mFilenames and mUrlParams, or this line or the
        // next array read throws.
        String filename = mFilenames[index]; // 获取文件名
        mainTitleBackImageBtn.setText(filename);
        // 开始先检查这个文件是否已经下载过,没下载过就从服务器上下载下来
        String localPath = checkLocalFile(filename);
        // checkLocalFile returns an empty string when neither directory holds a non-empty copy.
        if ("".equals(localPath)) { // 空字符串代表本地没有,需要下载
            UNLog.debug_print(0, TAG, "initPlayer() " + filename + " haven't downlaod!");
            sRemoteUrl = mUrlParams[index]; // 下载路径赋值
            // The download always targets the download directory, one of the two places
            // checkLocalFile searches, so a finished download is found next time.
            sLocalPath = CCGlobal.DOWNLOAD_DIR + "/" + filename;// 下载文件赋值
            startDownloadAndPlay(); // 开始下载
        } else {
            UNLog.debug_print(0, TAG, "initPlayer() " + filename + " is in local");
            sLocalPath = localPath;
            playLocalVideo();// 开始播放
        }

        // Cleared in both branches, so the next middle-button press toggles play and pause instead
        // of starting the file again.
        needInit = false;
    }

    // 更新进度条显示
    final void refreshProgress() {
        UNLog.debug_print(0, TAG, "refreshVideoDuration()");
        // Only updates while playing; when paused, the bar and labels keep their last values.
        if (videoView.isPlaying()) {
            int videoDuration = videoView.getDuration();
            UNLog.debug_print(0, TAG, "duration ==" + videoDuration);
            // The bar's maximum is the duration in milliseconds, so seek bar progress values are
            // milliseconds passed straight to seekTo.
            seekBar.setMax(videoDuration);
            curPosition = videoView.getCurrentPosition();
            UNLog.debug_print(0, TAG, "curPosition ==" + curPosition);
            rightTextView.setText(formatTime(videoDuration));
            rightTextView2.setText(formatTime(videoDuration));
            leftTextView.setText(formatTime(curPosition));
            leftTextView2.setText(formatTime(curPosition));
            seekBar.setProgress(curPosition);
        }
    }

    // 检查本地是否有filename这个文件
    // video目录和download目录都检查
    private String checkLocalFile(String filename) {
        String localPath = "";
        // An empty name skips both lookups and returns the empty string.
        if ("".equals(filename)) {
            UNLog.debug_print(3, TAG, "checkHasDownlaod() filename is null");
        } else {
            // video目录检查
            localPath = CCGlobal.MEDIA_DIR + "/" + filename;
            File videoFile = new File(localPath);
            if (videoFile.exists()) { // 文件已存在
                UNLog.debug_print(0, TAG, filename + " is in media dir");
                if (0 < videoFile.length()) { // 文件长度大于0才正常
                    return localPath;
                } else {// 文件长度为0的，就删除掉
                    // Deleting the empty file makes it count as absent, so when no other copy
                    // exists, initPlayer downloads it again.
                    videoFile.delete();
                }
            }
            // download目录检查
            localPath = CCGlobal.DOWNLOAD_DIR + "/" + filename;
            videoFile = new File(localPath);
            if (videoFile.exists()) { // 文件已存在
                UNLog.debug_print(0, TAG, filename + " is in download dir");
                if (0 < videoFile.length()) { // 文件长度大于0才正常
                    return localPath;
                } else {// 文件长度为0的，就删除掉
                    videoFile.delete();
                }
            }
            // Reached only when neither directory had a usable file.
            localPath = "";
        }
        return localPath;
    }

    // 重置播放器状态
    final void resetPlayer() {
        UNLog.debug_print(0, TAG, "resetPlayer()");
        // Clears position and download counters so a later start begins at 0 with no stale
        // download ratio.
        seekBar.setProgress(0);
        this.curPosition = 0;
        this.dlSize = 0;
        this.fileSize = 0;
        leftTextView.setText(formatTime(curPosition));
        leftTextView2.setText(formatTime(curPosition));

        midImageButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
        // Setting needInit makes the next middle-button press run initPlayer again, which
        // re-checks for a local file.
        needInit = true;
    }

    public String formatTime(int time) {
        // Worked example: 3725000 ms gives 3725 s, 62 minutes mod 60 = 2, 5 seconds, so the result
        // is "02:05".
        int currentVideoLen = time / MS_PER_SECOND;
        int minutes = (currentVideoLen / 60) % 60;
        int seconds = currentVideoLen % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    // 停止视频播放
    private void stopVideo() {
        UNLog.debug_print(0, TAG, "stopVideo()");
        m_bStop = true;
        if (videoView.isPlaying()) {
            pauseVideo();
            myHandler.removeMessages(4);
        }
        // Message 0 drives the progress refresh started in playLocalVideo; removing it stops the
        // refresh loop.
        myHandler.removeMessages(0);
    }

    // 退出播放的时候停止视频播放
    private void totalStopVideo(boolean back) {
        UNLog.debug_print(0, TAG, "totalStopVideo()");
        stopVideo();
        if (back) {
            // stopVideo has already run; message 1 goes out 500 ms later only when leaving.
            myHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    // 暂停视频
    private void pauseVideo() {
        videoView.pause();

        midImageButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
    }

    // 播放视频
    private void playVideo() {
        videoView.start();

        // Switches the middle button to its playing icon; pauseVideo sets the other one.
        midImageButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
    }

    // 中间按钮点击事件
    private void toggleMidButton() {
        UNLog.debug_print(0, TAG, "midBtnOpt()");
        // After resetPlayer or before the first start this calls initPlayer, which re-checks for a
        // local file.
        if (needInit) {
            initPlayer();
        } else {
            if (videoView.isPlaying()) { // 正在播放
                pauseVideo();
            } else { // 当前已经暂停或停止
                playVideo();
            }
        }
    }

    // 左按钮点击事件(每次都先停止当前播放,然后再播放上一个)
    private void playPrevious() {
        UNLog.debug_print(0, TAG, "leftBtnOpt()");
        // At the first entry the index is left unchanged and only a toast is shown.
        if (index - 1 < 0) {
            Toast.makeText(this, getResources().getString(R.string.playmp4_over_index), Toast.LENGTH_SHORT).show();
        } else {
            index--;
            // When needInit is true nothing is playing through the current setup, so stopVideo is
            // skipped.
            if (!needInit) {// 如果在播放期间切换上下个,先停止播放器
                stopVideo();
            }
            // index changes at once, and message 4 follows 500 ms later; if the video was playing,
            // stopVideo has already dropped any message 4 still pending from an earlier press.
            myHandler.sendEmptyMessageDelayed(4, 500);
        }
    }

    // 右按钮点击事件
    private void playNext() {
        UNLog.debug_print(0, TAG, "rightBtnOpt()");
        int len = mFilenames.length;
        // The bound comes from mFilenames, but initPlayer also indexes mUrlParams, so both arrays
        // must be parallel and of equal length.
        if (index + 1 >= len) {
            Toast.makeText(this, getResources().getString(R.string.playmp4_over_index), Toast.LENGTH_SHORT).show();
        } else {
            index++;
            if (!needInit) {// 如果在播放期间切换上下个,先停止播放器
                stopVideo();
            }
            myHandler.sendEmptyMessageDelayed(4, 500);
        }
    }

    final void postLoadingDialog() {
        // Hands the dialog work to myHandler as a runnable rather than running it on the calling
        // thread.
        myHandler.post(new SCPlayDevMp4LoadingRunnable(this));
    }

    // 在后台线程中开始下载
    private void startDownloadAndPlay() {
        UNLog.debug_print(0, TAG, "startDownloadAndPlayVideo()");
        // sLocalPath is built from the download directory in initPlayer, so in practice the remote
        // address is the value that may be missing.
        if (sLocalPath != null && !"".equals(sLocalPath)) {
            if (sRemoteUrl != null && !"".equals(sRemoteUrl)) {
                // Cleared before the thread starts, so playback callbacks treat the file as still
                // downloading from the first frame.
                m_bDownloadEnd = false;
                // A new thread is started on every call and no reference to it is kept.
                Thread t = new Thread(new DownloadRunnable(this));
                t.start();
            } else {
                UNLog.debug_print(3, TAG, "startDownloadAndPlayVideo() remoteUrl is null!");
            }
        } else {
            UNLog.debug_print(3, TAG, "startDownloadAndPlayVideo() dlLocUrl is null!");
        }
    }

    // 删除下载的文件
    final void deleteDownloadFile() {
        UNLog.debug_print(0, TAG, "deleteDownloadFile()");
        // sLocalPath must be set first; new File(null) throws NullPointerException.
        File df = new File(sLocalPath);
        if (df.exists()) {
            if (df.delete()) {
                UNLog.debug_print(0, TAG, "deleteDownloadFile()" + df.getName() + " delete success!");
            } else {
                UNLog.debug_print(0, TAG, "deleteDownloadFile()" + df.getName() + " delete error!");
            }
        }
    }

    // 播放本地的video文件
    private void playLocalVideo() {
        UNLog.debug_print(0, TAG, "playLocalVideo()");
        // A local file is complete, so errors now go to message 3 and completion resets the
        // player.
        m_bDownloadEnd = true;
        hasError = false;
        isPlayingLocal = true;

        videoView.setVideoPath(sLocalPath);
        UNLog.debug_print(0, TAG, "playLocalVideo() and duration == " + videoView.getDuration());
        playVideo();
        // Resumes at curPosition, which is 0 after resetPlayer.
        videoView.seekTo(curPosition);
        // 发消息开始刷新进度条
        myHandler.sendEmptyMessage(0);

    }

    // 告诉列表界面刷新的广播
    final void sendRefreshBroadcast() {
        UNLog.debug_print(0, TAG, "sendBrocastToRefreshDevList()");
        // 刷新列表
        Intent intent = new Intent();
        // Any receiver registered for this action string gets the broadcast.
        intent.setAction("refresh_list_filter");
        sendBroadcast(intent);
    }

    // UI界面的click事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playmp4_ctl_btn_mid_por: {
            // 中间按钮的点击事件
            toggleMidButton();

            break;
        }
        case R.id.playmp4_ctl_btn_mid_lan: {
            // 中间按钮的点击事件
            toggleMidButton();

            break;
        }
        // Taps on the video area do nothing in portrait.
        case R.id.playmp4_video: {
            // 点击播放区改显隐(竖屏下只播放，全屏才会隐藏)
            if (!isPortrait) {
                // 改上下头部的显隐取反
                if (View.GONE == mainTitle.getVisibility()) {
                    mainTitle.setVisibility(View.VISIBLE);
                    mainTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
                } else {
                    mainTitle.setVisibility(View.GONE);

                    mainTitle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
                }
                // 改控制区显隐取反
                if (View.GONE == mainControl.getVisibility()) {
                    mainControl.setVisibility(View.VISIBLE);
                    mainControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
                } else {
                    mainControl.setVisibility(View.GONE);
                    mainControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
                }
            }
            break;
        }
        case R.id.back_btn: {
            // 左上角点击事件
            totalStopVideo(true);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        UNLog.debug_print(0, TAG, "onSeekComplete()");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        UNLog.debug_print(0, TAG, "onPrepared()");

        // Shows the playing icon once the player is ready.
        midImageButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        UNLog.debug_print(0, TAG, "onError()");

        // While a download is still running, an error is treated as running out of data: the video
        // is paused and flagged instead of being given up.
        if (!m_bDownloadEnd) {
            hasError = true; // 有错误事件
            isPlayingLocal = false;
            pauseVideo();
        } else {
            UNLog.debug_print(3, TAG, "onError() isdownloadend but still error!");
            // After a complete local file still fails, message 3 is sent to the handler.
            myHandler.sendEmptyMessage(3);
        }

        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        UNLog.debug_print(0, TAG, "onCompletion()");
        if (!m_bDownloadEnd) {// 下载未结束

            UNLog.debug_print(0, TAG, "current Position is =" + videoView.getCurrentPosition());
            // Playback reached the end of the partly downloaded data; this steps 5000 ms back from
            // the current position and keeps the player as it is.
            videoView.seekTo(videoView.getCurrentPosition() - SEEK_BACK_MS);

        } else if (!hasError) {// 排除是前面的问题设置了播放位置导致的
            // Only a complete file resets. If an error was flagged, the player is not reset, so
            // curPosition and needInit stay as they were.
            resetPlayer();
        }

    }

    // 重写系统的keydown事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back stops playback and schedules message 1 instead of finishing the activity
            // directly.
            totalStopVideo(true);
            return true;

        default:
            break;
        }
        // Only Back is consumed; other keys, volume keys included, get the system's default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    // seekbar的事件
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        UNLog.debug_print(0, TAG, "onProgressChanged(fromuser is) ===" + fromUser);
        if (fromUser) {// 只允许用户动的时候才处理
            UNLog.debug_print(0, TAG, "onProgressChanged(fromuser)");
            // Seeking back to a point already played always succeeds, so it jumps straight there.
            if (curPosition > progress) { // 已播放的时间>拖动的目的时间
                // 这个时候就直接跳了
                videoView.seekTo(progress);
            } else { // 已经播放的时间没有走到目标
                // Clamping applies only while data is still arriving and the downloaded size is
                // below the total.
                if (!m_bDownloadEnd && (dlSize < fileSize)) { // 当前处于下载结束前的下载状态
                    // 计算要到的下载进度大小
                    int seekPos = (int) ((float) (dlSize * 1.0 / fileSize) * videoView.getDuration() - 3000.0F);
                    if (seekPos > 0) {

                    } else {
                        // With little data, for example 20 of 1000 and 60000 ms, the result is
                        // 1200 - 3000 = -1800, so it is clamped to 0.
                        seekPos = 0;
                    }
                    // Dragging to 40000 ms with seekPos 33000 jumps to 33000 instead; a target at
                    // or before seekPos is kept.
                    if (progress > seekPos) { // 跳转到已经下载的地方
                        // 在退到当前已经下载最新的地址(因为用的是拖拽,不先退下来,跳完后马上就会弹回进度,不好看)
                        videoView.seekTo(seekPos);
                    } else {// 跳转到可以的目标
                        videoView.seekTo(progress);
                    }
                    // Playback resumes here because onError may have paused it after running out
                    // of data.
                    if (!videoView.isPlaying()) { // 如果当前定在那里的播放，跳到一个合适的点后决定继续播放
                        playVideo();
                    }
                } else { // 已下载完毕
                    // With the whole file available, any target position is taken as it is.
                    videoView.seekTo(progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // ---------------------------连网有关的--------------------------
    private void connectDevice() {
        // start() does nothing while the monitor runs, so a resume without a stop starts no second one.
        if (mDeviceClient == null) {
            // The listener gets this activity so it can act on it when the connection state
            // changes.
            mDeviceClient = new ConnectionManager(this);
            mDeviceClient.setConnectStateListener(new DevMp4ConnectListener(this));
        }
        mDeviceClient.start();
    }

}
