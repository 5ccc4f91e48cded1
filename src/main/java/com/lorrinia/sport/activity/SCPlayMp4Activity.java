/*
 * Plays a list of video clips, passed in the start intent, through one MediaPlayer drawn on a
 * SurfaceView, with a play/pause button, a seek bar and stepping to the previous or next clip.
 * onCreate reads the clip URLs, titles and start index, prepares the player synchronously and
 * registers surface callbacks. Playback starts only when surfaceChanged attaches the display.
 * Moving between clips reuses the same player through resetPlayer, while stopVideo releases it. On
 * rotation the screen swaps prebuilt layout params: portrait has a 16:9 box with visible controls,
 * and landscape a centred box whose title and control bars a tap toggles.
 */
package com.lorrinia.sport.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.ConnectionManager;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.io.IOException;

public class SCPlayMp4Activity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "SCPlayMp4Activity";
	private SurfaceView videoView;
	private RelativeLayout mainBgLayout;
	private ImageButton midButton;
	private Button backButton;
	private RelativeLayout topTitleLayout;
	private LinearLayout controlLayout;
	private LinearLayout rightTipsLayout;
	private LinearLayout rightTipsLayout2;
	private RelativeLayout videoLayout;
	/**
	 * Built once in initViews and swapped in by the orientation handlers, so rotation never
	 * recomputes sizes.
	 */
	private RelativeLayout.LayoutParams portraitVideoParams;
	private RelativeLayout.LayoutParams landscapeVideoParams;

	TextView leftText;
	TextView leftText2;
	TextView rightText;
	TextView rightText2;

	/**
	 * Same pairing for the control bar: the portrait params come from the layout file, the
	 * landscape ones are built in code.
	 */
	private RelativeLayout.LayoutParams landscapeCtlParams;
	private RelativeLayout.LayoutParams portraitCtlParams;

	/**
	 * Starts true whatever the real orientation is, and changes only in onConfigurationChanged;
	 * only the false state lets a tap on the video toggle the bars.
	 */
	private boolean isPortrait = true;
	
	MediaPlayer mediaPlayer;
	SeekBar seekBar;
	/**
	 * Parallel to names: the same index picks a clip's address and the title shown on backButton.
	 */
	private String[] urls;
	private String[] names;
	/**
	 * Current clip; playPrevious and playNext keep it within 0 to names.length - 1.
	 */
	private int index = 0;
	/**
	 * Only ever set back to 0 in resetPlayer before being formatted into the time labels.
	 */
	int position;
	SurfaceHolder surfaceHolder;
	/**
	 * Gets the delayed message 1 from stopVideo, and onCompletion drops its pending message 0.
	 */
	Handler handler = new Mp4ProgressHandler(this);
	private ConnectionManager connectionManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen stays on while this window is shown, so a long clip is not cut off by the
		// display timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_playmp4);
		// initViews and readIntentExtras must run before preparePlayer, which writes the title
		// into backButton and indexes urls and names.
		initViews();
		readIntentExtras();
		// Only registers callbacks; the player made on the next line exists before the first
		// surfaceChanged, which uses it.
		initSurface();
		preparePlayer();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back_btn);
    	backButton.setOnClickListener(this);
		mainBgLayout = (RelativeLayout) findViewById(R.id.main_bg);

		videoLayout = (RelativeLayout) findViewById(R.id.playmp4_video);
	    portraitVideoParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
	    // Integer 16:9 height from the portrait width, multiplied before dividing to keep
	    // precision: a width of 1080 gives 9720 / 16 = 607.
	    portraitVideoParams.height = CCGlobal.WIDTH_PORTRAIT * 9 / 16;
	    // In landscape the portrait height is the horizontal extent, so the box uses it as width
	    // with the same 16:9 ratio, centred in the parent.
	    landscapeVideoParams = new RelativeLayout.LayoutParams(CCGlobal.HEIGHT_PORTRAIT,CCGlobal.HEIGHT_PORTRAIT * 9 / 16);
	    landscapeVideoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    videoLayout.setLayoutParams(portraitVideoParams);
	    videoLayout.setOnClickListener(this);
	    
	    topTitleLayout = (RelativeLayout) findViewById(R.id.top_title);
	    
	    controlLayout = (LinearLayout) findViewById(R.id.playmp4_ctl);
	    portraitCtlParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
	    // Full width, fixed height from a dimension, inset by the same margin on three sides and
	    // pinned to the bottom of the parent.
	    landscapeCtlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.video_lanopt_bg_height));
		int ctlMargin = (int) getResources().getDimension(R.dimen.playmp4_ctlbtn_margin);
		landscapeCtlParams.bottomMargin = ctlMargin;
		landscapeCtlParams.leftMargin = ctlMargin;
		landscapeCtlParams.rightMargin = ctlMargin;
		landscapeCtlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    
	    leftText = (TextView) findViewById(R.id.playmp4_ctl_left_text);
	    leftText2 = (TextView) findViewById(R.id.playmp4_ctl_left_text2);
	    rightText = (TextView) findViewById(R.id.playmp4_ctl_right_text);
	    rightText2 = (TextView) findViewById(R.id.playmp4_ctl_right_text2);

		midButton = (ImageButton) findViewById(R.id.playmp4_ctl_btn_mid_por);
		midButton.setOnClickListener(this);
		rightTipsLayout = (LinearLayout) findViewById(R.id.playmp4_ctl_right_tips_ll);
		rightTipsLayout2 = (LinearLayout) findViewById(R.id.playmp4_ctl_right_tips_ll2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCGlobal.sendConnectState(1);
		startConnection();
	}

	@Override
	protected void onStop() {
		super.onStop();
		connectionManager.stop();
		// The surface is made again on return, and surfaceChanged then starts the clip again.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			pausePlayback();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// false sends no delayed handler message while the activity is being torn down; with a
		// null player, as after Back, nothing more is done.
		stopVideo(false);
	}
	 
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	     // Any toast still showing is dismissed before the layout is rebuilt.
	     Toaster.cancel();
	     // Orientations other than landscape or portrait leave isPortrait and the layout
	     // unchanged.
	     if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	isPortrait = false;
	 		setLandscapeView();
	     } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	isPortrait = true;
	 		setPortraitView();
	     }  
	     super.onConfigurationChanged(newConfig);  
	}  
	  
	@SuppressLint("NewApi")
	private void setPortraitView(){
		UNLog.debug_print(0, TAG, "changePortraitView");  
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		// Removes the fullscreen flag set in onCreate, so the status bar shows in portrait.
		lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		getWindow().setAttributes(lp);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mainBgLayout.setBackgroundColor(getResources().getColor(R.color.groupitem_bg));
	    videoLayout.setLayoutParams(portraitVideoParams);
	    topTitleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_title_bar_bg));
	    topTitleLayout.setVisibility(View.VISIBLE);
		backButton.setTextColor(getResources().getColorStateList(R.drawable.black_green_text_color));
		leftText.setTextColor(getResources().getColor(R.color.black));
		rightText.setTextColor(getResources().getColor(R.color.black));

		controlLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		controlLayout.setVisibility(View.VISIBLE);
		controlLayout.setLayoutParams(portraitCtlParams);
		controlLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		rightTipsLayout2.setVisibility(View.GONE);
		rightTipsLayout.setVisibility(View.VISIBLE);
	}
	@SuppressLint("NewApi")
	private void setLandscapeView(){
		UNLog.debug_print(0, TAG, "changeLanscapeView");
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
	        getWindow().setAttributes(lp);  
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	    videoLayout.setLayoutParams(landscapeVideoParams);
	    topTitleLayout.setBackgroundColor(getResources().getColor(R.color.lan_bottom_bg_color));
	    topTitleLayout.setVisibility(View.GONE);
		backButton.setTextColor(getResources().getColorStateList(R.drawable.white_transwhite_text_color));
		leftText.setTextColor(getResources().getColor(R.color.white));
		rightText.setTextColor(getResources().getColor(R.color.white));
		controlLayout.setBackground(getResources().getDrawable(R.drawable.video_lan_opt_bg));
		// In landscape the controls start hidden; a tap on the video box brings them and the title
		// bar back.
		controlLayout.setVisibility(View.GONE);
		controlLayout.setLayoutParams(landscapeCtlParams);
		controlLayout.setGravity(Gravity.CENTER);
	
		// Landscape and portrait each show their own copy of the right-hand tips.
		rightTipsLayout2.setVisibility(View.VISIBLE);
		rightTipsLayout.setVisibility(View.GONE);
	}
	
	private void initSurface() {
		videoView = (SurfaceView) findViewById(R.id.playmp4_video_view);
		seekBar = (SeekBar) findViewById(R.id.playmp4_video_seekbar);
		midButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		surfaceHolder = videoView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		// The extras must hold both arrays, and urls must be at least as long as names, because
		// index is bounded by names.length.
		urls = bundle.getStringArray("param_urls");
		index = bundle.getInt("param_index", 0);
		names = bundle.getStringArray("param_names");
		UNLog.debug_print(0, TAG, " index =  " + index);
	}

	private void preparePlayer() {
		// A new player is only made after the old one is released.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);

		Uri uri = Uri.parse(urls[index]);
		String name = names[index];
    	backButton.setText(name);
		try {
			mediaPlayer.setDataSource(this, uri);
			// Synchronous: it blocks the main thread until the clip is ready, and playback is not
			// started here but in surfaceChanged.
			mediaPlayer.prepare();
			// Replaces this activity as the prepared listener, so prepares from resetPlayer, which
			// reuses this player, go to Mp4PreparedListener instead of the empty onPrepared below.
			mediaPlayer.setOnPreparedListener(new Mp4PreparedListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			// The clip cannot be opened: the user is told and the screen closes.
			Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void resetPlayer() {
		UNLog.debug_print(0, TAG, "resetPlayer()");
		// Setting progress in code arrives in onProgressChanged with fromUser false, so it causes
		// no seek.
		seekBar.setProgress(0);
		position = 0;
		leftText.setText(formatTime(position));
		leftText2.setText(formatTime(position));
		midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			// reset returns the reused player to the idle state, which setDataSource requires.
			mediaPlayer.reset();
		}
		String name = names[index];
    	backButton.setText(name);
		try {
			mediaPlayer.setDataSource(urls[index]);
			// The clip is left prepared but not started; playPrevious and playNext start it, while
			// onCompletion leaves it paused at 00:00.
			mediaPlayer.prepare();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			// As in preparePlayer: a clip that cannot be opened again is reported and the screen closes.
			Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Turns milliseconds into mm:ss, dropping whole hours: 3725000 ms is 3725 s, giving 62 % 60 =
	 * 2 minutes and 5 seconds, so "02:05".
	 */
	public String formatTime(int time) {
		time = time / 1000;
		int m = (time / 60) % 60;
		int s = time % 60;
		return String.format("%02d:%02d", m, s);
	}

	/**
	 * Nulls the field after release, so a second call, such as onDestroy after Back, skips the
	 * player.
	 */
	private void stopVideo(boolean sendHide) {
		UNLog.debug_print(0, TAG, "totalStopVideo()");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				pausePlayback();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (sendHide) {
			// Only the Back paths pass true; the message reaches the handler half a second later.
			handler.sendEmptyMessageDelayed(1, 500L);
		}
	}

	private void pausePlayback() {
		// Leaves the button image alone; callers that need the paused image set it themselves.
		mediaPlayer.pause();
	}

	private void startPlayback() {
		mediaPlayer.start();
		// The _1 image marks the playing state and the _0 image the paused one, as toggleMidButton
		// and resetPlayer use them.
		midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
	}
	
	private void toggleMidButton() {
		UNLog.debug_print(0, TAG, "midBtnOpt() isPlaying = " + mediaPlayer.isPlaying());
		if (mediaPlayer.isPlaying()) {
			pausePlayback();
			midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
		} else {
			startPlayback();
			midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
		}
	}

	private void playPrevious() {
		UNLog.debug_print(0, TAG, "leftBtnOpt()");
		// At index 0 this gives -1, so only a toast appears and the current clip keeps playing.
		int tempIndex = index - 1;
		if (tempIndex < 0) {
			Toast.makeText(this, getResources().getString(R.string.playmp4_over_index), Toast.LENGTH_SHORT).show();
		} else {
			index -= 1;
			resetPlayer();
			startPlayback();
		}
	}
	
	private void playNext() {
		UNLog.debug_print(0, TAG, "rightBtnOpt()");
		int len = names.length;
		int nextIndex = index + 1;
		// With three names and index 2, nextIndex is 3, so the end-of-list toast shows instead.
		if (nextIndex >= len) {
			Toast.makeText(this, getResources().getString(R.string.playmp4_over_index), Toast.LENGTH_SHORT).show();
		} else {
			index += 1;
			resetPlayer();
			startPlayback();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			stopVideo(true);
			break;
		case R.id.playmp4_ctl_btn_mid_por:
			toggleMidButton();
			break;
		case R.id.playmp4_ctl_btn_mid_lan:
			toggleMidButton();
			break;
		case R.id.playmp4_video:
			// Taps on the video do nothing in portrait; in landscape each bar flips its own
			// visibility with a slide animation.
			if(!isPortrait){
				if(View.GONE == topTitleLayout.getVisibility()){
					topTitleLayout.setVisibility(View.VISIBLE);
					Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
					topTitleLayout.startAnimation(operatingAnim);
				}else{
					topTitleLayout.setVisibility(View.GONE);
					Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
					topTitleLayout.startAnimation(operatingAnim);	
				}
				if(View.GONE == controlLayout.getVisibility()){
					controlLayout.setVisibility(View.VISIBLE);
					Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
					controlLayout.startAnimation(operatingAnim);
				}else{
					controlLayout.setVisibility(View.GONE);
					Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
					controlLayout.startAnimation(operatingAnim);
				}
			}
			break;
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	/**
	 * Prepared events from resetPlayer go to Mp4PreparedListener, which preparePlayer installs in
	 * place of this one.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion after an error, so a failed clip
		// goes through resetPlayer like a finished one.
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		UNLog.debug_print(0, TAG, "surfaceChanged()");
		// Runs on every size change of the surface, and calls startPlayback each time, so a paused
		// clip resumes whenever the surface changes.
		mediaPlayer.setDisplay(surfaceHolder);
		startPlayback();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		UNLog.debug_print(0, TAG, "onCompletion and ==== resetPlayer");
		// Pending message 0 is dropped before the same clip is loaded again; index is unchanged,
		// so the list does not advance.
		handler.removeMessages(0);
		resetPlayer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true keeps the default Back handling from running, so the activity is not
			// finished here; only the delayed handler message follows.
			stopVideo(true);
			return true;
		}
		// Only Back is consumed; other keys, such as volume, get the system's default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is passed straight to seekTo as milliseconds, so the seek bar's range must be
		// in milliseconds too.
		if (fromUser) {
			mediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	private void startConnection(){
		// One manager is kept: start() does nothing while it already runs, so a resume without a
		// stop starts no second one, and onStop stops it.
		if (connectionManager == null) {
			connectionManager = new ConnectionManager(this);
			connectionManager.setConnectStateListener(new Mp4ConnectListener(this));
		}
		connectionManager.start();
	}

}
