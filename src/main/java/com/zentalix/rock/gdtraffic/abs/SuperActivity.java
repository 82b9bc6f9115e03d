/*
 * Base screen built on ActivityGroup. In onCreate it sets up shared helpers: a preferences handle,
 * one reusable alert dialog builder, a non-cancelable spinner progress dialog and a Handler.
 * Subclasses then use its toast, alert and confirm helpers, send SMS, read version data, and
 * submit version and phone details through PhoneUtil. Swipe support needs initGestureListener
 * before setOnGestureListener; the fling listener maps a fast swipe to one of four onTouch hooks
 * that subclasses override. onResume and onPause forward to MobclickAgent for usage statistics.
 */
package com.zentalix.rock.gdtraffic.abs;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.rock.gdtraffic.activity.business.NewEnadlePtzAndPlayDevice;
import com.zentalix.rock.gdtraffic.util.GlobalUtils;
import com.zentalix.zb.defaulted.constant.HttpStatus;
import com.zentalix.zb.defaulted.constant.XmlStatus;
import com.zentalix.zb.http.vo.GetversionReq;
import com.zentalix.zb.http.vo.ReportactiveuserReq;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhoneUtil;
import com.zentalix.zb.util.UUIDUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SuperActivity extends ActivityGroup {

	/**
	 * Null until initGestureListener runs, and the touch listener from setOnGestureListener
	 * dereferences it.
	 */
	protected GestureDetector detector;

	/**
	 * Opened in onCreate on the "SETTING_Infos" file, the same file submitPhoneInfo uses for its
	 * stored device id.
	 */
	public SharedPreferences settings;
	
	/**
	 * Holds the last dialog built by a showAlertDialog overload; each call replaces it.
	 */
	public AlertDialog dialog;
	
	/**
	 * Created in onCreate; the only message it handles is what 4386, which dismisses a showing
	 * progress dialog and shows a toast.
	 */
	public Handler myHandler;

	/**
	 * One builder shared by all showAlertDialog overloads, so the message and positive button set
	 * by one call stay on it until the next call overwrites them.
	 */
	public AlertDialog.Builder alertDialogBuilder;

	/**
	 * Spinner style and not cancelable, so the back key cannot close it and code must dismiss it.
	 */
	public ProgressDialog progressDialog;
	
	public final String tag = SuperActivity.class.getSimpleName();

	public RockApplication getApp() {
		return (RockApplication) this.getApplication();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and before any setContentView in a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// A GlobalUtils is constructed from the window manager only when getInstance() returns
		// null, so later activities reuse the existing instance.
		if (GlobalUtils.getInstance() == null) {
			new GlobalUtils(getWindowManager());
		}
		
		info("calling  onCreate........");
		settings = this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		alertDialogBuilder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setCancelable(false);
		
		myHandler  = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
			
				// 加载用户数据出错
				if(4386==msg.what){
					// The toast appears only if the progress dialog was still showing; if it was
					// already dismissed the message is ignored.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
						showToolTipText("\u52a0\u8f7d\u76f8\u5173\u6570\u636e\u6709\u8bef\uff01");
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	

	protected void onStart() {
		super.onStart();

		info("calling  onStart........");
	}

	/**
	 * 初始化手势动作
	 */
	public void initGestureListener() {
		// Must run before setOnGestureListener; the listener's fling callback routes swipes to
		// this activity's onTouch hooks.
		GestureListener gestureListener = new GestureListener();
		detector = new GestureDetector(gestureListener);
	}

	protected void onResume() {
		super.onResume();
		// 统计周期登录
		MobclickAgent.onResume(this);
		info("calling  onResume........");
	}

	protected void onPause() {
		super.onPause();
		// 统计周期离开登录所用的时间
		MobclickAgent.onPause(this);
		info("calling  onPause........");
	}

	public void showToolTipText(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void logByToolTipText(String message) {
		LogUtil.logByToolTipText(this, message);
	}

	public void showToolTipText(int resId) {
		Toast.makeText(this, this.getString(resId), Toast.LENGTH_SHORT).show();
	}

	public void showAlertDialog(int id) {
		// Reuses the shared builder; the button listener only cancels the dialog.
		alertDialogBuilder.setMessage(id);
		alertDialogBuilder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog = alertDialogBuilder.create();
		// Errors from show are caught and printed, so the caller carries on without a dialog.
		try{
			dialog.show();
			}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public void showAlertDialog(String msg) {
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				// Pressing OK also finishes this activity when AppStaticData.curClassName,
				// compared ignoring case, names WellcomePage or NewEnadlePtzAndPlayDevice; on any
				// other screen it only closes the dialog.
				if(AppStaticData.curClassName.equalsIgnoreCase(WellcomePage.class.getName())
						||AppStaticData.curClassName.equalsIgnoreCase(NewEnadlePtzAndPlayDevice.class.getName())){
					SuperActivity.this.finish();
				}
				
			}
		});
		dialog = alertDialogBuilder.create();
		try{
		dialog.show();
		}catch(Exception e){
		e.printStackTrace();
		}
	}

	/**
	 * The caller's listener becomes the positive button on the shared builder and stays there
	 * until the next showAlertDialog call replaces it.
	 */
	public void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton("\u786e\u5b9a", listener);
		dialog = alertDialogBuilder.create();
		try{
			dialog.show();
			}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses a fresh builder, not the shared one, so the dialog field is left untouched; the
	 * negative button has a null listener.
	 */
	public void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
		try{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg).setPositiveButton("\u786e\u5b9a", listener)
			.setNegativeButton("\u53d6\u6d88", null).show();	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the two-button confirm above, but the caller chooses both button labels and both
	 * listeners.
	 */
	public  void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener yeslistener,
			String yesMsg, DialogInterface.OnClickListener nolistener, String noMsg) {
		try{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title).setMessage(msg).setPositiveButton(yesMsg, yeslistener).setNegativeButton(noMsg, nolistener).show();
		}catch(Exception e){
			e.printStackTrace();
		}			
	}
	
	/**
	 * Buttons map in order positive, neutral, negative to listener1 with msg1, listener2 with msg2
	 * and listener3 with msg3.
	 */
	public  void show3ButtonDialog(String title, String msg, DialogInterface.OnClickListener listener1,
			String msg1, DialogInterface.OnClickListener listener2,String msg2,
			DialogInterface.OnClickListener listener3, String msg3) {
		try{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title).setMessage(msg).setPositiveButton(msg1, listener1).setNeutralButton(msg2, listener2)
			.setNegativeButton(msg3, listener3).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same as the string confirm dialog, but the message comes from a string resource id.
	 */
	public void showConfirmDialog(String title, int msgid, DialogInterface.OnClickListener listener) {
		try{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msgid).setPositiveButton("\u786e\u5b9a", listener).setNegativeButton("\u53d6\u6d88", null).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Logs under the runtime subclass, so each entry names the concrete screen rather than
	 * SuperActivity.
	 */
	public void info(Object message) {
		LogUtil.info(this.getClass(), message);
	}

	public void debug(Object message) {
		LogUtil.debug(this.getClass(), message);
	}

	public void sendSMS(String phoneNum, String message, PendingIntent pi) {
		SmsManager smsManager = SmsManager.getDefault();
		// A single SMS carries at most 70 UCS-2 characters, so longer text is split and sent as
		// one multipart message. The same PendingIntent is passed for every part. A null message
		// throws here.
		if (message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(message);
			ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
			// One copy of pi per part keeps both lists the same size; a text split into 3 parts
			// gives 3 entries of the same pi.
			for (String msg : msgs) {
				pis.add(pi);
			}
			smsManager.sendMultipartTextMessage(phoneNum, null, msgs, pis, null);
		} else {
			smsManager.sendTextMessage(phoneNum, null, message, pi, null);
		}
		// The log line and the success toast run as soon as SmsManager accepts the message, before
		// any delivery result arrives through pi.
		info("\u53d1\u9001\u4fe1\u606f:" + phoneNum + " " + message);
		showToolTipText("\u53d1\u9001\u4fe1\u606f\u6210\u529f!");
	}

	public void handleXmlNot200(int xmlStatus) {
		// Looks up the text for the status code and shows it with the shared-builder alert, so on
		// WellcomePage or NewEnadlePtzAndPlayDevice pressing OK also finishes the screen.
		String str = XmlStatus.map.getText(xmlStatus);
		showAlertDialog(str);
	}

	public void handleHttpNot200(int httpStatus) {
		// Same flow as handleXmlNot200, but the text comes from HttpStatus.map.
		String str = HttpStatus.map.getText(httpStatus);
		showAlertDialog(str);
	}

	/**
	 * Returns a raw map with the version code and name under both lower-case and upper-case keys,
	 * so "version_code" and "VERSION_CODE" hold the same value. If the package lookup fails, the
	 * map comes back empty.
	 */
	public Map getVersion() {
		PackageManager pm = this.getPackageManager();
		PackageInfo info = null;
		Map vInfo = new HashMap();
		try {
			info = pm.getPackageInfo(this.getPackageName(), 0);
			vInfo.put("version_code", info.versionCode);
			vInfo.put("version_name", info.versionName);
			vInfo.put("VERSION_CODE", info.versionCode);
			vInfo.put("VERSION_NAME", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vInfo;
	}

	/**
	 * Inner class so its callbacks can reach the enclosing activity's info method and onTouch
	 * hooks.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {

        	info("start.getX() "+start.getX()+" start.getY() "+start.getY());
        	info("end.getX() "+end.getX()+" end.getY() "+end.getY());
        	info("velocityX "+velocityX+" velocityY "+velocityY);
        	
        	// Horizontal checks run first. A fling with velocityX -300 and velocityY -500 counts
        	// as left; one with velocityX 100 and velocityY -500 counts as up. When both speeds
        	// are within 222 either way, no hook is called.
        	int limitValue = 222;
        	int _limitValue = 0 - limitValue;
            if (velocityX < _limitValue) {
                // 向左手势操作
            	SuperActivity.this.onTouchLeft();
            }
            // 右滑
            else if (velocityX > limitValue) {
                // 向右手势操作
            	SuperActivity.this.onTouchRight();
            }
            // 上滑
            else if (velocityY < _limitValue) { 
                // 向上手势操作
            	SuperActivity.this.onTouchTop();

            }
            //下滑
            else if (velocityY > limitValue) {
                // 向下手势操作
            	SuperActivity.this.onTouchBottom();
            }

            // Returns the superclass result rather than true, after any hook has run.
            return super.onFling(start, end, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector receiving the move and up events it needs
            // to report a fling.
            return true;
		}
	}

	/**
	 * 检查软件版本
	 */
	public void checkSoftVersion() {
		// Credentials come from the logged-in user and the URL from the app's base info, so
		// getLoginUser and getBaseinfo must be set before this runs.
		GetversionReq vo = new GetversionReq();
		vo.setUsername(getApp().getLoginUser().getUsername());
		vo.setPassword(getApp().getLoginUser().getPassword());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		vo.setClienttype("ANDROID");
		// 应用名称
		vo.setSoftname(this.getString(getApp().getApplicationInfo().labelRes) + "\u5b89\u5353\u5ba2\u6237\u7aef\u666e\u901a\u7248");
		Log.i("data", "\u8f6f\u4ef6\u540d\u79f0\uff1a" + this.getString(getApp().getApplicationInfo().labelRes) + "\u5b89\u5353\u5ba2\u6237\u7aef\u666e\u901a\u7248");
		LogUtil.info(getClass(), vo.getSoftname());
		PhoneUtil.checkSoftversion(this, vo);
	}

	/**
	 * 
	 * 功能介绍：向后台提交登陆者信息
	 * 
	 */
	public void submitPhoneInfo(String account) {
		ReportactiveuserReq vo = new ReportactiveuserReq();

		// The request carries fixed literal credentials. The account field is taken from the
		// logged-in user, while the account argument is passed separately to PhoneUtil.
		vo.setUsername("REPORT_USERNAME");
		vo.setPassword("REPORT_PASSWORD");
		vo.setAccount(getApp().getLoginUser().getUsername());
		vo.setApplication(getApp().getBaseinfo().getApplicationName());
		vo.setOs("ANDROID");
		String imsi = PhoneUtil.getPhoneImsiWillNull(this);
		// When no IMSI is available, a generated UUID is stored under IMSI_NUMBER and reused on
		// later calls, so the device keeps one id across reports.
		if (imsi == null || imsi.equals("")) {
			// This local variable hides the settings field but opens the same "SETTING_Infos"
			// file.
			SharedPreferences settings = this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
			String setuuid = settings.getString("IMSI_NUMBER", "");

			if (setuuid == null || setuuid.equals("")) {
				setuuid = UUIDUtil.uuid_Format();
				settings.edit().putString("IMSI_NUMBER", setuuid).commit();
			}
			imsi = setuuid;
		}
		vo.setImsi(imsi);
		vo.setUsernumber(PhoneUtil.getPhoneNumber(this));
		vo.setIpaddress("");
		vo.setAccessUrl(getApp().getBaseinfo().getSubmitUrl());
		// The settings field, not the local one, is passed on; both point to the same preferences
		// file.
		PhoneUtil.submitPhoneInfo(this, settings, account, vo);
	}

	/**
	 * 从将控件注册触摸监听
	 */
	public void setOnGestureListener(View view) {
		// Replaces any touch listener already on the view; the returned value tells the view
		// whether the detector consumed the event.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	/**
	 * 滑动时候的动作
	 */
	public void onTouchLeft() {
		// These default hooks only pass a message to LogUtil.logByToolTipText; subclasses override
		// them to act on swipes.
		LogUtil.logByToolTipText(this,"\u5411\u5de6\u6ed1\u52a8");
	}
	
	public void onTouchRight() {
		LogUtil.logByToolTipText(this,"\u5411\u53f3\u6ed1\u52a8");
	}
	
	public void onTouchTop() {
		LogUtil.logByToolTipText(this,"\u5411\u4e0a\u6ed1\u52a8");
	}
	
	public void onTouchBottom() {
		LogUtil.logByToolTipText(this,"\u5411\u4e0b\u6ed1\u52a8");
	}

}
