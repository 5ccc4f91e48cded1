/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, with a
 * top bar naming the current photo and a bottom bar showing its index. onCreate reads the URL and
 * name arrays and a start index, configures the shared ImageLoader and gives the pager a
 * PhotoPagerAdapter, which loads each page's image asynchronously. showTipsView and
 * dismissTipsView toggle both bars through the handler, which hides them again after five seconds.
 * A ConnectionManager is created on the first resume, started on each resume and stopped in
 * onStop, which also re-enables the keyguard.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrinia.sport.R;
import com.lorrinia.sport.device.ConnectionManager;
import uk.co.senab.photoview.PhotoView;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.viewpagerindicator.HackyViewPager;

public class SCShowPhotosActivity extends Activity {

	private static final String TAG = "SCShowPhotosActivity";

	/**
	 * Parallel arrays from the intent; imageNames is indexed by pager position, so it must be at
	 * least as long as imageUrls.
	 */
	private String[] imageUrls;
	private String[] imageNames;

	private HackyViewPager viewPager;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	public static final String STATE_POSITION = "STATE_POSITION";
	
	private ConnectionManager connectionManager;
	
	private Button backButton;
	private TextView tipsText;
	private RelativeLayout topView;
	private RelativeLayout bottomView;

	/**
	 * Receives the initial position message (what 0) and the delayed dismiss message; its code
	 * decides how each is handled.
	 */
	Handler handler = new PhotosHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Keep screen on
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Wake the screen
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on; the lock is released at once, so
        // it is FLAG_KEEP_SCREEN_ON that keeps the screen on afterwards.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,"SimpleTimer");

        //Acquire a wake lock
        wl.acquire();

        //Release a wake lock
        wl.release();
		
		KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguard.newKeyguardLock("");
		keyguardLock.disableKeyguard();
		
		
		
		// Must come after requestWindowFeature, which Android only accepts before content is set.
		setContentView(R.layout.activity_showphotos);

		backButton = (Button) findViewById(R.id.back_btn);
		tipsText = (TextView) findViewById(R.id.photos_bottom_tips);
		topView = (RelativeLayout) findViewById(R.id.photos_top_view);
		bottomView = (RelativeLayout) findViewById(R.id.photos_bottom_view);

		backButton.setOnClickListener(new PhotosBackClickListener(this));

		// Init ImageLoader
		initImageLoader(this);

		// 得到要显示的图片地址和图片名称
		Bundle bundle = this.getIntent().getExtras();
		imageUrls = bundle.getStringArray("param_urls");
		int pagerPosition = bundle.getInt("param_index", 0);
		imageNames = bundle.getStringArray("param_names");

		// A restored position wins over the intent's param_index, so rotating keeps the page the
		// user was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)  // 设置图片在加载前是否重置、复位
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.displayer(new FadeInBitmapDisplayer(300)) // 设置图片渐显的时间
				.build();

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new PhotoPagerAdapter(imageUrls, this));
		viewPager.setCurrentItem(pagerPosition);
		
		// Show the name and index of the current photo
		Message msg = handler.obtainMessage();
		// What 0 differs from the dismiss (1) and update (2) codes, so the removeMessages calls in
		// showTipsView and dismissTipsView never cancel this message.
		msg.what = 0;
		msg.arg1 = pagerPosition;
		handler.sendMessage(msg);
		
		viewPager.setOnPageChangeListener(new PhotoPageChangeListener(this));
	}
	
	/**
	 * Created in onCreate and re-enabled in onStop, so onStop relies on onCreate having run first.
	 */
	KeyguardManager.KeyguardLock keyguardLock ;

	@Override
	protected void onResume() {
		super.onResume();

		// One monitor is kept; it starts on every resume and onStop stops it.
		startConnection();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		keyguardLock.reenableKeyguard();
		
		// Android calls onResume before any onStop that follows it, so startConnection has already
		// set connectionManager here.
		connectionManager.stop();
	}
	/**
	 * Static so other screens can set up the process-wide ImageLoader singleton with the same
	 * options. Thread priority NORM_PRIORITY - 2 gives 3, below the UI thread. LIFO order means
	 * the most recently requested page, usually the one just swiped to, is loaded before older
	 * queued ones. Memory cache keeps one size per URI, and disc cache files are named by the MD5
	 * of the URL.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		UNLog.debug_print(0, "SCShowPhotosActivity", "initImageLoader  Context == "+context );
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 图片从Http请求完成后，放入线程池中协程（多线程）。
																// LIFO同一时间同时下载任务进入线程池，后进先出
																// FIFO同一时间同时下载任务进入线程池，先进先出
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate as the start page.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	class PhotoPagerAdapter extends PagerAdapter {

		private String[] imageUrls;
		private LayoutInflater inflater;
		private Context context;
		private int lastPosition;
		/**
		 * Unused reference to the outer activity; the listeners are given the adapter itself.
		 */
		final SCShowPhotosActivity activity = SCShowPhotosActivity.this;

		PhotoPagerAdapter(String[] imageUrls, Context context) {
			this.imageUrls = imageUrls;
			this.context = context;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as this position's key.
			UNLog.debug_print(0, "SCShowPhotosActivity", "destroyItem ()" );
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
			UNLog.debug_print(0, "SCShowPhotosActivity", "finishUpdate ()" );
		}

		@Override
		public int getCount() {
			// Uses the adapter's own array reference, the same one passed from onCreate.
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			
			UNLog.debug_print(0, "SCShowPhotosActivity", "instantiateItem("+position+")" );
			// Inflated without attaching (false) so it can be added once, explicitly, below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoTapListener(this));
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// Loads asynchronously; the listener gets the spinner so it can reflect loading state
			// for this page only.
			imageLoader.displayImage(imageUrls[position], imageView,
					displayOptions, new ImageLoadListener(this, spinner));
			 ((ViewPager) view).addView(imageLayout, 0);

	        // The view itself is the page key, which is why isViewFromObject compares by equals.
	        return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Null means the pager keeps no adapter state across restarts; the activity saves the
			// position itself.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
	}
	
	/**
	 * Sets the back button text to the photo's name and the tips text to a 1-based counter; for
	 * example, position 0 of 5 URLs gives "1/5".
	 */
	void refreshUI(int position) {
		
		UNLog.debug_print(0, "SCShowPhotosActivity", "refreshUI( "+position+")" );
		String name = this.imageNames[position];
		backButton.setText(name);
		int num = imageUrls.length;
		String tips = position + 1 + "/" + num;
		UNLog.debug_print(0, name, "refreshUI  name == "+name + "tips =="+tips);
		tipsText.setText(tips);
	}
	
	/**
	 * Clears pending update and dismiss messages first, so repeated taps restart the five-second
	 * timer instead of stacking several hides.
	 */
	final void showTipsView() {
		UNLog.debug_print(0, TAG, "showTipsView()" );
		handler.removeMessages(HACKYVIEW_UPDATE_MESSAGE);
		handler.removeMessages(HACKYVIEW_DISMISS_MESSAGE);

		if (topView != null && topView.getVisibility() != View.VISIBLE)
			topView.setVisibility(View.VISIBLE);
		if (bottomView != null && bottomView.getVisibility() != View.VISIBLE)
			bottomView.setVisibility(View.VISIBLE);

		handler.sendEmptyMessageDelayed(HACKYVIEW_DISMISS_MESSAGE,
				DELAY_TO_HIDE);
	}
	
	private static final int HACKYVIEW_DISMISS_MESSAGE = 0x01;
	private static final int HACKYVIEW_UPDATE_MESSAGE = 0x02;
	/**
	 * Milliseconds the bars stay visible after showTipsView.
	 */
	private static final int DELAY_TO_HIDE = 5000;
	
	/**
	 * Cancels the pending hide too, so a later delayed message cannot act on bars the user already
	 * hid.
	 */
	final void dismissTipsView() {
		UNLog.debug_print(0, TAG, "dismissTipsView()" );
		handler.removeMessages(HACKYVIEW_UPDATE_MESSAGE);
		handler.removeMessages(HACKYVIEW_DISMISS_MESSAGE);

		if (topView != null && topView.getVisibility() == View.VISIBLE)
			topView.setVisibility(View.GONE);
		if (bottomView != null && bottomView.getVisibility() == View.VISIBLE)
			bottomView.setVisibility(View.GONE);
	}
	
	/**
	 * The listener is attached only when the manager is first created, so repeated resumes
	 * register it once.
	 */
	private void startConnection() {
		
		// start() does nothing while the monitor runs, so a resume without a stop starts no second one.
		if (connectionManager == null) {
			connectionManager = new ConnectionManager(this);
			connectionManager.setConnectStateListener(new PhotosConnectListener(this));
		}
		connectionManager.start();
		
	}
}
