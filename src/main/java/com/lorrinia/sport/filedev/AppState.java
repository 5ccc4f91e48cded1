/*
 * Drives the live-video page through uiHandler message numbers. A search queues message 7
 * repeatedly until a SEARCH_RESP reply arrives as message 5. That reply marks the camera connected
 * and sends 3 (hide loading), 100 (ready) and 0 (open the stream). VideoView callbacks become
 * messages 9, 10 and 840, so stream changes are handled on the handler, and a broken stream is
 * reopened when lostPacket is set. StreamRecorder copies the same HTTP stream to a file on its own
 * thread and posts status messages 12 and 13. The static busy flags are read by the host activity
 * to block page changes.
 */
package com.lorrinia.sport.filedev;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实时视频页（控制界面第0页）：搜索相机，打开实时画面，录像，控制面板。
 * Camera replies arrive as uiHandler message 5 with the reply in obj.
 */
public class AppState extends Fragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {
    private static final String TAG = "SCShowVideoFragment";
    /** Path of the live stream on the camera's HTTP server. */
    private static final String LIVE_PATH = "/live.mp4";
    /**
     * Spacing in milliseconds between the queued message 7 searches.
     */
    private static final int SEARCH_INTERVAL = 1000;

    /**
     * volatile because it is written from the UI thread and from the recorder's posted end step,
     * and read by the host activity.
     */
    public static volatile boolean isRecording = false;
    public static boolean isCapturing = false;
    public static boolean isSyncing = false;
    /** True while the control screen is in the foreground; toasts of the file page need it. */
    public static boolean active = false;
    /** Toaster (true) or the system Toast (false) for result messages. */
    public static boolean useCustomToast = true;
    /** Set by message 840 when the live stream broke; the stream is then opened again. */
    public static boolean lostPacket = false;

    public Handler uiHandler = new ShowVideoHandler(this);
    /**
     * Kept on the fragment, not the view, so a recreated view reopens the stream instead of
     * searching again.
     */
    boolean deviceConnected = false;
    /**
     * Reset to 0 at the start of every search.
     */
    int searchCount = 0;
    boolean panelOpen = false;
    View panelLayout;
    View panelExtraLayout;
    View panelToggleButton;
    final StreamRecorder recorder = new StreamRecorder();
    PrimaryFragment primaryFragment;
    SecondaryFragment secondaryFragment;

    private VideoView videoView;
    private View loadingView;
    private TextView hintView;
    private TextView statusView;
    private View recordStartButton;
    private View recordStopButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UNLog.debug_print(0, TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_appstate, container, false);
        videoView = (VideoView) root.findViewById(R.id.appstate_video);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        loadingView = root.findViewById(R.id.appstate_loading);
        hintView = (TextView) root.findViewById(R.id.appstate_hint);
        hintView.setOnClickListener(this);
        statusView = (TextView) root.findViewById(R.id.appstate_status);

        panelLayout = root.findViewById(R.id.appstate_panel);
        panelExtraLayout = root.findViewById(R.id.appstate_panel_extra);
        panelToggleButton = root.findViewById(R.id.appstate_panel_toggle);
        PanelToggleListener panelToggleListener = new PanelToggleListener(this);
        panelToggleButton.setOnClickListener(panelToggleListener);
        root.findViewById(R.id.appstate_panel_handle).setOnClickListener(panelToggleListener);

        root.findViewById(R.id.appstate_setting).setOnClickListener(new OpenSettingListener(this));
        root.findViewById(R.id.appstate_share).setOnClickListener(new ShareToastListener(this));
        recordStartButton = root.findViewById(R.id.appstate_record_start);
        recordStartButton.setOnClickListener(new RecordStartListener(this));
        recordStopButton = root.findViewById(R.id.appstate_record_stop);
        recordStopButton.setOnClickListener(new RecordStopListener(this));

        // The mode segments sit in the two panels: the primary one (with the camera button) in
        // the control panel, the secondary one in the extra panel that stays open.
        primaryFragment = (PrimaryFragment) getChildFragmentManager().findFragmentById(R.id.appstate_primary);
        secondaryFragment = (SecondaryFragment) getChildFragmentManager().findFragmentById(R.id.appstate_secondary);
        // A restored state already holds both children; adding new ones only when the primary is
        // absent avoids duplicate panels.
        if (primaryFragment == null) {
            primaryFragment = new PrimaryFragment();
            secondaryFragment = new SecondaryFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.appstate_primary, primaryFragment)
                    .add(R.id.appstate_secondary, secondaryFragment)
                    .commit();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chooses between a fresh search (2) and reopening the stream (0) when the view is created
        // again.
        if (!deviceConnected) {
            uiHandler.sendEmptyMessage(2);// search the camera
        } else {
            uiHandler.sendEmptyMessage(0);// view recreated: open the stream again
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        UNLog.debug_print(0, TAG, "onResume");
        super.onResume();
        // Message 14 runs updateView, refreshing the status line and record buttons.
        uiHandler.sendEmptyMessage(14);
        showCameraValues(); // a setting may have changed while another screen was in front
    }

    @Override
    public void onStop() {
        UNLog.debug_print(0, TAG, "onStop");
        super.onStop();
        active = false;
    }

    @Override
    public void onDestroyView() {
        // Pending searches are removed and playback released, so no handler step works on a
        // destroyed view.
        uiHandler.removeMessages(7);
        videoView.stopPlayback();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        UNLog.debug_print(0, TAG, "onDestroy");
        // Stops a running recording so its thread disconnects and writes no further bytes.
        recorder.stopRecord();
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    String getStreamUrl() {
        return "http://" + CCGlobal.DEVICE_ADDRESS + LIVE_PATH;
    }

    /** Message 2: sends message 7 once a second; ShowVideoHandler stops after 10 searches. */
    void startSearch() {
        UNLog.debug_print(0, TAG, "startSearch()");
        if (getView() == null) {
            return;
        }
        // Offline mode never searches; it only shows the offline status.
        if (CCGlobal.isOffLineMode) {
            hideLoading();
            statusView.setText(R.string.appstate_offline);
            return;
        }
        // A connected camera needs no search.
        if (deviceConnected) {
            return;
        }
        searchCount = 0;
        hintView.setVisibility(View.GONE);
        statusView.setText(R.string.appstate_searching);
        uiHandler.sendEmptyMessage(8);
        // Old message 7s are removed first, so a repeated search does not double the schedule.
        uiHandler.removeMessages(7);
        // i runs from 0 to 10, so eleven message 7s are queued at 0, 1000, …, 10000 ms.
        for (int i = 0; i <= 10; i++) {
            uiHandler.sendEmptyMessageDelayed(7, i * SEARCH_INTERVAL);
        }
    }

    /** Message 1: search again after a time-out. */
    void retryConnect() {
        UNLog.debug_print(0, TAG, "retryConnect()");
        // Cleared first, or startSearch would return at its connected check.
        deviceConnected = false;
        uiHandler.sendEmptyMessage(2);
    }

    /** Message 6: no answer after 10 searches. */
    void showSearchTimeout() {
        UNLog.debug_print(3, TAG, "showSearchTimeout()");
        // Drops any message 7 still queued.
        uiHandler.removeMessages(7);
        if (getView() == null) {
            return;
        }
        hideLoading();
        statusView.setText(R.string.appstate_not_connected);
        hintView.setText(R.string.appstate_search_timeout);
        hintView.setVisibility(View.VISIBLE);
    }

    void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Message 5: a camera reply. */
    void handleVideoMsg(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();
        UNLog.debug_print(0, TAG, "handleVideoMsg() type = " + type);
        if (type == UNTool.SEARCH_RESP) {
            // Later scheduled searches can draw further answers; only the first one connects.
            if (deviceConnected) {
                return;
            }
            deviceConnected = true;
            // Stops the remaining queued searches once the camera has answered.
            uiHandler.removeMessages(7);
            uiHandler.sendEmptyMessage(3);// hide loading
            uiHandler.sendEmptyMessage(100);// camera ready
            uiHandler.sendEmptyMessage(0);// open the live stream
        } else if (type == 841) {// the camera answered again after a lost link
            uiHandler.sendEmptyMessage(11);
        } else if (type == 41013) {// all settings reported: the mode panels show them
            showCameraValues();
        }
    }

    /** The mode panels read the camera's values afresh. */
    private void showCameraValues() {
        if (primaryFragment != null) {
            primaryFragment.handler.sendEmptyMessage(1000);
        }
        if (secondaryFragment != null) {
            secondaryFragment.handler.sendEmptyMessage(1000);
        }
    }

    /** Message 0: plays the camera's live stream in the VideoView. */
    void openVideoStream() {
        // The stream is opened only for a connected camera and a live view.
        if (!deviceConnected || getView() == null) {
            return;
        }
        UNLog.debug_print(0, TAG, "openVideoStream() " + getStreamUrl());
        hintView.setVisibility(View.GONE);
        showLoading();
        videoView.setVideoURI(Uri.parse(getStreamUrl()));
        videoView.start();
    }

    /** Message 9: the stream is playing. */
    void onVideoReady() {
        UNLog.debug_print(0, TAG, "onVideoReady()");
        // A playing stream ends any pending lost-packet state.
        lostPacket = false;
        hideLoading();
        updateView();
    }

    /** Message 10: the stream ended or broke. A broken stream (840) is opened again. */
    void onVideoStop() {
        UNLog.debug_print(0, TAG, "onVideoStop() lostPacket = " + lostPacket);
        if (getView() == null) {
            return;
        }
        videoView.stopPlayback();
        hideLoading();
        // Only a break flagged by message 840 on a connected camera is retried, after 1000 ms. The
        // flag is cleared, so a plain completion later shows the hint instead. Each new error sets
        // it again.
        if (lostPacket && deviceConnected) {
            lostPacket = false;
            uiHandler.sendEmptyMessageDelayed(0, 1000);
            return;
        }
        hintView.setText(R.string.appstate_video_stopped);
        hintView.setVisibility(View.VISIBLE);
    }

    /** Message 11: the camera is back after a lost link; the stream is opened anew. */
    void onDeviceChanged() {
        UNLog.debug_print(0, TAG, "onDeviceChanged()");
        // The player is stopped only while a view exists, but the reopen message is always queued,
        // and openVideoStream checks the view itself.
        if (getView() != null) {
            videoView.stopPlayback();
        }
        uiHandler.sendEmptyMessage(0);
    }

    /** Message 12: the status line (recording time or camera state). */
    void refreshState() {
        if (getView() == null) {
            return;
        }
        if (isRecording) {
            // Recording for 125 s shows 02:05. Past 99 minutes the minute field simply grows to
            // three digits.
            long seconds = (System.currentTimeMillis() - recorder.startTime) / 1000;
            statusView.setText(getString(R.string.appstate_recording,
                    String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
        } else if (CCGlobal.isInitDevice && deviceConnected) {
            statusView.setText(R.string.appstate_ready);
        } else if (deviceConnected) {
            statusView.setText(R.string.appstate_preparing);
        }
    }

    /** Message 13: record buttons follow the recording state. */
    void updateControls() {
        if (getView() == null) {
            return;
        }
        recordStartButton.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        recordStopButton.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        // Recording can be started only while a camera is connected.
        recordStartButton.setEnabled(deviceConnected);
    }

    /** Messages 14 and 100. */
    void updateView() {
        refreshState();
        updateControls();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        uiHandler.sendEmptyMessage(9);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        uiHandler.sendEmptyMessage(10);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        UNLog.debug_print(3, TAG, "video error " + what + "," + extra);
        uiHandler.sendEmptyMessage(840);
        uiHandler.sendEmptyMessage(10);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and message 10 is sent here instead. It is sent after 840, so lostPacket
        // is already set when onVideoStop runs.
        return true;
    }

    /** The hint: reopens the stream, or searches again when no camera answered. */
    @Override
    public void onClick(View v) {
        hintView.setVisibility(View.GONE);
        // Message 0 reopens the stream for a connected camera; message 1 searches again.
        uiHandler.sendEmptyMessage(deviceConnected ? 0 : 1);
    }

    /**
     * Records the camera's live stream: its bytes are written as they arrive into
     * MEDIA_DIR/yyyyMMdd_HHmmss.mp4 until stopRecord() or the end of the stream.
     */
    final class StreamRecorder implements Runnable {
        /**
         * Start time used by refreshState for the elapsed recording time.
         */
        long startTime;
        private File file;
        /**
         * stopped ends the copy loop between reads. connection lets stopRecord disconnect to
         * unblock a read in progress. Both cross threads, hence volatile.
         */
        private volatile boolean stopped;
        private volatile HttpURLConnection connection;

        void startRecord() {
            if (isRecording) {
                return;
            }
            if (!deviceConnected) {
                Toaster.show(getActivity(), getString(R.string.appstate_not_connected), false);
                return;
            }
            CCGlobal.checkDir(CCGlobal.MEDIA_DIR);
            // Names have one-second resolution in the phone's default time zone.
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
            file = new File(CCGlobal.MEDIA_DIR, name);
            UNLog.debug_print(0, TAG, "startRecord() " + file);
            stopped = false;
            startTime = System.currentTimeMillis();
            // Set before the thread starts, so a second tap returns at the guard above and the
            // host activity's page-change block applies at once.
            isRecording = true;
            new Thread(this).start();
            uiHandler.sendEmptyMessage(13);
            uiHandler.sendEmptyMessage(12);
        }

        void stopRecord() {
            if (!isRecording) {
                return;
            }
            UNLog.debug_print(0, TAG, "stopRecord()");
            stopped = true;
            isRecording = false;
            // Read once into a local, because the recorder thread can clear the field at any
            // moment.
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
            uiHandler.sendEmptyMessage(13);
            uiHandler.sendEmptyMessage(12);
        }

        @Override
        public void run() {
            // Captured so this run always deletes or reports its own file, even if a newer
            // recording replaces file.
            final File target = file;
            long size = 0;
            long lastTick = 0;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(getStreamUrl()).openConnection();
                // A read stalled for more than 5000 ms throws and ends the recording with whatever
                // was already written.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(5000);
                in = connection.getInputStream();
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    size += n;
                    long now = System.currentTimeMillis();
                    // lastTick starts at 0, so the first chunk posts message 12 at once, then at
                    // most once a second.
                    if (now - lastTick >= 1000) {
                        lastTick = now;
                        uiHandler.sendEmptyMessage(12);
                    }
                }
            } catch (Exception e) {
                UNLog.debug_print(3, TAG, "record stream error: " + e);
            } finally {
                try {
                    if (out != null) out.close();
                    if (in != null) in.close();
                } catch (Exception e) {
                    UNLog.debug_print(3, TAG, "record close error: " + e);
                }
                connection = null;
            }
            // Zero bytes, for example when the connection failed before any data arrived, counts
            // as a failed recording, and the file is removed.
            final boolean saved = size > 0;
            if (!saved) {
                target.delete();
            }
            UNLog.debug_print(0, TAG, "record end " + target + " bytes = " + size);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A newer startRecord replaces file, so an older run that ends late leaves the
                    // new recording's flag alone.
                    if (file == target) {
                        isRecording = false;
                    }
                    updateView();
                    if (getActivity() != null) {
                        Toaster.show(getActivity(), saved ? getString(R.string.appstate_record_saved, target.getName())
                                : getString(R.string.appstate_record_fail), saved);
                    }
                }
            });
        }
    }
}
