/*
 * Plays live video for the device cached as the current playing device, under an ad banner and a
 * turned direction arrow. onCreate builds the views and queues an ad request, then sets the title
 * bar by the calling screen, reads the PTZ flag, and starts the player with a DataSource built
 * from the device, the login account's media servers and the TCP setting. Each ad response fills
 * three lists that share one index, and AdRotationTask moves adIndex through them, which the ad
 * click then uses. Long-press and back switch between landscape full screen and portrait, and
 * pausing, stopping or closing stops the video and finishes the screen.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.livepoly.player.LivepolyPlayer;
import com.livepoly.player.PlayerCtrl;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.ShowWebPage;
import com.zentalix.rock.gdtraffic.activity.TravelServicePage;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomDeviceList;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomHelpPage;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYDeviceList;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYHelpPage;
import com.zentalix.rock.gdtraffic.subview.PopShowMapWindown;
import com.zentalix.rock.gdtraffic.vo.BitmapCache;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.rock.utils.CallBack;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.DataSource;
import com.zentalix.zb.device.control.ControlUtil;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AdvertiseReq;
import com.zentalix.zb.http.vo.AdvertiseResp;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.SubmitAdvertiseClickeventReq;
import com.zentalix.zb.play.Play;
import com.zentalix.zb.play.PlayCallBack;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MediaServerUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class NewEnadlePtzAndPlayDevice extends SuperTopTitleActivity {

	/**
	 * Tag for the Log.d lines in both HTTP response handlers.
	 */
	public static final String TAG = "my_tag";
	/**
	 * Filled by loadAdItem at the same index as advertiseIds and adImgList, so one index picks one
	 * ad in all three lists.
	 */
	private List<String> advertiseRelationUrl;
	
	private RelativeLayout infoParent;
	private TextView currentDeviceNameTV;
	private LivepolyPlayer cameraView;
	private ImageView playDeviceAdImg;
	
	private List<Integer> advertiseIds;
	private Bitmap tempBitmap;
	/**
	 * Index of the ad now on screen. It is written by AdRotationTask on its background thread and
	 * read by the ad click handler.
	 */
	private int adIndex;
	/**
	 * Indicator dots built by initAdRound. With two images the middle dot is removed, so the list
	 * index matches the image index.
	 */
	private List<ImageView> adRounds;
	private DevicelistResp currentPalyDevice;
	
	private ImageView direction_img;
	/**
	 * Degrees taken from the current device and applied to the arrow by rotate.
	 */
	private float angle;

	private RelativeLayout webViewLayout;
	List<Bitmap> adImgList;
	/**
	 * Follows the orientation last requested by switchScreen, not the real configuration, and
	 * decides what long-press and back do.
	 */
	private boolean isPortrait=true;
	/**
	 * Class name of the calling screen from the intent extras, or null when there are none.
	 */
	private String from;
	/** The endless ad rotation, cancelled when the screen is destroyed. */
	private AdRotationTask adTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_new_enableptz_playdevice_page_r);
		showToolTipText("正在连接……请耐心等候……");

		initViews();
		// A start in portrait gets the same layout switchScreen("v") sets: info panel shown and a
		// 60 px top margin on the player.
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.infoParent.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 60;
			cameraView.setLayoutParams(lp);
		}
		AppStaticData.curClassName = NewEnadlePtzAndPlayDevice.class.getName();
		try{
			 // getExtras() can be null, and the catch then leaves from null.
			 from=this.getIntent().getExtras().getString("from");
		}catch(Exception e){
		}
		// For the two device-list callers the fourth initConfig argument is false, and the map
		// icon is applied to top_right only in the else branch.
		if(from!=null&&(from.equals(HNSupereyeWSYDeviceList.class.getName())||from.equals(GdUnicomDeviceList.class.getName()))){
			super.initConfig("观看视频", true, "", false, "");
		}else{
			super.initConfig("观看视频", true, "", true,"");
			top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_map_open_handle);
		}
		top_left.setBackgroundResource(R.drawable.a_xml_top_leftbtn_close_handle);
		
		// Must run after from is read, because rotate hides the arrow based on from.
		initViewsValues();
		initCtrls();
		regViewListener();
		
		displayVideoByPlay();

	
	}

	Play play;
	PlayCallBack playCallBack;

	// 初始化视图
	private void initViews() {
		// The three ad lists are created before initsAdvertise so its response handler always has
		// lists to fill.
		infoParent = (RelativeLayout) findViewById(R.id.infoParent);
		cameraView = (LivepolyPlayer) findViewById(R.id.cameraView);
		advertiseRelationUrl=new ArrayList<String>();
		adImgList=new ArrayList<Bitmap>();
		advertiseIds=new ArrayList<Integer>();
		initsAdvertise();

		webViewLayout=(RelativeLayout) this.findViewById(R.id.layout_palydevice_ad);
		playDeviceAdImg=(ImageView) this.findViewById(R.id.ad_img);
		playDeviceAdImg.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		currentDeviceNameTV=(TextView) this.findViewById(R.id.current_device_name);
		direction_img=(ImageView) this.findViewById(R.id.direction_img);
		
		
	}

	// 这是播放器
	PlayerCtrl playerCtrl;

	
	private void initCtrls() {
		// Stays 0 if the user-info lookup throws, so PTZ is enabled only when the cached value is
		// exactly 1.
		int isptz = 0;
		try {
			isptz = DataCache.getInstance().getCurrentUserInfoResp().getIsptz();
			ControlUtil.usePtzRtsp = this.getApp().getLoginUser().isPtzRtsp();
		} catch (Exception e) {
		
		}

		// This line runs after the try, so usePtzRtsp ends false whatever the login user reports.
		ControlUtil.usePtzRtsp = false;
		ControlUtil.enablePtz = isptz == 1;
	
	}

	private void initViewsValues() {

		// Needs a cached current device; its angle feeds rotate.
		currentPalyDevice=DataCache.getInstance().getCurrentPalyDevice();
		
		angle=currentPalyDevice.getAngle();
		rotate();
	}

	private void regViewListener() {

		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// In portrait the ad area is hidden and the screen goes landscape; in landscape
				// the ad area comes back.
				if (isPortrait) {
					webViewLayout.setVisibility(View.GONE);
					switchScreen("h");
				} else if (!isPortrait) {
					webViewLayout.setVisibility(View.VISIBLE);
					switchScreen("v");
				}
				return false;
			}
		};
		cameraView.requestFocusFromTouch();
		cameraView.setClickable(true);
		cameraView.setOnLongClickListener(onLongClickListener);
		
		
		playDeviceAdImg.setClickable(true);
		playDeviceAdImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no URLs loaded a toast is shown. Otherwise the id and URL at adIndex belong
				// to the image now shown: if rotation is on image 1, the click reports id 1 and
				// opens URL 1.
				if(advertiseRelationUrl==null||advertiseRelationUrl.size()<1){
					showToolTipText("获取网页信息有误，未能成功跳转！");
				}else{
					submitAdvertise(advertiseIds.get(adIndex));
					Bundle bundle = new Bundle();
					bundle.putString("from", TravelServicePage.class.getName());
					bundle.putString("SHOW_URL", advertiseRelationUrl.get(adIndex));
					bundle.putString("SHOW_TEXT", getApp().getHomePageText());
					bundle.putBoolean("WEBVIEW_BG", true);
					IntentUtil.switchIntent(NewEnadlePtzAndPlayDevice.this, ShowWebPage.class, bundle);
				}	
			}
		});
	}

	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape sets FLAG_FULLSCREEN and portrait clears it, hiding and showing the status
		// bar.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}

	private void switchScreen(String hv) {

		// "h", in either case, means landscape; any other value means portrait.
		if (hv.equalsIgnoreCase("h")) {

			isPortrait = false;
			this.infoParent.setVisibility(View.GONE);
			currentDeviceNameTV.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// 获取当前手机的横竖屏
			Handler h = new Handler() {
				public void handleMessage(android.os.Message msg) {
					Configuration cfg = getResources().getConfiguration();
					int o = cfg.orientation;
				}
			};
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					h.sendEmptyMessage(0);
				}
			}).start();

			// 为兼容不同的手机，按当前屏幕尺寸设置全屏
			Display display = getWindowManager().getDefaultDisplay();
			// In landscape the player fills the whole display with no top margin. The display may
			// not have turned yet, so its longer side is the width.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.max(display.getWidth(),
					display.getHeight()), Math.min(display.getWidth(), display.getHeight()));
			lp.topMargin = 0;
			cameraView.setLayoutParams(lp);

		} else {
			// Portrait reloads the device name from the cache and restores the 60 px top margin
			// used in onCreate.
			isPortrait = true;
			this.currentDeviceNameTV.setVisibility(View.VISIBLE);
			currentDeviceNameTV.setText(getCurrentDevicelistResp().getName());
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.infoParent.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 60;
			cameraView.setLayoutParams(lp);

		}
	}

	/**
	 * Builds a DataSource for the cached device and starts playback. Credentials come from the
	 * device record when its type is non-empty and not IMAGIA or FEIR. Otherwise the device id and
	 * a fixed password are used.
	 */
	private void displayVideoByPlay() {
		DevicelistResp resp = DataCache.getInstance().getCurrentPalyDevice();

		DataSource ds = new DataSource();
		/*设置厂商类型*/
		ds.setCpuType(resp.getType());
		/*恢复账号密码*/
		if(!ds.getCpuType().equals("") && !ds.getCpuType().equalsIgnoreCase("IMAGIA") && !ds.getCpuType().equalsIgnoreCase("FEIR")){
			ds.setUsername(resp.getDevice_username());
			ds.setPassword(resp.getDevice_password());
		}else{
			ds.setUsername(resp.getId());
			ds.setPassword("DEVICE_PASSWORD_PLACEHOLDER");
		}
		// Fallback when the chosen username is still null or empty. HXWS, FUHO and FUHODVR each
		// get a fixed pair; for other types the username stays empty.
		if(ds.getUsername()==null || ds.getUsername().equals("")){			
			if(ds.getCpuType().equalsIgnoreCase("IMAGIA") || ds.getCpuType().equalsIgnoreCase("FEIR")){
				ds.setUsername(resp.getId());
				ds.setPassword("DEVICE_PASSWORD_PLACEHOLDER");
			}
			/*HXWS HKWS*/
			else if(ds.getCpuType().equalsIgnoreCase("HXWS")){
				ds.setUsername("user");
				ds.setPassword("user");
			}
			else if(ds.getCpuType().equalsIgnoreCase("FUHO")){
				ds.setUsername("root");
				ds.setPassword("root");
			}
			else if(ds.getCpuType().equalsIgnoreCase("FUHODVR")){
				ds.setUsername("root");
				ds.setPassword("root");
			}
		}
		
		ds.setCh(resp.getCh());
		ds.setRtspUrl(resp.getUrl());
		
		/*增加流媒体服务器访问地址*/
		try {
			// Servers are looked up by login username, deduplicated, and kept in their order as
			// addresses. If there are none, or any step throws, no server list is set.
			String account = this.getApp().getLoginUser().getUsername();
			Vector<MediaServerlistResp> temps = DataCache.getInstance().getCurrentAccoutMediaServers().get(account);
			Vector<MediaServerlistResp> mediaServerlistResps = MediaServerUtil.removeDuplicate2(temps);
			if (mediaServerlistResps == null || mediaServerlistResps.size() <= 0) {

			} else {
				InetSocketAddress rtspServers[] = new InetSocketAddress[mediaServerlistResps.size()];
				int index = 0;
				for (MediaServerlistResp mediaServerlistResp : mediaServerlistResps) {
					String ip = mediaServerlistResp.getIpaddress();
					int port = mediaServerlistResp.getPort();
					rtspServers[index] = new InetSocketAddress(ip, port);
					index++;
				}
				ds.setRtspServers(rtspServers);
			}
		} catch (Exception e) {

		}
		
		
		final String KEY_STREAM_USING_TCP = "RTP_OVER_TCP";

		// settings comes from the superclass; when the key is missing, streaming over TCP is off.
		final boolean overTCP = settings.getBoolean(KEY_STREAM_USING_TCP, false);
		ds.setStreamUsingTCP(overTCP);

		/*开始监控载入*/
		playerCtrl = new PlayerCtrl(cameraView, new CallBack() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The player reports 200 when the screen should close, so the activity finishes.
				if (msg.what == 200) {
					// 返回到主页
					finish();
				}
			}
		});
		playerCtrl.initsVedioLoadProgress(true);
		playerCtrl.startPlay(ds);
		// Playback starts before the name is set, so the name appears even while the player is
		// still connecting.
		this.currentDeviceNameTV.setText(resp.getName());
		
	}
	
	/**
	 * Queues a request for up to 3 ads of type 2; the handler runs when the response arrives.
	 */
	private void initsAdvertise() {
		
		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		final User user = getApp().getLoginUser();
		
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Ads load only when both the HTTP and XML statuses are 200 and the data is
				// non-empty; every other case just logs or shows a toast.
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = getDatas();
						if (datas == null || datas.isEmpty()) {
							showToolTipText("没有加载到广告数据.");
							return;
						} else {
							try{
							// An IOException from flushing the shared output stream is printed and
							// loading goes on.
							DataCache.getInstance().getOutStream().flush();
							}catch(IOException e){
								e.printStackTrace();
							}
							// Clearing first makes a repeated response replace the ads instead of
							// adding to them.
							advertiseIds.clear();
							advertiseRelationUrl.clear();
							adImgList.clear();
							for (Resp resp : datas) {
								loadAdItem((AdvertiseResp) resp);
							}		
							/*广告圆点指示*/
							initAdRound();
							return;
						}
					// Reached only when the XML status is not 200; the return keeps it from
					// falling into the outer default.
					default:
						Log.d(TAG, "http---200,xml---!200！");
						return;
					}
				default:
					Log.d(TAG, "http---!200,xml---!200！");
					break;
				}
			}

		};

		Task task = new Task();
		task.setCmd(HttpCmd.advertise.getValue());
		AdvertiseReq vo = new AdvertiseReq();
		vo.setUsername(user.getUsername());
		vo.setPassword(user.getPassword());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		vo.setCount(3);
		vo.setType(2);
		// Hyphens become underscores before the prefix: "ab-cd" is sent as "APPID_ab_cd".
		String appid = getApp().getString(R.string.default_app_id).replace("-", "_");
		vo.setAppid("APPID_" + appid);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		
	}
	private void loadAdItem(AdvertiseResp vo) {
		// Adds to all three lists together to keep them aligned; the bitmap is fetched through
		// BitmapCache keyed by the ad id.
		advertiseIds.add(vo.getAdvertiseseqid());
		advertiseRelationUrl.add(vo.getRelationurl());
		adImgList.add(BitmapCache.getInstance().getBitmap(vo.getAdvertiseseqid(), vo.getImageurl(), this));
	}
	
	private void initAdRound(){
		adRounds=new ArrayList<ImageView>();
		adRounds.add((ImageView) this.findViewById(R.id.ad_round0));
		adRounds.add((ImageView) this.findViewById(R.id.ad_round1));
		adRounds.add((ImageView) this.findViewById(R.id.ad_round2));
		// With 0 or 1 image all dots are hidden. With 2 the middle dot is hidden and removed, so
		// images 0 and 1 light the first and last dot. With 3 or more all dots stay.
		switch (adImgList.size()) {
		case 0:
			for(int i=0;i<adRounds.size();i++){
				adRounds.get(i).setVisibility(View.GONE);
			}
			break;
		case 1:
			for(int i=0;i<adRounds.size();i++){
				adRounds.get(i).setVisibility(View.GONE);
			}
			break;
		case 2:
			adRounds.get(1).setVisibility(View.GONE);
			adRounds.remove(1);
			break;
		default:
			break;
		}
		adTask=new AdRotationTask();
		// Not execute(): that queues behind the home page's banner task, which never ends.
		adTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * 广告滚动轮播
	 *
	 */
	class AdRotationTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// When the images loaded, the loop wraps through them until interruption, which is
			// caught here.
			int i=0;
			try {
				// If no images were loaded, this returns at once. Otherwise it loops until
				// interrupted (onDestroy cancels it), showing one image every 2 seconds and wrapping
				// to 0. With 3 images the order is 0, 1, 2, 0, and so on.
				while(i<adImgList.size()){
					Thread.sleep(2000);
					publishProgress(i);
					adIndex=i;
				i++;
				if(i>=adImgList.size()){
					i=0;
				}
				}
				return null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread: every dot is reset, then the dot and image at the published
			// index are shown.
			for(int i=0;i<adRounds.size();i++){
			adRounds.get(i).setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.point));
			}
			playDeviceAdImg.setImageBitmap(adImgList.get(values[0]));
			adRounds.get(values[0]).setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.select_point));
			super.onProgressUpdate(values);
		}}
	
	
	/**
	 * Reports a click on the given ad id; the toast depends on whether the reply has data.
	 */
	private void submitAdvertise(int advertiseId){
		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		final User user = getApp().getLoginUser();
		
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = getDatas();
						if (datas == null || datas.isEmpty()) {
							showToolTipText("提交未完成");
						} else {
							showToolTipText("感谢客户支持！欢迎进入！");
						}
						return;
					default:
						Log.d(TAG, "http---200,xml---!200！");
						return;
					}
				default:
					Log.d(TAG, "http---!200,xml---!200！");
					break;
				}
			}

		};

		Task task = new Task();
		task.setCmd(HttpCmd.submitadvertiseclickevent.getValue());
		SubmitAdvertiseClickeventReq vo = new SubmitAdvertiseClickeventReq();
		vo.setUsername(user.getUsername());
		vo.setPassword(user.getPassword());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		vo.setAdvertiseseqid(advertiseId);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	private DevicelistResp getCurrentDevicelistResp(){
		// Reads the cache on each call, not the currentPalyDevice field set in initViewsValues.
		return DataCache.getInstance().getCurrentPalyDevice();
	}
	
	private void rotate(){
		// The arrow drawable must be a BitmapDrawable. Each call turns the current image again, so
		// a second call would add to the angle.
		tempBitmap=((BitmapDrawable)direction_img.getDrawable()).getBitmap();
		int bmpW = tempBitmap.getWidth();
		int bmpH = tempBitmap.getHeight();
		Matrix mt=new Matrix();
		mt.setRotate(angle);
		// With the matrix the output is sized to the turned bounds: a 100x50 arrow at 90 degrees
		// gives a 50x100 bitmap.
		Bitmap resizeBmp = Bitmap.createBitmap(tempBitmap, 0, 0, bmpW, bmpH, mt, true);
		direction_img.setImageBitmap(resizeBmp);
		if(from!=null&&(from.equals(HNSupereyeWSYDeviceList.class.getName())||from.equals(GdUnicomDeviceList.class.getName()))){
			direction_img.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// playerCtrl is set in onCreate, so it exists here. Finishing means the screen never
		// resumes from the background.
		playerCtrl.stopVideo();
		LogUtil.info(getClass(), "onPause");
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.info(getClass(), "onStop");
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adTask != null) {
			// cancel(true) interrupts the rotation thread, ending its sleep loop through the
			// InterruptedException.
			adTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back in landscape returns to portrait and shows the ad area; back in portrait closes.
		// Both are consumed, and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isPortrait) {
			this.webViewLayout.setVisibility(View.VISIBLE);
			switchScreen("v");
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isPortrait) {
			topLeftClickHandler();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void topLeftClickHandler() {
		// Errors from stopping are ignored so that finish always runs.
		try {
			playerCtrl.stopVideo();
		} catch (Exception e) {

		}
		finish();
	}

	@Override
	public void topTitleClickHandler() {
		
	}

	@Override
	public void topRightClickHandler() {
		// from is read again from the intent. Device-list callers go to their matching help page
		// and this screen closes; every other caller gets a map popup for the current device over
		// videoParent.
		String from = "";
		try {
			from = this.getIntent().getExtras().getString("from");
		} catch (Exception e) {
		}
		if (from!=null&&from.equals(HNSupereyeWSYDeviceList.class.getName())) {
			IntentUtil.switchIntent(this, HNSupereyeWSYHelpPage.class);
			finish();
		}else if(from!=null&&from.equals(GdUnicomDeviceList.class.getName())){
			IntentUtil.switchIntent(this, GdUnicomHelpPage.class);
			finish();
		}
		else {
			PopShowMapWindown pop = new PopShowMapWindown(this, currentPalyDevice.getName(), currentPalyDevice.getImgurl(), R.id.videoParent);
			pop.showPopWindows();
		}

	}
}
