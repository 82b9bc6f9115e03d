/*
 * Builds a screen of six configurable module buttons, a rotating ad banner and a weather label,
 * and runs the startup chain behind it. onCreate records a starting traffic total and restores
 * cached base info. It then queues requests for ads and module configuration, and either logs a
 * user in or reuses the one already held by the app. Login, product list, group list and device
 * list run as a chain: each step starts only from the success callback of the step before, and any
 * non-200 HTTP or XML status ends the chain in a confirm dialog. Results go into DataCache and
 * AppStaticData, while a background thread fetches weather for the resolved city id and an
 * AsyncTask cycles the ad images until onDestroy cancels it.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.just.mrwclient.MRWClientHelper;
import com.zentalix.rock.gdtraffic.abs.HomePageModule;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.business.BMapGroupList;
import com.zentalix.rock.gdtraffic.activity.business.LimitRoadInfoList;
import com.zentalix.rock.gdtraffic.activity.business.TrafficInfoList;
import com.zentalix.rock.gdtraffic.activity.cfg.ConfigAppId;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomDeviceList;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYDeviceList;
import com.zentalix.rock.gdtraffic.services.DeviceServices;
import com.zentalix.rock.gdtraffic.services.LoginUserManager;
import com.zentalix.rock.gdtraffic.services.ProductServices;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.services.UserServices;
import com.zentalix.rock.gdtraffic.util.JSONUtil;
import com.zentalix.rock.gdtraffic.vo.BitmapCache;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.constant.HttpStatus;
import com.zentalix.zb.defaulted.constant.XmlStatus;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AdvertiseReq;
import com.zentalix.zb.http.vo.AdvertiseResp;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.MediaServerlistReq;
import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.http.vo.MobileclientcfgReq;
import com.zentalix.zb.http.vo.MobileclientcfgResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.SubmitAdvertiseClickeventReq;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MediaServerUtil;
import com.zentalix.zb.util.PhoneUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled asynchronously by response handlers and callbacks, so their values depend
 * on how far the startup chain has got.
 */
public class HomePage extends SuperTopTitleActivity {

	/**
	 * One HomePageModule per button slot, appended in slot order by myregListener; index i here
	 * matches index i in detectors.
	 */
	private List<HomePageModule> actionList = new ArrayList<HomePageModule>(6);

	/**
	 * Reused as a cursor by myregListener, which points it at each configuration entry in turn
	 * before reading title and client_code.
	 */
	private HashMap<String, Object> moduleHashMap = new HashMap<String, Object>();

	/**
	 * Configuration entries kept for the buttons, in response order; entries whose client code is
	 * the "不需使用" marker go to AppStaticData instead.
	 */
	private ArrayList<HashMap<String, Object>> mobileclientcfgs;

	LoginUserManager loginManager = null;

	/**
	 * The "from" extra picks the login path in onCreate; a null or empty value leads to a full
	 * login.
	 */
	private String from = "";

	/**
	 * Assigned as the first statement of onCreate, so it always points at the most recently
	 * created instance.
	 */
	public static HomePage context;

	private TextView weather_tv;

	/**
	 * Set by initsProducts; initCityID resolves it to curCityId, and topLeftClickHandler saves
	 * both to preferences.
	 */
	public String curCityName;
	private String curCityId;

	/**
	 * Only a message with this code counts as a weather success in myHandler; the weather thread
	 * sends a message with what left at 0 when the fetch fails.
	 */
	private final int GET_WEATHER_OK = 8738;

	private ImageView adImg;
	/**
	 * advertiseIds, advertiseRelationUrl and adImgList are parallel lists: loadAdItem appends to
	 * all three, so one index names one ad.
	 */
	private List<Integer> advertiseIds;

	/**
	 * Indicator dots under the banner; initAdRound may remove the middle one so that dot indices
	 * line up with image indices.
	 */
	private List<ImageView> adRounds;
	private List<String> advertiseRelationUrl;

	private ProgressBar weatherProgressBar;

	/**
	 * Cleared when the weather fetch fails, after which a tap on the weather label does nothing.
	 */
	private boolean is_top_left_clickable = true;

	/**
	 * Code of the product whose city matches the resolved city; it stays empty when none matches,
	 * and the group and device requests send it as is.
	 */
	private String productCode = "";

	private final int HOME_CLIENT_CODE = 1;
	private final int INFO_CLIENT_CODE = 4;

	/**
	 * Filled in myregListener; MyOnTouchListener(i) feeds touches of button i to detector i.
	 */
	final List<GestureDetector> detectors = new ArrayList<GestureDetector>();

	private String default_app_id;

	List<Bitmap> adImgList;

	/**
	 * Written by the rotation task's background thread just after each image is published; the
	 * banner click listener reads it to choose which ad id and URL to use.
	 */
	private int adIndex;

	private AdRotationTask adTask;

	/**
	 * Traffic total in MB with two decimals, computed in saveStartTraffic.
	 */
	private float report_total;

	/**
	 * The weather URL is this head, then curCityId, then BASE_URL_TAIL.
	 */
	private final String BASE_URL_HEAD = "http://m.weather.com.cn/data/";

	private final String BASE_URL_TAIL = ".html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that code run during setup can already reach the
		// instance through the static field.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_menu_home_page_r);
		super.initConfig("城市", false, "", true, "");
		top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_login_handle);
		AppStaticData.curClassName = HomePage.class.getName();
		progressDialog.setMessage("正在努力获取数据.请耐心等候....");
		progressDialog.show();
		// Runs before any request is queued, so the saved total reflects traffic from before this
		// screen's own requests.
		saveStartTraffic();

		// Base info must exist before initDatas, because the request builders read its mobile URL.
		resetBaseinfo();

		from = getIntent().getExtras().getString("from");
		default_app_id = getString(R.string.default_app_id);
		// Saved app id with the string resource as default; initsMobileclientcfg turns it into the
		// "APPID_" request value.
		AppStaticData.currentId = settings.getString("K_APP_ID", default_app_id);

		// Queues the ad and module requests before the login decision, so they use whatever login
		// user the app already holds.
		initDatas();

		// Only a launch from WellcomePage with getNetType at or below 0 shows the offline dialog
		// and returns, skipping DataCache reset and login; an exception in this check is swallowed
		// and startup goes on as normal.
		try {
			if (from != null && WellcomePage.class.getName().equals(from) && PhoneUtil.getNetType(HomePage.this) <= 0) {
				progressDialog.dismiss();
				DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
					}
				};
				DialogInterface.OnClickListener nolistener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 清除所有
						IntentUtil.switchIntentClearAllActivityCache(HomePage.this, WellcomePage.class);
					}
				};

				showConfirmDialog("系统提示.", "对不起,您的网络暂不可用,此应用需使用3G网络或WIFI无线网络.", settingsListener, "设置", nolistener, "退出");
				return;
			}
		} catch (Exception e) {
		}

		// Reached only after the offline check passes, so the early return above leaves the cache
		// as it was.
		DataCache.getInstance().reset();

		loginManager = new LoginUserManager();
		loginManager.setContext(HomePage.this);

		// Null, empty, WellcomePage, HomePage and any unlisted origin all run a full login;
		// LoginPage and ConfigAppId skip straight to loading data with the user the app already
		// holds.
		if (from == null || from.equals("") || WellcomePage.class.getName().equals(from)
				|| HomePage.class.getName().equals(from)) {
			initsLogin();
		} else if (from.equals(LoginPage.class.getName())) {
			// 如果是由登陆页面转入，则直接从内存中获取用户信息
			loginedInitsDatas();
		} else if (from.equals(ConfigAppId.class.getName())) {
			loginedInitsDatas();
		} else {
			initsLogin();
		}

	}

	private void saveStartTraffic() {
		// Looks for one fixed package name among the installed packages; when it is missing or
		// flagged as a system or updated system app, nothing is written and report_total stays 0.
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (PackageInfo p : packs) {
			if (p.packageName.equalsIgnoreCase("com.zentalix.rock.gdtraffic.activity.hnmobile"))
				if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						&& ((p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
					// p为非系统应用
					int uid = p.applicationInfo.uid;// 应用的 UID
					// Each count is divided to whole KB separately, so fractions are dropped
					// before adding; for example 1500 bytes received becomes 1 KB. An unsupported
					// -1 also becomes 0 through this integer division.
					long rxdata = TrafficStats.getUidRxBytes(uid) / 1024;// 接收到的byte转为KB
					long txdata = TrafficStats.getUidTxBytes(uid) / 1024;// 发出去的byte转为KB
					long data_total = rxdata + txdata;// 总流量

					// KB to MB, rounded half up to two places: 3000 KB plus 1096 KB gives 4096 KB,
					// then 4096 / 1024.0 = 4.00.
					report_total = new BigDecimal(data_total / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();
					// Stored under AppStaticData.START_TOTAL with commit, so the write completes
					// before the method returns.
					settings.edit().putFloat(AppStaticData.START_TOTAL, report_total).commit();
				}
		}
	}

	private void resetBaseinfo() {
		// Recovery happens only when the application holds no base info; otherwise the cache is
		// left alone and only logged.
		LogUtil.info(getClass(), DataCache.getInstance().print());
		if (getApp().getBaseinfo() == null) {
			LogUtil.info(getClass(), "s重新设置BESEINFO");
			try {
				// Reloads DataCache from its file and restarts HttpServices, whose queue every
				// request in this class is put on; a failure is printed and startup continues.
				DataCache.getInstance().readFromFile();
				HttpServices.getInstance().startServices();
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.info(getClass(), "s2:" + DataCache.getInstance().print());
		} else {
			LogUtil.info(getClass(), "s未重新设置BESEINFO");
		}
	}

	private void initDatas() {
		initsAdvertise();
		initsMobileclientcfg();

		// The response handlers of the two requests queued above clear and refill these lists, so
		// they must exist when those handlers run.
		mobileclientcfgs = new ArrayList<HashMap<String, Object>>();
		adImgList = new ArrayList<Bitmap>();
		advertiseRelationUrl = new ArrayList<String>();
		advertiseIds = new ArrayList<Integer>();
		adRounds = new ArrayList<ImageView>();
		weather_tv = (TextView) findViewById(R.id.weather_tv);
		weather_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topLeftClickHandler();

			}
		});
		weatherProgressBar = (ProgressBar) findViewById(R.id.top_left_progressbar);
		weatherProgressBar.setVisibility(View.VISIBLE);

		adImg = (ImageView) findViewById(R.id.ad_img);
		// The banner fades in once when it is first laid out; the rotation task later only swaps
		// its bitmap.
		adImg.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

		adImg.setClickable(true);
		adImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no ad URLs yet, a tap shows a toast and nothing is submitted.
				if (advertiseRelationUrl == null || advertiseRelationUrl.size() < 1) {
					showToolTipText("获取网页信息有误，未能成功跳转！");
				} else {
					// The click is reported with the id at the same index as the URL, then the URL
					// opens in ShowWebPage with the home page text as title.
					submitAdvertise(advertiseIds.get(adIndex));
					Bundle bundle = new Bundle();
					bundle.putString("from", TravelServicePage.class.getName());
					bundle.putString("SHOW_URL", advertiseRelationUrl.get(adIndex));
					bundle.putString("SHOW_TEXT", getApp().getHomePageText());
					bundle.putBoolean("WEBVIEW_BG", true);

					IntentUtil.switchIntent(HomePage.this, ShowWebPage.class, bundle);

				}
			}
		});

		// Receives the single message from the weather thread started in initsProducts.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Success needs both a non-null static result and the GET_WEATHER_OK code;
				// anything else hides the spinner, shows the failure text and disables the weather
				// link.
				if (tempJsonObject != null && msg.what == GET_WEATHER_OK) {
					if (weatherProgressBar.isShown()) {
						weatherProgressBar.setVisibility(View.INVISIBLE);
					}
					try {

						// img_title1 picks the icon through parseIcon, and temp1 is shown as the
						// label text with the icon drawn above it.
						int weatherIcon = parseIcon(tempJsonObject.getString("img_title1"));

						weather_tv = (TextView) findViewById(R.id.weather_tv);
						weather_tv.setText(tempJsonObject.getString("temp1"));
						weather_tv.setCompoundDrawablesWithIntrinsicBounds(0, weatherIcon, 0, 0);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					weatherProgressBar.setVisibility(View.INVISIBLE);
					weather_tv.setText("天气获取失败");
					is_top_left_clickable = false;
				}

			}

		};

	}

	// ////////////////////////登陆服务开始
	public void checkLoginUser(final Handler handler) {
		// Sends exactly one message to the given handler: a saved non-default user with status
		// 200; on network type 1 the user from loginManager.getUser with 300, or the default user
		// with 100 if that lookup fails; on any other network type the default user with 100.
		LogUtil.info(getClass(), "call checkLoginUser");
		// 第一要判断，是不是订购登陆的
		User user = loginManager.getLastLoginUser();

		if (user != null && !user.isDefaultUser()) {
			handler.sendMessage(loginManager.user2message(user, 200));
			LogUtil.info(getClass(), "如果有订购登陆过。直接登陆");
			// 如果有订购登陆过。直接登陆
		} else {// 判断网络是wifi还是GPRS
			// Only network type 1 tries to identify the user; every other type goes straight to
			// the default account.
			if (PhoneUtil.getNetType(HomePage.this) == 1) {
				LogUtil.info(getClass(), "GPRS网络");
				loginManager.getUser(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// A status of 300 from getUser means the lookup succeeded, and that user
						// is forwarded; every other status falls back to the default login user
						// and a toast.
						if (msg.what == 300) {
							handler.sendMessage(loginManager.user2message(loginManager.message2user(msg),
									300));

							LogUtil.info(getClass(), "GPRS 获取用户正常");
							Log.d("my_tag", "---HomePage---GPRS 获取用户正常");
						} else {
							// 默认登陆账号
							handler.sendMessage(loginManager.user2message(loginManager.getDefaultLoginUser(),
									100));
							LogUtil.info(getClass(), "GPRS 获取用户异常");
							showToolTipText("GPRS 获取用户异常，现已切换到默认登录账号!");
							Log.d("my_tag", "---HomePage---GPRS 获取用户异常");
						}
					}
				});
			} else {// WIFI
				handler.sendMessage(loginManager.user2message(loginManager.getDefaultLoginUser(),
						100));
				LogUtil.info(getClass(), "WIFI网络");
				Log.d("my_tag", "---HomePage---WIFI网络");
			}
		}
	}

	public void initsLogin() {

		// The handler reads only the user out of the message; the status stored with it is not
		// consulted.
		checkLoginUser(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final User user = loginManager.message2user(msg);
				UserServices us = new UserServices();
				us.setContext(HomePage.this);

				// Success stores the user both as the app's login user and as the last login user,
				// so the next start can skip the network lookup in checkLoginUser.
				us.login(user, getApp().getBaseinfo(), new UserServices.LoginServicesCallBack() {
					@Override
					public void successLoginCallback() {
						HomePage.this.getApp().setLoginUser(user);
						loginManager.saveLastLoginUser(user);
						loginedInitsDatas();
					}

					@Override
					public void authoUserFailureCallback(int status) {
						// 409 adds a toast; every auth failure still continues with the last saved
						// login user rather than the user just tried.
						if (status == 409) {
							showToolTipText("帐号绑定状态不正常，请登陆重新绑定后再使用，现已切换为体验用户。");
						}
						HomePage.this.getApp().setLoginUser(loginManager.getLastLoginUser());
						loginedInitsDatas();
					}

					@Override
					public void accessNetworkFailureCallback(int status) {
						// A network failure shows the connection dialog and stops the chain here.
						handleHttpNot200(status);
					}

				});
			}
		});
	}

	public void loginedInitsDatas() {
		progressDialog.setMessage("正在努力获取业务数据.请耐心等候....");
		// The media server request runs outside the chain; its result only goes into the per-user
		// cache.
		inituserMediaServer();
		checkSoftVersion();
		submitPhoneInfo(getApp().getLoginUser().getUsername());

		ProductServices ps = new ProductServices();
		ps.setContext(HomePage.this);
		User user = getApp().getLoginUser();
		// Stored for other screens; initsProducts also branches on the user's default flag.
		AppStaticData.isDefaultUser = user.isDefaultUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		ps.findProductlist(user, baseinfo, new ServicesCallBack() {
			@Override
			public void successCallback(Vector datas) {
				// The full product list is cached before initsProducts picks the product for the
				// current city.
				DataCache.getInstance().setProducts(datas);
				initsProducts(datas);
			}

			@Override
			public void shandleXmlNot200(int status) {
				handleXmlNot200(status);
				Log.d("my_tag", "http---200,xml---!200！---1");
			}

			@Override
			public void shandleHttpNot200(int status) {
				handleHttpNot200(status);
			}

		});
	}

	public void initsProducts(Vector datas) {
		DeviceServices ds = new DeviceServices();
		ds.setContext(HomePage.this);
		final User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		// City choice in order: the per-user preference, then the user's own city, then the city
		// of the first product, which also supplies AppStaticData.SMS_CONTENT.
		String city = settings.getString("DEFULT_CIYT_" + user.getUsername(), "");
		if (city == null || city.equals("")) {
			city = user.getCity();
		}

		if (city == null || city.equals("")) {
			try {
				// With an empty product list get(0) throws; the exception is swallowed and the
				// city stays empty.
				FindproductlistResp r = (FindproductlistResp) datas.get(0);
				AppStaticData.SMS_CONTENT = r.getSmscontent();
				city = r.getCity();
			} catch (Exception e) {
			}
		}

		// Rebuilt on every call: every product adds its city plus "市", while productCode and the
		// default product come from the last product whose city matches; for cities [A, B] and a
		// chosen city B, the code is B's and both names are listed.
		AppStaticData.cityNameList.clear();
		for (int i = 0; i < datas.size(); i++) {
			FindproductlistResp r = (FindproductlistResp) datas.get(i);
			if (r.getCity().equals(city)) {
				productCode = r.getCode();
				DataCache.getInstance().setDefautFindproductlistResp(r);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("city_name", r.getCity() + "市");
			AppStaticData.cityNameList.add(map);
		}
		curCityName = city;
		// Must follow the assignment above, because initCityID matches against curCityName.
		initCityID();
		if (curCityName != null && !curCityName.equals("")) {

			// The title prefers the city of the cached device product, then the login user's city,
			// then the resolved city.
			String dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
			String tempCity = getApp().getLoginUser().getCity();

			Log.i("data", "dataCity:" + dataCity);

			if (dataCity != null && !"".equals(dataCity)) {
				resetTitile(dataCity + "市");
			} else if (tempCity != null && !"".equals(tempCity)) {
				resetTitile(tempCity + "市");
			} else {
				resetTitile(curCityName + "市");
			}

			getApp().getLoginUser().setCity(curCityName);
		} else {
			// No city was found, so the name becomes a placeholder and the title is left
			// unchanged.
			curCityName = "选择城市";
		}

		top_title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_xl_down_blue, 0);

		// The network fetch runs off the main thread; its result passes through the static field
		// and a message to myHandler, which updates the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				tempJsonObject = jsonForWeather();
				Message msg = new Message();
				if (tempJsonObject != null) {
					msg.what = GET_WEATHER_OK;
				}
				myHandler.sendMessage(msg);
			}
		}).start();

		// Default users have no own devices, so the chain goes straight to the group list.
		if (user.isDefaultUser()) {
			initsGroup();
		} else {
			LogUtil.info(getClass(), "productCode:" + productCode);
			ds.getMyDeviceList(user, baseinfo, new ServicesCallBack() {
				@Override
				public void successCallback(Vector datas) {
					// My devices are cached before the group step, so that step follows only a
					// successful device fetch.
					DataCache.getInstance().setMyDevices(datas);

					initsGroup();
				}

				@Override
				public void shandleXmlNot200(int status) {
					handleXmlNot200(status);
					Log.d("my_tag", "http---200,xml---!200！---2");
				}

				@Override
				public void shandleHttpNot200(int status) {
					handleHttpNot200(status);
				}

			});
		}

	}

	public void initsGroup() {
		// Third step of the chain; it sends productCode as chosen by initsProducts.
		final User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		DeviceServices ds = new DeviceServices();
		ds.setContext(HomePage.this);
		ds.getProductGroupList(productCode, user, baseinfo, new ServicesCallBack() {
			@Override
			public void successCallback(Vector datas) {
				// Groups are tagged with DataCache's current product before the list is stored,
				// then the chain moves to devices.
				DataCache.getInstance().getGroups().setProduct(DataCache.getInstance().getCurrentFindproductlistResp());
				DataCache.getInstance().getGroups().setDatas(datas);
				initsDevice();
			}

			@Override
			public void shandleXmlNot200(int status) {
				handleXmlNot200(status);
				Log.d("my_tag", "http---200,xml---!200！---3");
			}

			@Override
			public void shandleHttpNot200(int status) {
				handleHttpNot200(status);
			}

		});
	}

	// ////////////////////////登陆服务结束

	private void initsDevice() {
		// Last step of the chain: the progress dialog shown in onCreate is dismissed here on
		// success or on an XML error.
		final User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		DeviceServices ds = new DeviceServices();
		ds.getProductDeviceList(productCode, user, baseinfo, new ServicesCallBack() {
			@Override
			public void successCallback(Vector datas) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// As with groups, the device list is tagged with the current product;
				// initsProducts and onResume later read its city for the title.
				DataCache.getInstance().getDevices().setProduct(DataCache.getInstance().getCurrentFindproductlistResp());
				DataCache.getInstance().getDevices().setDatas(datas);

			}

			@Override
			public void shandleXmlNot200(int status) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// XML status 404 here means the product has no devices and is not shown as an
				// error.
				if (status != 404) {
					handleXmlNot200(status);
				}
				Log.d("my_tag", "http---200,xml---!200！---4");
			}

			@Override
			public void shandleHttpNot200(int status) {
				handleHttpNot200(status);
			}

		});

	}

	private void inituserMediaServer() {
		// Media servers are cached per username; the request is queued only when there is no entry
		// for the current user, so repeat visits reuse the list.
		@SuppressWarnings("unchecked")
		Vector<MediaServerlistResp> mediaServerlistResp = (Vector<MediaServerlistResp>) DataCache.getInstance()
				.getCurrentAccoutMediaServers().get(getApp().getLoginUser().getUsername());

		if (mediaServerlistResp == null) {
			MessageHandler messageHandler = new MessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (getHttpRespStatus()) {
					case 200:
						switch (getXmlRespStatus()) {
						case 200:
							Log.i("DEVICE ", "DEVICE LIST 成功" + getDatas().size() + " " + getRespCmd());
							Vector<Resp> datas = getDatas();

							// Duplicates are removed before caching; failures here are only logged
							// through a tooltip and, unlike the other requests, open no dialog.
							Vector<MediaServerlistResp> mediaServerlistResps = MediaServerUtil.removeDuplicate(datas);

							DataCache.getInstance().getCurrentAccoutMediaServers()
									.put(HomePage.this.getApp().getLoginUser().getUsername(), mediaServerlistResps);
							logByToolTipText("加载用户数据成功");
							break;
						default:
							logByToolTipText("加载用户数据XML：" + getXmlRespStatus());
						}
						break;
					default:
						logByToolTipText("加载用户数据HTTP:" + getHttpRespStatus());
					}
				}
			};
			Task task = new Task();
			task.setCmd(HttpCmd.mediaserverList.getValue());
			MediaServerlistReq vo = new MediaServerlistReq();
			vo.setUsername(getApp().getLoginUser().getUsername());
			vo.setPassword(getApp().getLoginUser().getPassword());
			vo.setAccount(getApp().getLoginUser().getUsername());
			// The request sends the username twice, as username and as account, along with the
			// password and the base info's mobile URL.
			vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
			task.setReqVo(vo);
			task.setHttpClient(HttpClient.getInstance());
			task.setHandler(messageHandler);
			HttpServices.getInstance().tasksQueues.put(task);
		}
	}

	@Override
	public void handleXmlNot200(int status) {
		// Shared by every request in this class for XML-level errors: "设置" switches the tab host
		// to tab index 3 and "退出" opens ExitPage.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BottomMenuHomePage.mTabHost.setCurrentTab(3);
			}
		};

		DialogInterface.OnClickListener nolistener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IntentUtil.switchIntent(HomePage.this, ExitPage.class);
			}
		};

		showConfirmDialog("获取数据出错", XmlStatus.map.getText(status), yeslistener, "设置", nolistener, "退出");
	}

	@Override
	public void handleHttpNot200(int status) {
		// HTTP-level errors offer wireless settings, started with request code 0 and so handled by
		// onActivityResult, or a full restart at WellcomePage.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HomePage.this.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
			}
		};

		DialogInterface.OnClickListener nolistener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IntentUtil.switchIntentClearAllActivityCache(HomePage.this, WellcomePage.class);
			}
		};

		showConfirmDialog("网络连接失败", HttpStatus.map.getText(status), yeslistener, "设置", nolistener, "退出");
	}

	/**
	 * Static, so it is shared by all instances: the weather thread writes it and myHandler reads
	 * it on the main thread.
	 */
	public static JSONObject tempJsonObject;

	private JSONObject jsonForWeather() {
		// Uses curCityId as left by initCityID, which runs just before this thread starts.
		String url = BASE_URL_HEAD + curCityId + BASE_URL_TAIL;
		JSONObject weatherInfoJSONO = null;
		try {

			JSONObject tempJSONObject = JSONUtil.getJSON(url);
			// Only the "weatherinfo" object is returned; any parse or network exception is printed
			// and yields null, which myHandler treats as failure.
			weatherInfoJSONO = tempJSONObject.getJSONObject("weatherinfo");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return weatherInfoJSONO;
	}

	/**
	 * Reads citylist as alternating tags: a "key" holds a city name and the following "string"
	 * holds its id. The walk stops at the first id whose key equals curCityName. With no match,
	 * curCityId falls back to 101280401.
	 */
	private void initCityID() {

		XmlResourceParser xrp = getResources().getXml(R.xml.citylist);
		String tagName;
		String tempCityName = "";

		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					tagName = xrp.getName();
					if (tagName.equals("key")) {
						// nextText leaves the parser on the key's end tag, so the next() below
						// moves on to the following tag.
						tempCityName = xrp.nextText();
					} else if (tagName.equals("string")) {
						if (tempCityName.equals(curCityName)) {
							curCityId = xrp.nextText();
							break;
						}
					}
				}
				xrp.next();
			}
			// After a match the loop breaks with tempCityName equal to curCityName, so this test
			// tells a match apart from reaching the end of the document.
			if (!tempCityName.equals(curCityName)) {
				curCityId = "101280401";
			}
		} catch (Exception e) {

		}
	}

	private int parseIcon(String strIcon) {

		// A non-null description that matches no branch keeps this starting value, the same icon
		// as "多云"; null returns -1.
		int iconRes = R.drawable.c_01;
		if (strIcon == null) {
			iconRes = -1;
		} else if ("晴".equals(strIcon)) {
			iconRes = R.drawable.c_00;
		} else if ("多云".equals(strIcon)) {
			iconRes = R.drawable.c_01;
		} else if ("阴".equals(strIcon)) {
			iconRes = R.drawable.c_02;
		} else if ("阵雨".equals(strIcon)) {
			iconRes = R.drawable.c_03;
		} else if ("雷阵雨".equals(strIcon)) {
			iconRes = R.drawable.c_04;
		} else if ("雷阵雨并伴有冰雹".equals(strIcon)) {
			iconRes = R.drawable.c_05;
		} else if ("雨夹雪".equals(strIcon)) {
			iconRes = R.drawable.c_06;
		} else if ("小雨".equals(strIcon)) {
			iconRes = R.drawable.c_07;
		} else if ("中雨".equals(strIcon)) {
			iconRes = R.drawable.c_08;
		} else if ("大雨".equals(strIcon)) {
			iconRes = R.drawable.c_09;
		} else if ("暴雨".equals(strIcon)) {
			iconRes = R.drawable.c_10;
		} else if ("大暴雨".equals(strIcon)) {
			iconRes = R.drawable.c_11;
		} else if ("特大暴雨".equals(strIcon)) {
			iconRes = R.drawable.c_12;
		} else if ("阵雪".equals(strIcon)) {
			iconRes = R.drawable.c_13;
		} else if ("小雪".equals(strIcon)) {
			iconRes = R.drawable.c_14;
		} else if ("中雪".equals(strIcon)) {
			iconRes = R.drawable.c_15;
		} else if ("大雪".equals(strIcon)) {
			iconRes = R.drawable.c_16;
		} else if ("暴雪".equals(strIcon)) {
			iconRes = R.drawable.c_17;
		} else if ("雾".equals(strIcon)) {
			iconRes = R.drawable.c_18;
		} else if ("冻雨".equals(strIcon)) {
			iconRes = R.drawable.c_19;
		} else if ("沙尘暴".equals(strIcon)) {
			iconRes = R.drawable.c_20;
		} else if ("小雨-中雨".equals(strIcon)) {
			iconRes = R.drawable.c_21;
		} else if ("中雨-大雨".equals(strIcon)) {
			iconRes = R.drawable.c_22;
		} else if ("大雨-暴雨".equals(strIcon)) {
			iconRes = R.drawable.c_23;
		} else if ("暴雨-大暴雨".equals(strIcon)) {
			iconRes = R.drawable.c_24;
		} else if ("大暴雨-特大暴雨".equals(strIcon)) {
			iconRes = R.drawable.c_25;
		} else if ("小雪-中雪".equals(strIcon)) {
			iconRes = R.drawable.c_26;
		} else if ("中雪-大雪".equals(strIcon)) {
			iconRes = R.drawable.c_27;
		} else if ("大雪-暴雪".equals(strIcon)) {
			iconRes = R.drawable.c_28;
		} else if ("浮尘".equals(strIcon)) {
			iconRes = R.drawable.c_29;
		} else if ("扬沙".equals(strIcon)) {
			iconRes = R.drawable.c_30;
		} else if ("强沙尘暴".equals(strIcon)) {
			iconRes = R.drawable.c_31;
		} else if ("小到中雨".equals(strIcon)) {
			// The "到" range spellings map to the same icons as the hyphenated forms above, such as
			// c_21 for both "小雨-中雨" and "小到中雨".
			iconRes = R.drawable.c_21;
		} else if ("中到大雨".equals(strIcon)) {
			iconRes = R.drawable.c_22;
		} else if ("大到暴雨".equals(strIcon)) {
			iconRes = R.drawable.c_23;
		} else if ("小到中雪".equals(strIcon)) {
			iconRes = R.drawable.c_26;
		} else if ("中到大雪".equals(strIcon)) {
			iconRes = R.drawable.c_27;
		} else if ("大到暴雪".equals(strIcon)) {
			iconRes = R.drawable.c_28;
		}
		return iconRes;
	}

	// ////////////////////////////////获取模块按钮列表开始
	public void initsMobileclientcfg() {
		// Uses the app's current login user, so a user must already be set when initDatas queues
		// this request.
		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = getDatas();
						// An empty result shows a toast only, so no buttons are bound and no
						// listeners are set.
						if (datas != null && !datas.isEmpty()) {
							analyseMobileclientcfg(datas);
						} else {
							showToolTipText("没有加载相关连接到数据.");
						}
						break;
					default:
						handleXmlNot200(getXmlRespStatus());
					}
					break;

				default:
					handleHttpNot200(getHttpRespStatus());
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.mobileclientcfg.getValue());
		MobileclientcfgReq vo = new MobileclientcfgReq();
		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		// Dashes in the stored app id become underscores: an id of "ab-cd" is sent as
		// "APPID_ab_cd".
		String appid = AppStaticData.currentId.replace("-", "_");
		vo.setAppid("APPID_" + appid);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);

	}

	public void analyseMobileclientcfg(Vector datas) {
		// The button list is cleared on each response, but the overflow list in AppStaticData is
		// only appended to here.
		mobileclientcfgs.clear();
		Iterator iterator = datas.iterator();

		while (iterator.hasNext()) {
			MobileclientcfgResp vo = (MobileclientcfgResp) iterator.next();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", vo.getTitle());
			map.put("typeid", vo.getTypeid());
			map.put("client_code", vo.getClientcode());
			map.put("weburl", vo.getWeburl());
			map.put("location", vo.getShowlocaltion());
			map.put("obj", vo);
			// Response order is kept, so the first six kept entries fill buttons one to six.
			if (!"不需使用".equals(vo.getClientcode())) {// 不需使用
				mobileclientcfgs.add(map);
			} else {
				AppStaticData.mobileclientcfgs_four.add(map);
			}
		}

		// Buttons are bound only after the list is complete.
		myregListener();
	}

	// ////////////////////////////////获取模块按钮列表结束

	private void myregListener() {
		final Button home_btn1 = (Button) findViewById(R.id.home_btn1);
		final Button home_btn2 = (Button) findViewById(R.id.home_btn2);
		final Button home_btn3 = (Button) findViewById(R.id.home_btn3);
		final Button home_btn4 = (Button) findViewById(R.id.home_btn4);
		final Button home_btn5 = (Button) findViewById(R.id.home_btn5);
		final Button home_btn6 = (Button) findViewById(R.id.home_btn6);

		// The first three slots are read without a size check, so the configuration must yield at
		// least three kept entries; slots four to six have fallbacks.
		moduleHashMap = mobileclientcfgs.get(0);
		final String moduleName1 = moduleHashMap.get("title").toString();
		final String moduleCode1 = moduleHashMap.get("client_code").toString();
		actionList.add(new HomePageModule(home_btn1, praseModuleIcon(moduleCode1), moduleName1) {
			@Override
			public void doClickAction() {
				doAction(moduleCode1);
			}
		});

		moduleHashMap = mobileclientcfgs.get(1);
		final String moduleName2 = moduleHashMap.get("title").toString();
		final String moduleCode2 = moduleHashMap.get("client_code").toString();
		actionList.add(new HomePageModule(home_btn2, praseModuleIcon(moduleCode2), moduleName2) {
			@Override
			public void doClickAction() {
				doAction(moduleCode2);
			}
		});

		moduleHashMap = mobileclientcfgs.get(2);
		final String moduleName3 = moduleHashMap.get("title").toString();
		final String moduleCode3 = moduleHashMap.get("client_code").toString();
		actionList.add(new HomePageModule(home_btn3, praseModuleIcon(moduleCode3), moduleName3) {
			@Override
			public void doClickAction() {
				doAction(moduleCode3);
			}
		});

		if (mobileclientcfgs.size() >= 4) {
			moduleHashMap = mobileclientcfgs.get(3);
			final String moduleName4 = moduleHashMap.get("title").toString();
			final String moduleCode4 = moduleHashMap.get("client_code").toString();
			actionList.add(new HomePageModule(home_btn4, praseModuleIcon(moduleCode4), moduleName4) {
				@Override
				public void doClickAction() {
					doAction(moduleCode4);
				}
			});
		} else {
			// The placeholder code "1111" has no branch in doAction, so a tap shows the "coming
			// soon" toast, and praseModuleIcon gives it its last fallback icon.
			actionList.add(new HomePageModule(home_btn4, praseModuleIcon("1111"), "研发中……") {
				@Override
				public void doClickAction() {
					doAction("1111");
				}
			});
		}

		if (mobileclientcfgs.size() >= 5) {
			moduleHashMap = mobileclientcfgs.get(4);
			final String moduleName5 = moduleHashMap.get("title").toString();
			final String moduleCode5 = moduleHashMap.get("client_code").toString();
			actionList.add(new HomePageModule(home_btn5, praseModuleIcon(moduleCode5), moduleName5) {
				@Override
				public void doClickAction() {
					doAction(moduleCode5);
				}
			});
		} else {
			actionList.add(new HomePageModule(home_btn5, praseModuleIcon("1111"), "研发中……") {
				@Override
				public void doClickAction() {
					doAction("1111");
				}
			});
		}

		if (mobileclientcfgs.size() >= 6) {
			moduleHashMap = mobileclientcfgs.get(5);
			final String moduleName6 = moduleHashMap.get("title").toString();
			final String moduleCode6 = moduleHashMap.get("client_code").toString();
			actionList.add(new HomePageModule(home_btn6, praseModuleIcon(moduleCode6), moduleName6) {
				@Override
				public void doClickAction() {
					doAction(moduleCode6);
				}
			});
		} else {
			// The sixth placeholder has an empty label, unlike the "研发中……" text used for slots
			// four and five.
			actionList.add(new HomePageModule(home_btn6, praseModuleIcon("1111"), "") {
				@Override
				public void doClickAction() {
					doAction("1111");
				}
			});
		}

		// Each slot gets its icon as the button background and its label in child 1 of the parent
		// RelativeLayout, which the layout must provide as a TextView.
		for (int i = 0; i < actionList.size(); i++) {
			final HomePageModule module = actionList.get(i);
			RelativeLayout rParentLayout = (RelativeLayout) module.getModuleButton().getParent();
			module.getModuleButton().setBackgroundResource(module.getModuleImage());

			TextView view = (TextView) rParentLayout.getChildAt(1);
			view.setText(module.getModuleName());
			view.setTextColor(Color.rgb(0, 0, 0));
			view.setTextSize(18.0f);
			view.setLines(1);

			MySimpleOnGestureListener gestureListener = new MySimpleOnGestureListener((Button) module
					.getModuleButton());
			GestureDetector detector = new GestureDetector(gestureListener);
			// With long press off, the detector keeps reporting scrolls after a hold, while long
			// clicks are handled by the OnLongClickListener below.
			detector.setIsLongpressEnabled(false);
			detectors.add(detector);
			// Index i ties the touch listener to the detector just appended, because both lists
			// grow in the same order.
			module.getModuleButton().setOnTouchListener(new MyOnTouchListener(i));

			MyHomePageOnClickListener clickListener = new MyHomePageOnClickListener(actionList.get(i));
			module.getModuleButton().setOnClickListener(clickListener);
			module.getModuleButton().setOnLongClickListener(clickListener);
			// Listeners go on both the button and its parent, so taps on the label area trigger
			// the same module.
			rParentLayout.setOnClickListener(clickListener);
			rParentLayout.setOnLongClickListener(clickListener);

		}

	}

	private int praseModuleIcon(String strIcon) {
		// Null is treated like "1000"; "1008" and "1010" share one icon; any other code, "1111"
		// included, gets the same icon as "1009".
		return (strIcon == null || "1000".equals(strIcon)) ? R.drawable.a_xml_home_condition : // 路况
				("1001".equals(strIcon)) ? R.drawable.a_xml_home_info : // 信息
						("1002".equals(strIcon)) ? R.drawable.a_xml_home_train :// 火车
								("1003".equals(strIcon)) ? R.drawable.a_xml_home_bus :// 汽车
										("1004".equals(strIcon)) ? R.drawable.a_xml_home_trip :// 服务
												("1005".equals(strIcon)) ? R.drawable.a_xml_home_helper : // 工具
														("1006".equals(strIcon)) ? R.drawable.a_xml_home_limit : // 限行
																("1007".equals(strIcon)) ? R.drawable.a_xml_home_club : // 乐活
																		("1008".equals(strIcon)) ? R.drawable.a_xml_home_eyes : // 监控
																				("1009".equals(strIcon)) ? R.drawable.a_xml_home_hall : // 营业
																						("1011".equals(strIcon)) ? R.drawable.a_xml_home_charge : // 收费
																								("1010".equals(strIcon)) ? R.drawable.a_xml_home_eyes
																										: // 交通超人眼
																										R.drawable.a_xml_home_hall;

	}

	/**
	 * Codes without a branch, including the placeholder "1111", show the "coming soon" toast.
	 */
	public void doAction(String clientCode) {

		final Bundle bundle = new Bundle();
		// Every target screen receives this screen's class name as "from"; web targets also get
		// SHOW_URL, SHOW_TEXT and WEBVIEW_BG for ShowWebPage.
		bundle.putString("from", HomePage.class.getName());

		if ("1000".equals(clientCode)) {// 路况
			IntentUtil.switchIntent(HomePage.this, BMapGroupList.class, bundle);
		} else if ("1001".equals(clientCode)) {// 信息

			IntentUtil.switchIntent(HomePage.this, TrafficInfoList.class, bundle);

		} else if ("1002".equals(clientCode)) {// 火车

			// Code "1002" is blocked for default users; other users launch it through
			// MRWClientHelper instead of an activity of this app.
			if (getApp().getLoginUser().isDefaultUser()) {
				showToolTipText("体验用户暂时没有开放此功能!");
			} else {
				MRWClientHelper mrwHelper = new MRWClientHelper(this);
				mrwHelper.startMrw();
			}

		} else if ("1003".equals(clientCode)) {// 公交
			// Code "1003" opens TrafficQueryTypePage with a fixed title and the web background
			// flag, but no URL.
			bundle.putString("SHOW_TEXT", "公交查询");
			bundle.putBoolean("WEBVIEW_BG", true);
			IntentUtil.switchIntent(HomePage.this, TrafficQueryTypePage.class, bundle);

		} else if ("1004".equals(clientCode)) {// 服务
			IntentUtil.switchIntent(HomePage.this, TravelServicePage.class, bundle);

		} else if ("1005".equals(clientCode)) {// 工具

			IntentUtil.switchIntent(HomePage.this, ContactsAssistantPage.class, bundle);

		} else if ("1006".equals(clientCode)) {// 限行
			IntentUtil.switchIntent(HomePage.this, LimitRoadInfoList.class, bundle);

		} else if ("1007".equals(clientCode)) {// 乐活
			bundle.putString("SHOW_URL", "http://hcd.jx165.com/index.php/Active/index");
			bundle.putString("SHOW_TEXT", "车友俱乐部");
			bundle.putBoolean("WEBVIEW_BG", true);
			IntentUtil.switchIntent(HomePage.this, ShowWebPage.class, bundle);

		} else if ("1008".equals(clientCode)) {// 联通监控
			IntentUtil.switchIntent(HomePage.this, GdUnicomDeviceList.class, bundle);

		} else if ("1009".equals(clientCode)) {// 营业
			bundle.putString("SHOW_URL", "http://wap.10010.com");
			bundle.putString("SHOW_TEXT", "营业厅");
			bundle.putBoolean("WEBVIEW_BG", true);
			IntentUtil.switchIntent(HomePage.this, ShowWebPage.class, bundle);

		} else if ("1010".equals(clientCode)) {// 交通超人眼
			IntentUtil.switchIntent(HomePage.this, HNSupereyeWSYDeviceList.class, bundle);

		} else if ("1011".equals(clientCode)) {// 违章查询
			bundle.putString("SHOW_URL", "http://www.weizhang8.cn");

			bundle.putString("SHOW_TEXT", "违章查询");
			bundle.putBoolean("WEBVIEW_BG", true);
			IntentUtil.switchIntent(HomePage.this, ShowWebPage.class, bundle);

		} else {
			showToolTipText("该功能正在完善中，敬请期待……");
		}
	}

	// ////////////////////////////广告获取开始
	private void initsAdvertise() {
		// Asks for up to 3 ads of type 1 for the current app id; the app id is re-read from
		// preferences just as in onCreate.
		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = getDatas();
						if (datas != null && !datas.isEmpty()) {
							try {
								// DataCache's output stream is flushed before the lists are
								// rebuilt; a failed flush is printed and loading goes on.
								DataCache.getInstance().getOutStream().flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The three parallel lists are cleared together so their indices stay
							// aligned for the new batch.
							advertiseIds.clear();
							advertiseRelationUrl.clear();
							adImgList.clear();

							Iterator<Resp> iterator = datas.iterator();
							while (iterator.hasNext()) {
								AdvertiseResp resp = (AdvertiseResp) iterator.next();
								HomePage.this.loadAdItem(resp);
							}

							// Dots are set up and rotation starts only after every ad has been
							// loaded.
							HomePage.this.initAdRound();

						} else {
							showToolTipText("没有加载到广告数据.");
						}
						break;
					default:
						handleXmlNot200(getXmlRespStatus());
					}
					break;

				default:
					handleHttpNot200(getHttpRespStatus());
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.advertise.getValue());
		AdvertiseReq vo = new AdvertiseReq();
		vo.setAccessUrl(baseinfo.getMobileUrl());
		vo.setCount(3);
		vo.setType(1);
		final String default_app_id = getApp().getString(R.string.default_app_id);
		AppStaticData.currentId = settings.getString("K_APP_ID", default_app_id);
		final String appid = AppStaticData.currentId.replace("-", "_");
		vo.setAppid("APPID_" + appid);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	private void loadAdItem(AdvertiseResp vo) {

		// The sequence id must parse as an integer; the bitmap is looked up in BitmapCache under
		// the same id, and all three lists grow by one entry.
		advertiseIds.add(Integer.valueOf(vo.getAdvertiseseqid()));
		advertiseRelationUrl.add(vo.getRelationurl());

		adImgList.add(BitmapCache.getInstance().getBitmap(vo.getAdvertiseseqid(), vo.getImageurl(), HomePage.this));
	}

	private void initAdRound() {
		// Dots are appended here, not replaced, so one call per screen gives exactly three.
		adRounds.add((ImageView) findViewById(R.id.ad_round0));
		adRounds.add((ImageView) findViewById(R.id.ad_round1));
		adRounds.add((ImageView) findViewById(R.id.ad_round2));
		// Zero or one image hides every dot; two images hide and drop the middle dot so the
		// remaining dots sit at indices 0 and 1; three or more keep all three.
		switch (adImgList.size()) {
		case 0:
			for (int i = 0; i < adRounds.size(); i++) {
				adRounds.get(i).setVisibility(View.GONE);
			}
			break;
		case 1:
			for (int i = 0; i < adRounds.size(); i++) {
				adRounds.get(i).setVisibility(View.GONE);
			}
			break;
		case 2:
			adRounds.get(1).setVisibility(View.GONE);
			adRounds.remove(1);
			break;
		default:

		}

		// Started even when no image loaded; the task then ends at once because its loop condition
		// fails.
		adTask = new AdRotationTask();
		adTask.execute();

	}

	// 每两秒轮换一张广告图
	class AdRotationTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				int i = 0;
				// Cycles the index every 2000 ms: with 3 images it shows 0, 1, 2, 0, and so on;
				// with 1 it keeps showing 0; it stops only when interrupted.
				while (i < adImgList.size()) {
					Thread.sleep(2000);
					publishProgress(i);
					// Set after publishing, so a tap shortly after a change may still use the
					// previous index.
					adIndex = i;
					i++;
					if (i >= adImgList.size()) {
						i = 0;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread: every dot is reset to the plain point, the image is
			// swapped, and the dot with the same index is highlighted.
			for (int i = 0; i < adRounds.size(); i++) {
				adRounds.get(i).setImageDrawable(
						HomePage.this.getBaseContext().getResources().getDrawable(R.drawable.point));
			}
			adImg.setImageBitmap(adImgList.get(values[0]));

			adRounds.get(values[0]).setImageDrawable(
					HomePage.this.getBaseContext().getResources().getDrawable(R.drawable.select_point));
			super.onProgressUpdate(values);
		}

	}

	private void submitAdvertise(int advertiseId) {
		// Reports one ad click with the user's credentials; the result is shown only as a toast,
		// while error statuses open the shared dialogs.
		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		User user = getApp().getLoginUser();

		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = getDatas();
						if (datas != null && !datas.isEmpty()) {
							showToolTipText("感谢客户支持！欢迎进入！");
						} else {
							showToolTipText("提交未完成");
						}
						break;
					default:
						handleXmlNot200(getXmlRespStatus());
					}
					break;

				default:
					handleHttpNot200(getHttpRespStatus());
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.submitadvertiseclickevent.getValue());// 提交广告点击事件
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

	// ////////////////////////////广告获取结束

	// 监听手势
	class MyOnTouchListener implements View.OnTouchListener {
		/**
		 * Index into detectors, matching the module slot given in myregListener.
		 */
		int index = -1;

		MyOnTouchListener(final int index) {
			this.index = index;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only button touches reach the detector; returning false otherwise lets the view
			// handle the event as usual.
			if (v instanceof Button) {
				return detectors.get(index).onTouchEvent(event);
			}
			return false;
		}

	}

	class MyHomePageOnClickListener implements View.OnClickListener, View.OnLongClickListener {

		HomePageModule action;

		MyHomePageOnClickListener(final HomePageModule action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// A module that reports itself as disabled runs disableAction instead of its click
			// action; either path clears the parent's pressed state.
			if (action.isDisableModuleOpera()) {
				LogUtil.info(getClass(), "onClick isDisableModuleOpera:");
				action.disableAction();
				RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
				parent.setPressed(false);
			} else {
				if (action != null) {
					action.doClickAction();
					RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
					parent.setPressed(false);
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Returns true when the long click was handled, whether by disableAction or by
			// doLongClickAction; otherwise false is returned.
			if (action.isDisableModuleOpera()) {
				action.disableAction();
				LogUtil.info(getClass(), "onLongClick isDisableModuleOpera:");
				RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
				parent.setPressed(false);
				return true;
			} else {
				if (action != null) {
					LogUtil.info(getClass(), "onLongClick action is not null:");
					if (action.doLongClickAction()) {
						RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
						parent.setPressed(false);
						return true;
					}
				}
			}
			return false;
		}

	}

	class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		Button button;

		public MySimpleOnGestureListener(Button button) {
			this.button = button;
		}

		/* 按下触摸屏 */
		@Override
		public boolean onDown(MotionEvent e) {
			// Marks the parent layout as pressed; returning false leaves the down event to the
			// button, so its normal click handling still runs.
			LogUtil.info(getClass(), "onDown:");
			((RelativeLayout) button.getParent()).setPressed(true);
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A scroll clears the pressed state set in onDown and consumes the move.
			LogUtil.info(getClass(), "onScroll:");
			((RelativeLayout) button.getParent()).setPressed(false);
			return true;
		}

	}

	@Override
	protected void onResume() {
		// After a city change with no saved USER_CITY, curCityName falls back to a fixed city
		// name.
		if (AppStaticData.isChangeCity) {
			String tempCurCity = settings.getString("USER_CITY", "");
			if ("".equals(tempCurCity)) {
				curCityName = "梅州";
			}
		}

		// The same title rule as in initsProducts, but without the curCityName fallback, so with
		// neither city set the title stays as it was.
		String dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
		String tempCity = getApp().getLoginUser().getCity();

		Log.i("data", "dataCity:" + dataCity);

		if (dataCity != null && !"".equals(dataCity)) {
			resetTitile(dataCity + "市");
		} else if (tempCity != null && !"".equals(tempCity)) {
			resetTitile(tempCity + "市");
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used by both the wireless settings and the city switcher; only a
		// cancelled result refreshes the title.
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			String dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
			String tempCity = getApp().getLoginUser().getCity();

			Log.i("data", "dataCity:" + dataCity);

			if (dataCity != null && !"".equals(dataCity)) {
				resetTitile(dataCity + "市");
			} else if (tempCity != null && !"".equals(tempCity)) {
				resetTitile(tempCity + "市");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The ad rotation never ends by itself.
		if (adTask != null) {
			// cancel(true) interrupts the two-second sleep, which ends the task through its
			// InterruptedException handler.
			adTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK
		boolean isTrue = true;

		// Back is always consumed here: it asks for confirmation, and a confirmed exit clears the
		// activity stack down to ExitPage.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 清除所有
					IntentUtil.switchIntentClearAllActivityCache(HomePage.this, ExitPage.class);
				}
			};
			showConfirmDialog("退出", "你确定要退出程序吗?", listener);
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	public void topTitleClickHandler() {
		final Bundle bundle = new Bundle();
		bundle.putString("from", HomePage.class.getName());
		// Opens the city switcher with request code 0, so a cancelled result comes back to
		// onActivityResult.
		Intent intent = new Intent(this, SwicthCityPage.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	@Override
	public void topLeftClickHandler() {
		// Ignored while the weather spinner is shown; after a failed fetch the flag below keeps it
		// ignored.
		if (weatherProgressBar.isShown()) {

		} else {

			if (is_top_left_clickable) {
				final Bundle bundle = new Bundle();
				// City name and id are saved under USER_CITY and USER_CITY_ID before WeatherPage
				// opens.
				settings.edit().putString("USER_CITY", curCityName)
						.putString("USER_CITY_ID", curCityId).commit();
				bundle.putString("from", HomePage.class.getName());
				IntentUtil.switchIntent(this, WeatherPage.class, bundle);
			}
		}
	}

	@Override
	public void topRightClickHandler() {
		final Bundle bundle = new Bundle();
		// onCreate treats a "from" extra naming LoginPage as an existing login and skips straight
		// to loading data.
		bundle.putString("from", HomePage.class.getName());
		IntentUtil.switchIntent(this, LoginPage.class, bundle);
	}

}
