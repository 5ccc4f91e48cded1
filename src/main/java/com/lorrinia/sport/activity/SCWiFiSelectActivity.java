/*
 * Lists nearby Wi-Fi networks, marks them against the device records saved on disk, and joins the
 * one the user taps before opening the main screen. onCreate loads the saved SSIDs, scans, and
 * fills an expandable list whose groups are all expanded. scanWifiOption rebuilds the shared item
 * lists from scan results. A tap runs handleChildClick, which enters at once, asks for a password,
 * offers offline entry, or starts a join. A join registers WifiStateReceiver and calls
 * connectWifi, and checkConnectResult counts checks, queuing handler message 1 again each second
 * until the phone is on the chosen SSID or more than 15 checks have failed.
 */
package com.lorrinia.sport.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.adapter.WifiExpandableListAdapter;
import com.lorrinia.sport.model2.DeviceInfo;
import com.lorrinia.sport.model2.ScanWifiInfo;
import com.lorrinia.sport.widget.ConfirmDialog;
import com.lorrinia.sport.widget.LoadingDialog;
import com.lorrinia.sport.widget.MidTipsWithContentDialog;
import com.lorrinia.sport.widget.PasswordInputDialog;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 选中后连接到对应的WiFi，连接成功后到交互界面
 */
@SuppressLint("NewApi")
public class SCWiFiSelectActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "SCWiFiSelectActivity";
    /**
     * Static, so it outlives this activity; enterMainView sets it from the network id WifiManager
     * reports for the current connection.
     */
    public static int connectedNetworkId = -1;		//连接上的WiFi的networkId
    /**
     * Password of the join in progress; checkConnectResult stores it for pendingSsid once the join
     * succeeds.
     */
    public static String connectingPassword = "";
	private List<ScanResult> scanResults = new ArrayList<>();
	/**
	 * Set by showPwdInputDialog, or by handleChildClick before a join with a stored password;
	 * isWifiConnected compares the phone's current SSID against it.
	 */
	String pendingSsid;		//保存正在点击WiFi的ssid 在连接成功后使用
	/**
	 * Cleared and refilled in place by scanWifiOption, one entry per scan result with a non-empty
	 * SSID; handleChildClick uses it to tell whether a saved network is in range.
	 */
	private List<String> scanSsids = new ArrayList<>();		//保存正在扫描的Wifi
	WifiExpandableListAdapter wifiListAdapter;

	/**
	 * Filled in step with scanSsids, in the same scan order.
	 */
	private List<ScanWifiInfo> wifiItems;		//WiFi的内容
	/**
	 * Loaded once in onCreate; saveDevicePwd and checkConnectResult test membership against it.
	 */
	private List<String> savedSsids;		//保存曾经连接过的Wifi名称

	PasswordInputDialog passwordDialog;		//输入密码的组件
	private LoadingDialog waitingDialog;	//等待连接的组件
	MidTipsWithContentDialog tipDialog;		//中间提示信息的组件
	ConfirmDialog offlineDialog;			//离线对话框的组件

	
	private PullToRefreshExpandableListView secondaryListLayout,refreshLayout;
	private ExpandableListView wifiListView;

	private WifiStateReceiver wifiReceiver;
    RelativeLayout searchOutLayout;
    RelativeLayout searchLayout;
	private TextView statusText;
	private ImageView backButton,searchImage;
    private TextView searchTitle;
	/**
	 * While it is 0, refreshList starts a fresh scan each time it runs.
	 */
	int refreshCount = 0;	//控制刷新
	private final int CONNECT_CHECK_INTERVAL = 1000;	//连接的间隔时间
	private int connectAttempts = 0;	//尝试连接次数
	/**
	 * checkConnectResult increments before comparing and gives up only when the count exceeds
	 * this, so the 16th failed check times out, about 15 s of 1000 ms re-queues after the first
	 * check.
	 */
	private final int MAX_CONNECT_ATTEMPTS = 15;	//最大连接尝试次数
	/**
	 * Set to true on every path into the main screen, online or offline.
	 */
	boolean isConnected = false;	//是否连接上了WiFi
	private ScanWifiInfo currentItem;

	private WifiManager wifiManager;
	/**
	 * SSID the phone is on, read only in scanWifiOption; handleChildClick compares against it, so
	 * it must have been read before a tap.
	 */
	private String currentSsid;
    /**
     * Network tapped in the list; both ways into the main screen pass it as the "ssid" extra.
     */
    String selectedSsid;
	/**
	 * Must match the request code openLocationSettings uses so onActivityResult recognises the
	 * return from location settings.
	 */
	private static final int REQUEST_LOCATION_SETTINGS = 10;		//请求GPS的请求码
	
	/**
	 * Order matters: initViews creates the list view that refreshList, reached through initData,
	 * attaches the adapter to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrinia.sport.R.layout.activity_wifiselect);
		initViews();
		initData();
        initSearchView();
	}

    /**
     * Plays a searching spin on image_search: nextInt(2) gives 0 or 1 repeats, so the 800 ms turn
     * runs once (800 ms) or twice (1600 ms); WifiAnimationEndListener is told when it ends.
     */
    private void initSearchView() {
        //显示连接热点的UI
        Random  random =  new Random();
        int  number  =  random.nextInt(2);

        searchOutLayout = (RelativeLayout) findViewById(R.id.rl_search_out);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);

        searchImage = (ImageView) findViewById(R.id.image_search);
        // Rotates about the image's own centre (pivot 0.5, 0.5 relative to itself); fillAfter
        // keeps the final angle.
        Animation operatingAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setFillAfter(true);
        operatingAnim.setDuration(800);
        operatingAnim.setRepeatCount(number);
        AccelerateInterpolator lin = new AccelerateInterpolator();
        operatingAnim.setInterpolator(lin);
        searchImage.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new WifiAnimationEndListener(this));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        searchOutLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        // a join still being checked ends with the screen
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            handler.removeMessages(1);
        }
        super.onDestroy();
    }

    //初始化组件
	private void initViews() {
		UNLog.debug_print(0, TAG, "initViews");
		backButton = (ImageView) findViewById(R.id.back_btn);
        searchTitle = (TextView) findViewById(R.id.tv_search_title);

		backButton.setOnClickListener(this);
        //初始化刷新列表的组件
		refreshLayout = (PullToRefreshExpandableListView) findViewById(R.id.wifi_list);
		refreshLayout.setOnRefreshListener(new WifiRefreshListener(this));
		wifiListView = refreshLayout.getRefreshableView();
		// No expand or collapse arrow is drawn; refreshList expands every group instead.
		wifiListView.setGroupIndicator(null);
		wifiListView.setOnGroupClickListener(new WifiGroupClickListener(this));

        wifiListView.setOnChildClickListener(new WifiChildClickListener(this));


	}
	

	
	//初始化加载
	private void initData() {
		UNLog.debug_print(0, TAG, "initDatas");
		// savedSsids must be loaded before scanAndRefresh, because refreshList hands it to the
		// adapter when it first creates it.
		loadSavedList();	//加载已经存储的Wifi列表
		scanAndRefresh();		//扫描并刷新列表
	}
	
	@SuppressWarnings("deprecation")
	
	//读取持久化信息中保存的WiFi名字
	private void loadSavedList(){
		UNLog.debug_print(0, TAG, "initSavedList()");
		// Read once for this screen; saveDevicePwd writes to the file without adding to this list.
		savedSsids = CCGlobal.getDevicesSSIDsFromFile();
	}

	/**
	 * Starts a scan, then builds or updates the list from whatever the item lists hold at that
	 * moment.
	 */
	private void scanAndRefresh(){
		getScanWifis();
		refreshList();
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only notifies it; items come from
	 * wifiItems and scanSsids as scanWifiOption last filled them.
	 */
	private void refreshList(){
		for (int i = 0; i < scanResults.size(); i++) {
			UNLog.debug_print(0, TAG, "scan wifi list is ==" + scanResults.get(i).SSID);
		}
		UNLog.debug_print(0, TAG, "refreshList");
		// With refreshCount at its starting 0, the first scanAndRefresh scans here a second time.
		if (refreshCount == 0) {
			getScanWifis();
		}
		// Ensures the adapter never receives a null item list, even before any scan result has
		// been processed.
		if (wifiItems == null) {
			wifiItems = new ArrayList<>();
		}
		if(wifiListAdapter == null){	//判空创建适配器
			wifiListAdapter = new WifiExpandableListAdapter(this,
		            currentSsid, wifiItems, scanSsids,
		            savedSsids);
			wifiListView.setAdapter(wifiListAdapter);
			wifiListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
        wifiListAdapter.notifyDataSetChanged();	//通知
        // Every group is expanded after each refresh so new or changed groups show their children.
        for (int i = 0; i < wifiListAdapter.getGroupCount(); i++)
            wifiListView.expandGroup(i);
	}


	//扫描周边的WiFi
	private void getScanWifis(){
		UNLog.debug_print(0, TAG, "getScanWifis");
        // From Android 6.0 scan results depend on location being on; only the GPS provider is
        // tested here, while onActivityResult accepts GPS or network location through
        // isLocationEnabled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ //如果为6.0检测是否开启定位
           LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDialog();//弹出对话框提示用户是否打开
            }
        }
		// The application context is used for WifiManager so the service does not hold on to this
		// activity.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        UNLog.debug_print(0, TAG, "wifiManager.getWifiState() +" + wifiManager.getWifiState());
        // Only the disabled and enabled states act; while Wi-Fi is enabling, disabling or unknown
        // nothing is scanned or shown.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) { //如果WiFi没有开启
                UNLog.debug_print(0, TAG, "wifi_state_disabled");
                showWifiDialog();   
        } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            //开始扫描
            UNLog.debug_print(0, TAG,
                    "wifi_state_enable");
            wifiManager.startScan();
            // startScan runs asynchronously, so getScanResults here returns what the last finished
            // scan found.
            scanResults = wifiManager.getScanResults();
	        handler.post(scanRunnable);
        }
	}

	/**
	 * Shares tipDialog with showWifiDialog and showErrorWifiNameDialog; the dialog is shown and
	 * then given this caller's title, text and both listeners, replacing whatever the other
	 * callers set.
	 */
	private void showGpsDialog(){
		if(tipDialog == null){
			tipDialog = new MidTipsWithContentDialog(this,R.style.confirm_dialog);
		}
        tipDialog.show();
		tipDialog.setButtonsVisible(true);
        tipDialog.setTitle(getResources().getString(R.string.tips));
        tipDialog.setContent(getResources().getString(R.string.gps_closed_sure_open));
        tipDialog.setCancelClickListener(new WifiGpsCancelClickListener(this));
        tipDialog.setConfirmClickListener(new WifiLocationSettingsClickListener(this));
	}

	//提示用户打开WiFi的对话框
	private void showWifiDialog()
    {
		if(tipDialog == null){
			tipDialog = new MidTipsWithContentDialog(this,R.style.confirm_dialog);
		}
        tipDialog.show();
        tipDialog.setButtonsVisible(true);
        tipDialog.setTitle(getResources().getString(R.string.tips));
        tipDialog.setContent(getResources().getString(R.string.wifi_closed_sure_open));
        tipDialog.setCancelClickListener(new WifiDismissOnlyClickListener(this));         
        tipDialog.setConfirmClickListener(new WifiOpenClickListener(this));
    }

	/**
	 * Chooses what a tap on selectedSsid does from the saved record, the scan and the phone's
	 * current SSID. With a record and in range: a stored password enters directly if already on
	 * that network, else starts a join with it; a blank password enters or asks for one. With a
	 * record but out of range it offers offline entry. Without a record it enters if already
	 * connected, otherwise asks for a password.
	 */
	final void handleChildClick() {
		UNLog.debug_print(0, TAG, "handleChildClick() and the currentSSID is ==" + currentSsid);
        DeviceInfo device = CCGlobal.getDeviceFromFileBySSID(selectedSsid);
        UNLog.debug_print(3, TAG, "CCGlobal.getDeviceFromFileBySSID " + "and device =" + CCGlobal.device);
        if (device != null && !"".equals(device)) {
            UNLog.debug_print(0, TAG, "handleChildClick() " + selectedSsid + " has been " +
                    "saved!");
            if (scanSsids != null && scanSsids.contains(selectedSsid)) { //判断是否在扫描到的WiFi列表中
                String ssidpwd = device.getSsidPwd();   //获取密码
                if (ssidpwd != null && !"".equals(ssidpwd)) {
                    if (currentSsid.equals(selectedSsid)) {
						isConnected = true;
                        enterMainView();
                    } else {
                        pendingSsid = selectedSsid;
                        connectingPassword = ssidpwd;
                        // The receiver is registered before connectWifi so state-change broadcasts
                        // caused by the join are not missed.
                        registerWifiReceiver();
                        // connectWifi's return value is not checked; success is judged only later
                        // by checkConnectResult.
                        this.connectWifi(pendingSsid, connectingPassword);
                        showWaitingDialog(pendingSsid);
                    }
                }
                else{
                    if(currentSsid.equals(selectedSsid)){
                        UNLog.debug_print(0, TAG, "handleChildClick() device ！==null enter " +
                                "directory ");
						isConnected = true;
                        enterMainView();
                    }else{
                        showPwdInputDialog(selectedSsid);
                    }
                }
            } else {
                // A saved network not found in the scan can still be opened in offline mode.
                showOfflineEnterDialog(selectedSsid);
            }
        } else {
            if(currentSsid.equals(selectedSsid)) {
                UNLog.debug_print(3, TAG, "device = null  and the currentSSID == selectID");
                // saveDevicePwd writes only when the SSID is already in savedSsids.
                saveDevicePwd(selectedSsid,"");
				isConnected = true;
                enterMainView();
            }else{
                UNLog.debug_print(0, TAG, "handleChildClick() " + selectedSsid + " not saved!");
                showPwdInputDialog(selectedSsid);
            }
        }
	}

	/**
	 * Sets pendingSsid to the network named in the dialog; the one dialog instance is reused and
	 * gets its SSID and confirm listener again on every call.
	 */
	private void showPwdInputDialog(String ssid) {
        UNLog.debug_print(0, TAG, "showPwdInputDialog()");
        pendingSsid = ssid;
        if (passwordDialog == null) {
            passwordDialog = new PasswordInputDialog(this,
                    R.style.confirm_dialog);
        }
        passwordDialog.show();
        passwordDialog.setSsid(ssid);
        passwordDialog.setConfirmClickListener(new WifiPasswordConfirmClickListener(this));
    }

	/**
	 * Reuses one dialog; setCancelable(false) keeps back presses and outside taps from closing it,
	 * so it stays until dismissWaitingDialog runs.
	 */
	final void showWaitingDialog(String ssid) {
		UNLog.debug_print(0, TAG,
				"showWaittingConWiFiDialog()");
		if (waitingDialog == null) {
			waitingDialog = new LoadingDialog(this,
					R.style.confirm_dialog);
		}
		waitingDialog.show();
		waitingDialog.setLoading(true);
		waitingDialog.setCancelable(false);
        String string = String.format(getResources().getString(R.string.connectting_wifi), ssid);
        waitingDialog.setContent(string);
	}
	
	/**
	 * Queues message 2 with the wifi_connecting text as its obj, for the handler to process after
	 * checkConnectResult returns.
	 */
	private void sendConnectingMessage() {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = getResources().getString(R.string.wifi_connecting);
		handler.sendMessage(msg);
	}
	
	/**
	 * Assumes showWaitingDialog has already created waitingDialog.
	 */
	final void setWaitingDialogContent(String msg) {
		UNLog.debug_print(0, TAG,
				"setWaittingConWiFiDialogContent()");
		waitingDialog.setContent(msg);
	}
	
	/**
	 * Dismisses first because enterMainView finishes this activity.
	 */
	final void finishConnectAndEnter(){
		dismissWaitingDialog();
		enterMainView();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so both the success and
	 * the timeout path can call it.
	 */
	private void dismissWaitingDialog() {
		UNLog.debug_print(0, TAG,
				"dismissWaittingConWiFiDialog()");
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}
	
	/**
	 * Each registration is undone by the unregisterReceiver calls in checkConnectResult, or by
	 * onDestroy while a join is still checked; unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	final void registerWifiReceiver(){
		UNLog.debug_print(0, TAG,
				"registerWiFiConnectReceiver()");
		IntentFilter intf = new IntentFilter();
		intf.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intf.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// One receiver instance is reused across joins.
		if (wifiReceiver == null) {
			wifiReceiver = new WifiStateReceiver();
		}
		registerReceiver(wifiReceiver, intf);
	}

	private void showOfflineEnterDialog(String ssid) {
		UNLog.debug_print(0, TAG,
				"showOffLineEnterDialog()");
		if (offlineDialog == null) {
			offlineDialog = new ConfirmDialog(this, R.style.confirm_dialog);
		}
		offlineDialog.show();
        // The message is the SSID followed by the not_online_sure_offline_enter text; the confirm
        // listener is given the SSID.
        String msg = ssid + getResources().getString(R.string.not_online_sure_offline_enter);
        offlineDialog.setContent(msg);
		offlineDialog.setConfirmClickListener(new WifiOfflineEnterClickListener(this, ssid));
	}
	
	/**
	 * Uses the shared tipDialog with its buttons hidden and the SSID as title.
	 */
	private void showErrorWifiNameDialog(String ssid) {
		UNLog.debug_print(0, TAG,
				"showErrorWifiNameDailog()");
		if (tipDialog == null) {
			tipDialog = new MidTipsWithContentDialog(this,
					R.style.confirm_dialog);
		}
		tipDialog.show();
		tipDialog.setButtonsVisible(false);
		tipDialog.setTitle(ssid);
        tipDialog.setContent(getResources().getString(R.string.wifi_not_standard));
		tipDialog.setCancelClickListener(new WifiDismissClickListener(this));
	}
	
	private void saveDevicePwd(String ssid, String ssidPwd) {
		UNLog.debug_print(0, TAG,
				"saveDevicePwd() and ssid = " + ssid);
		// Updates a saved record; a new camera joined with a password gets a record with it.
		if (savedSsids.contains(ssid)) {	//在保存的SSID中则更新记录信息
			UNLog.debug_print(0, TAG,
					"saveDevicePwd() modify password");
			CCGlobal.modifyDevValueInFileBySSID(ssid, "ssidpwd", ssidPwd);
		} else if (!"".equals(ssidPwd)) {
			CCGlobal.addDevInfoToFile(new DeviceInfo(ssid, ssidPwd, ""));
		}
	}
	
	/**
	 * Online entry: clears the global offline flag, records the current network id, passes
	 * selectedSsid and finishes this screen so back does not return to it.
	 */
	private void enterMainView() {
		UNLog.debug_print(0, TAG,
				"enterMainView()");
		CCGlobal.isOffLineMode = false;
		// The network the phone is on: the one just joined, or the camera it was already on.
		connectedNetworkId = wifiManager.getConnectionInfo().getNetworkId();
		Intent intent = new Intent(this, SCMainFragmentActivity.class);      //去主页
		intent.putExtra("ssid", selectedSsid);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Offline counterpart of enterMainView: sets the global offline flag and opens the main screen
	 * with selectedSsid, without reading any network id.
	 */
	final void enterOfflineMode(String ssid){
		UNLog.debug_print(0, TAG,
				"enterOfflineMode()");
		CCGlobal.isOffLineMode = true;
		isConnected = true;
		Intent intent = new Intent(this, SCMainFragmentActivity.class);
		intent.putExtra("ssid",selectedSsid);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Turns Wi-Fi on if it is off and in both cases schedules scanRunnable 3000 ms later, giving
	 * the radio time to come up. Returns setWifiEnabled's result when it had to enable, true when
	 * Wi-Fi was already on.
	 */
	final boolean openWifiState(){
		boolean result = true;
        UNLog.debug_print(0, TAG, "openWifiState");
		Toaster.show(this, getResources().getString(R.string.opening_wifi), true);
        UNLog.debug_print(0, TAG, "wifiManager.isWifiEnabled()  ==" + wifiManager.isWifiEnabled());
        UNLog.debug_print(0, TAG, "wifiManager.getWifiState()  ==" + wifiManager.getWifiState());
        if (!wifiManager.isWifiEnabled()) {
            UNLog.debug_print(0, TAG, "the wifi is " + " disWifiEnabled ");
            result = wifiManager.setWifiEnabled(true);
            UNLog.debug_print(0, TAG, "the scanWifiRunable is "+ scanRunnable);

            handler.postDelayed(scanRunnable, 3000);

        } else {
            handler.postDelayed(scanRunnable, 3000);
        }
        return result;
    }


	/**
	 * Rebuilds the list from a new scan: reads the current SSID, passes it to the adapter, clears
	 * scanSsids and wifiItems and refills them in scan order, then calls refreshList. When Wi-Fi
	 * is not enabled it shows the enable dialog and leaves the lists as they were.
	 */
	final void scanWifiOption(){
		UNLog.debug_print(0, TAG,
				"scanWiFiOption");
        // Nulling first makes the null check below always true, so every call reads a fresh result
        // list.
        scanResults = null;
        if ( wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            currentSsid = CCGlobal.getCurrentSSID(this);
            UNLog.debug_print(0, TAG, "the currentSSID == " + currentSsid);
            if (wifiListAdapter != null)
                wifiListAdapter.setConnectedName(currentSsid);
            if(scanResults == null){
                UNLog.debug_print(0, TAG, "scanWifiRunnable scanList = null");
                wifiManager.startScan();
                scanResults = wifiManager.getScanResults();
                // A null result becomes an empty list, so the loop below adds nothing.
                if (scanResults == null)
                    scanResults = new ArrayList<>();
            }
            // Cleared in place rather than replaced, so every holder of these list objects sees
            // the new contents.
            if (scanSsids == null) {
                scanSsids = new ArrayList<>();
            } else {
                scanSsids.clear();
            }
            if (wifiItems == null)
                wifiItems = new ArrayList<>();
            else {
                wifiItems.clear();
            }
            for (ScanResult result : scanResults) {
                String ssid = result.SSID;
                // Networks with an empty SSID are skipped; the same SSID heard from several access
                // points yields several items.
                if(ssid != null && !"".equals(ssid)) {
                    String capabilities = result.capabilities;
                    // Maps the RSSI into 3 buckets, 0 to 2, stored as the item's signal level.
                    int signalLevel = WifiManager.calculateSignalLevel(result.level, 3);
                    boolean isEncrypted = false;
                    // Security is reduced to one label: PSK or EAP gives WPA even when WEP also
                    // appears, WEP alone gives WEP, and none of the three gives OPEN and
                    // unencrypted.
                    if (capabilities.contains(ScanWifiInfo.WEP)
                            || capabilities.contains(ScanWifiInfo.PSK)
                            || capabilities.contains(ScanWifiInfo.EAP)) {
                        isEncrypted = true;
                        if (capabilities.contains(ScanWifiInfo.PSK)
                                || capabilities.contains(ScanWifiInfo.EAP)) {
                            capabilities = ScanWifiInfo.WPA;
                        } else {
                            if (capabilities.contains(ScanWifiInfo.WEP)) {
                                capabilities = ScanWifiInfo.WEP;
                            }
                        }
                    } else {
                        capabilities = ScanWifiInfo.OPEN;
                    }
                    currentItem = new ScanWifiInfo(ssid, "", signalLevel, capabilities, isEncrypted);
                    scanSsids.add(ssid);
                    wifiItems.add(currentItem);
                }
            }
            refreshList();
        }else {
            showWifiDialog();
        }
		
	}

	/**
	 * Of the three registered actions only Wi-Fi state changes act: each resets the attempt count
	 * to 0 and queues message 1 after 2000 ms, restarting the 15-check budget.
	 */
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				UNLog.debug_print(3, TAG, " WifiManager.WIFI_STATE_CHANGED_ACTION ");
				connectAttempts = 0;
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		}
	}

	
	/**
	 * 真实地连接本地的WiFi
	 * @param SSID
	 * @param Password
	 * @return
	 */
	public boolean connectWifi(String SSID, final String Password) {
		// Blocks the calling thread in 100 ms sleeps until the radio leaves the enabling state; an
		// interrupt just continues the loop.
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		// A network already configured on the device gets Password before it is enabled;
		// otherwise a new WPA entry is added.
		WifiConfiguration wifiConfig = this.findConfiguredNetwork(SSID);
		if (wifiConfig == null) {
			WifiConfiguration wifiCong = createWpaConfiguration(SSID, Password,
					WifiCipher.WIFICIPHER_WPA);
			return addAndEnableNetwork(wifiCong);
		} else {
			// The key is wrapped in double quotes, the WifiConfiguration form for an ASCII
			// passphrase.
			wifiConfig.preSharedKey = "\"" + Password + "\"";
			wifiManager.updateNetwork(wifiConfig);
			// Returns enableNetwork's result, which only says the request was accepted, not that
			// the phone has joined.
			return enableNetwork(wifiConfig);
		}
	}
	
	/**
	 * 判断本地是否保存有对应的连接
	 * @param SSID
	 * @return
	 */
	public WifiConfiguration findConfiguredNetwork(String SSID){
		// Configured SSIDs are stored in quotes, so the name is quoted before comparing; the first
		// exact match wins, and null means no saved configuration.
		WifiConfiguration conf = null;
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		for(WifiConfiguration wifiCon : configuredNetworks){
			if(wifiCon.SSID.equals("\"" + SSID + "\"")){
				conf = wifiCon;
				break;
			}
		}
		return conf;
	}

	public boolean addAndEnableNetwork(WifiConfiguration wifiConfig) {
		// addNetwork returns the new network's id, which is enabled with disableOthers set so the
		// phone leaves other networks.
		int wcgID = wifiManager.addNetwork(wifiConfig);
		return wifiManager.enableNetwork(wcgID, true);
	}

	public boolean enableNetwork(WifiConfiguration wifiConfig){
		// Passing true disables other configured networks so the phone moves to this one.
		return wifiManager.enableNetwork(wifiConfig.networkId,true);
	}
	
	

	public enum WifiCipher {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	/**
	 * Builds one configuration accepting WPA and WPA2 (RSN) with PSK or EAP key management and
	 * TKIP or CCMP ciphers; hiddenSSID true makes the phone probe for the network even when it
	 * does not broadcast its name.
	 */
	private WifiConfiguration createWpaConfiguration(String ssid, String password, WifiCipher type){
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.hiddenSSID = true;
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);   //请对应SDK的版本修改
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.status = WifiConfiguration.Status.ENABLED;
		return config;
	}
	
	
	/**
	 * Posted by getScanWifis at once and by openWifiState after 3000 ms.
	 */
	Runnable scanRunnable = new WifiScanRunnable(this);
	boolean isScanDone = false;
	/**
	 * Messages sent in this class: 0 after a timeout, 1 queued between connection checks, 2 with
	 * connecting text, 3 sent 3500 ms after a successful join.
	 */
	Handler handler = new WifiSelectHandler(this);
	/**
	 * 单击事件触发
	 */
	@Override
	public void onClick(View v) {

		// Only the back button is handled; it closes the screen.
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			
			break;
			
		}
	}



    /**
     * Runs one connection check per call and counts it. On success it drops the receiver and any
     * queued message 1, saves the password for pendingSsid, queues message 2 now and message 3
     * after 3500 ms. On failure it queues message 1 again after 1000 ms until the count passes 15.
     */
    final void checkConnectResult() {
		connectAttempts++;
		boolean isWifiConnected = isWifiConnected();
		UNLog.debug_print(0, TAG, " isWifiConnect:"
				+ isWifiConnected + " count = " + connectAttempts);
		if (isWifiConnected) {
			UNLog.debug_print(0, TAG,
					"WiFi Connect Success!");
			isConnected = true;
			unregisterReceiver(wifiReceiver);
			// Nulled after unregistering so onDestroy does not unregister it a second time.
			wifiReceiver = null;
			handler.removeMessages(1);
			saveDevicePwd(pendingSsid, connectingPassword);
			sendConnectingMessage();
			handler.sendEmptyMessageDelayed(3, 3500);
		} else {
			if (connectAttempts > MAX_CONNECT_ATTEMPTS) {
				UNLog.debug_print(0, TAG,
						"WiFi Connect Over Time!");
				unregisterReceiver(wifiReceiver);
				wifiReceiver = null;
				handler.removeMessages(1);
				if (savedSsids.contains(pendingSsid)) {
                    UNLog.debug_print(3, TAG, "connect wifi over time, reset the wifi pwd !");
					// Blanks the stored password; an empty password makes handleChildClick ask
					// for one again.
					CCGlobal.modifyDevValueInFileBySSID(pendingSsid, "ssidpwd", "");
				}
				dismissWaitingDialog();
                String msg = String.format(getResources().getString(R.string.connect_wifi_overtime), pendingSsid);
				Toaster.show(this, msg, false);
				// Message 0 is queued after the toast, once the receiver is gone and the waiting
				// dialog is closed.
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessageDelayed(1, CONNECT_CHECK_INTERVAL);
			}
		}
		
	}

	private boolean isWifiConnected() {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
		// Only Wi-Fi connected to the network being joined counts: not mobile data, not one still
		// connecting, not another Wi-Fi.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()
				&& pendingSsid.equals(CCGlobal.getCurrentSSID(this))) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; returning false reports the key as not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
		return false;
	}

	/**
	 * Both buttons share dialogClickListener, which is told which button was pressed.
	 */
	public void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("系统提示");
		dialog.setMessage("确定要退出吗");
		dialog.setButton("确定", dialogClickListener);
		dialog.setButton2("取消", dialogClickListener);
		dialog.show();
	}
	
	DialogInterface.OnClickListener dialogClickListener = new WifiExitDialogClickListener(this);

	/**
	 * Counts location as on when either the network or the GPS provider is enabled.
	 */
	public static final boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
		boolean networkLocationEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsLocationEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return networkLocationEnabled || gpsLocationEnabled;
	}
	final void openLocationSettings() {
		startActivityForResult(
				new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
				REQUEST_LOCATION_SETTINGS);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If location is still off after returning from settings the GPS dialog is shown again; if
		// it is on, nothing more happens here.
		if (requestCode == REQUEST_LOCATION_SETTINGS) {
			/*
			 * 检测是否打开了GPS
			 */
			if (!isLocationEnabled(SCWiFiSelectActivity.this)) {
				//用户取消了GPS
				showGpsDialog();
				return;
			}
		} else {
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * Waits 1500 ms off the main thread, logging the Wi-Fi state, then ends the pull-to-refresh
     * indicator on the main thread; it does not rescan.
     */
    class UpdateDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            UNLog.debug_print(0, TAG, "UpdateDataTask doInBackground");
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            try {
                UNLog.debug_print(0, TAG, "UpdateDataTask the wifi state is" + wifi.getWifiState());
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }

            return "";      //这里返回值为onPostExecute()方法传递参数
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        /**
         * 刷新完成后执行的操作
         *
         * @param newData 刷新所得到的新数据
         */
        protected void onLoadFinished(String newData) {
            refreshLayout.onRefreshComplete();
            super.onPostExecute(newData);  //这里的参数类型就是第三个String
        }
    }
}
