/*
 * Reads device facts directly from Android services and sends three kinds of requests through the
 * shared HTTP task queue. Each request is a Task carrying a command, a request object, the
 * HttpClient singleton and a MessageHandler, whose handleMessage reads the HTTP status, the XML
 * status and the records. All base info lookups funnel into requestBaseinfo, and their result
 * reaches the caller only through GetAppIdCallBack, never as a return value.
 */
package com.zentalix.zb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.callback.GetAppIdCallBack;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.AppIdDefaulValue;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.GetversionReq;
import com.zentalix.zb.http.vo.GetversionResp;
import com.zentalix.zb.http.vo.ReportactiveuserReq;
import com.zentalix.zb.http.vo.Req;

/**
 * The phone's screen, network and identity, and the requests made on the phone's behalf: version
 * check, active-user report and the base info of the app id.
 */
public class PhoneUtil {
	/** getNetType: no network. */
	private static final int NET_NONE = 0;
	/** getNetType: mobile network. */
	private static final int NET_MOBILE = 1;
	/** getNetType: Wi-Fi (any other connected network). */
	private static final int NET_WIFI = 2;

	/** Base info statuses handed to GetAppIdCallBack besides success. */
	private static final int APP_STOPPED = 0;
	/**
	 * 500 is never taken from the server: requestBaseinfo reports it for a failed HTTP call or any
	 * unexpected reply.
	 */
	private static final int APP_LOOKUP_FAILED = 500;
	private static final int APP_NOT_OPENED = 501;
	/**
	 * 200 is reported only when the reply also holds a GetbaseinfoResp as its first record.
	 */
	private static final int APP_OK = 200;

	/**
	 * [0] = {width, height} in pixels, [1] = {xdpi, ydpi}, [2] = {densityDpi}.
	 */
	public static Object[] getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = getDisplayMetricsObject(activity);
		// The dpi values are rounded to whole numbers, because DisplayMetrics holds them as
		// floats.
		return new Object[] { new Integer[] { dm.widthPixels, dm.heightPixels },
				new Integer[] { Math.round(dm.xdpi), Math.round(dm.ydpi) }, new Integer[] { dm.densityDpi } };
	}

	public static DisplayMetrics getDisplayMetricsObject(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics gives the default display's size, which may leave out system bars.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * NET_NONE (0) without a connected network, NET_MOBILE (1) on a mobile one, else NET_WIFI.
	 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as none.
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? NET_MOBILE : NET_WIFI;
	}

	/**
	 * The SIM's IMSI, or null when the phone gives none.
	 */
	public static String getPhoneImsiWillNull(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * The SIM's phone number, or null when the phone gives none.
	 */
	public static String getPhoneNumber(Context context) {
		try {
			return telephony(context).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Asks the server for the newest client version and tells the user when it is newer than the
	 * installed one.
	 */
	public static void checkSoftversion(final Activity activity, GetversionReq vo) {
		MessageHandler handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both statuses must be 200; anything else is only logged, and the user sees
				// nothing.
				if (getHttpRespStatus() != 200 || getXmlRespStatus() != 200) {
					LogUtil.info(PhoneUtil.class, "getversion: " + getHttpRespStatus() + "/" + getXmlRespStatus());
					return;
				}
				for (Object data : getDatas()) {
					if (data instanceof GetversionResp) {
						String newest = ((GetversionResp) data).getVersion();
						String installed = installedVersion(activity);
						// No dialog is shown for a finishing activity, since it can no longer host
						// one.
						if (newest != null && compareVersions(newest, installed) > 0 && !activity.isFinishing()) {
							try {
								new AlertDialog.Builder(activity).setTitle("软件更新")
										.setMessage("发现新版本" + newest + ",当前版本" + installed + ".")
										.setPositiveButton("确定", null).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		send("getversion", vo, handler);
	}

	private static String installedVersion(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version, which compares as all zeros, so any
			// newest version with a non-zero part counts as newer.
			return "";
		}
	}

	/**
	 * Compares dotted versions part by part as numbers; a missing part counts as 0.
	 */
	private static int compareVersions(String a, String b) {
		// Splitting on runs of non-digits accepts any separator: 1.10 against 1.9 gives [1,10]
		// against [1,9], and the second part decides because 10 > 9. 2.0 against 2 is equal, since
		// the missing part reads 0.
		String[] pa = a.split("\\D+");
		String[] pb = b.split("\\D+");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A leading non-digit, as in v1.2, splits off an empty first part, which also reads 0.
			long va = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
			long vb = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Reports the active user to the server.
	 */
	public static void submitPhoneInfo(Activity activity, SharedPreferences settings, final String account,
			ReportactiveuserReq vo) {
		// The reply is only logged with the account; no result reaches the caller.
		send("reportactiveuser", vo, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtil.info(PhoneUtil.class, "reportactiveuser " + account + ": " + getHttpRespStatus() + "/"
						+ getXmlRespStatus());
			}
		});
	}

	/**
	 * Standalone build: the base info of the stored app id (K_APP_ID), else of the defaults' one.
	 * Whenever the server gives none, the callback gets base info built from the defaults.
	 */
	public static void setApplicationId(Activity activity, SharedPreferences settings, AppIdDefaulValue defaults,
			GetAppIdCallBack callback) {
		String appId = settings.getString("K_APP_ID", "");
		// When no K_APP_ID is stored, or one is stored empty, the default id from resources is
		// used.
		if (appId.equals("")) {
			appId = activity.getString(defaults.getDefault_app_id());
		}
		requestBaseinfo(activity, settings, appId, defaults, callback);
	}

	/**
	 * The base info of a stored app id; base info built from the defaults when the server gives
	 * none.
	 */
	public static void setApplicationId2(Activity activity, SharedPreferences settings, String systemId,
			GetAppIdCallBack callback, AppIdDefaulValue defaults) {
		requestBaseinfo(activity, settings, systemId, defaults, callback);
	}

	/**
	 * The base info of a picked app id; null when the server gives none.
	 */
	public static void setApplicationId3(Activity activity, SharedPreferences settings, String systemId,
			GetAppIdCallBack callback) {
		// Passing null defaults is what makes a failed lookup hand the callback null.
		requestBaseinfo(activity, settings, systemId, null, callback);
	}

	/**
	 * Asks the interface URL for the base info of systemId. The callback gets APP_OK (200) and the
	 * server's base info, whose app id is then kept as K_APP_ID; APP_STOPPED (0) when the server
	 * answers 0, the app is stopped; APP_NOT_OPENED (501) when it answers 501, the id is not
	 * opened; APP_LOOKUP_FAILED (500) when the request or any other answer fails.
	 */
	private static void requestBaseinfo(final Activity activity, final SharedPreferences settings,
			final String systemId, final AppIdDefaulValue defaults, final GetAppIdCallBack callback) {
		MessageHandler handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				GetbaseinfoResp baseinfo = null;
				int status;
				// Checks run in this order, so an HTTP failure wins over any XML status, and XML
				// statuses 0 and 501 win before the records are looked at.
				if (getHttpRespStatus() != 200) {
					status = APP_LOOKUP_FAILED;
				} else if (getXmlRespStatus() == APP_STOPPED) {
					status = APP_STOPPED;
				} else if (getXmlRespStatus() == APP_NOT_OPENED) {
					status = APP_NOT_OPENED;
				} else if (getXmlRespStatus() == 200 && getDatas().size() > 0
						&& getDatas().get(0) instanceof GetbaseinfoResp) {
					status = APP_OK;
					baseinfo = (GetbaseinfoResp) getDatas().get(0);
					// The requested id is written over whatever appid the server's record held,
					// and the same id is stored.
					baseinfo.setAppid(systemId);
					// commit writes synchronously, so the id is on disk before the callback runs.
					settings.edit().putString("K_APP_ID", systemId).commit();
				} else {
					status = APP_LOOKUP_FAILED;
				}
				LogUtil.info(PhoneUtil.class, "getbaseinfo " + systemId + ": " + getHttpRespStatus() + "/"
						+ getXmlRespStatus() + " -> " + status);
				// This fallback covers every status except APP_OK, including stopped and not
				// opened, so the callback still gets the status to tell them apart.
				if (baseinfo == null && defaults != null) {
					baseinfo = defaultBaseinfo(activity, defaults);
				}
				// Runs once per handled reply, with null baseinfo only when defaults is null and
				// the lookup did not succeed.
				callback.callback(baseinfo, status);
			}
		};
		GetbaseinfoReq vo = new GetbaseinfoReq();
		// Needs a logged-in user, whose name and password go into the request.
		User user = RockApplication.rockApp.getLoginUser();
		vo.setUsername(user.getUsername());
		vo.setPassword(user.getPassword());
		vo.setSystemid(systemId);
		// Unlike send, this request gets its own access URL, the application id URL.
		vo.setAccessUrl(RockApplication.rockApp.getApplicationIdUrl());
		Task task = new Task();
		task.setCmd(HttpCmd.getbaseinfo.getValue());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(handler);
		// Queued rather than sent here, so this method returns before any reply is handled.
		HttpServices.getInstance().tasksQueues.put(task);
	}

	private static GetbaseinfoResp defaultBaseinfo(Activity activity, AppIdDefaulValue defaults) {
		GetbaseinfoResp baseinfo = new GetbaseinfoResp();
		baseinfo.setAppid(activity.getString(defaults.getDefault_app_id()));
		baseinfo.setApplicationName(activity.getString(defaults.getDefault_app_name()));
		baseinfo.setMobileUrl(activity.getString(defaults.getDefault_app_url()));
		baseinfo.setBopIp(activity.getString(defaults.getDefault_bop_ip()));
		// The port resource must be numeric, or parseInt throws inside the handler.
		baseinfo.setBopPort(Integer.parseInt(activity.getString(defaults.getDefault_bop_port())));
		baseinfo.setSubmitUrl(activity.getString(defaults.getDefault_submit_url()));
		baseinfo.setOperators(activity.getString(defaults.getDefault_app_operators()));
		baseinfo.setProvince(activity.getString(defaults.getDefault_app_province()));
		return baseinfo;
	}

	/**
	 * The common path for getversion and reportactiveuser, where the command is passed as plain
	 * text rather than through HttpCmd.
	 */
	private static void send(String cmd, Req vo, MessageHandler handler) {
		Task task = new Task();
		task.setCmd(cmd);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(handler);
		HttpServices.getInstance().tasksQueues.put(task);
	}
}
