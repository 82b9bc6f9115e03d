/*
 * Abstract base for map screens built on the Baidu MapActivity. It gives them the helpers
 * SuperActivity has: preferences, a shared alert builder, a non-cancelable spinner progress
 * dialog, toasts, confirm dialogs, SMS sending, status-to-text alerts, version lookup and swipe
 * hooks. Unlike SuperActivity it creates no Handler, its one-argument string alert only closes on
 * OK, and it has no version-check or phone-report methods. Swipe hooks need initGestureListener
 * before setOnGestureListener.
 */
package com.zentalix.rock.gdtraffic.abs;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.mapapi.MapActivity;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.util.GlobalUtils;
import com.zentalix.zb.defaulted.constant.HttpStatus;
import com.zentalix.zb.defaulted.constant.XmlStatus;
import com.zentalix.zb.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class SuperBMapActivity extends MapActivity {
	/**
	 * Null until initGestureListener runs, and the touch listener from setOnGestureListener
	 * dereferences it.
	 */
	protected GestureDetector detector;

	/**
	 * Opened in onCreate on the "SETTING_Infos" preferences file.
	 */
	public SharedPreferences settings;
	
	/**
	 * Holds the last dialog built by a showAlertDialog overload; each call replaces it.
	 */
	public AlertDialog dialog;

	/**
	 * Shared by every showAlertDialog overload, so the positive button from one call stays until
	 * the next call sets its own.
	 */
	public AlertDialog.Builder alertDialogBuilder;

	/**
	 * Spinner style and not cancelable, so only code can dismiss it.
	 */
	public ProgressDialog progressDialog;
	
	public final String tag = SuperBMapActivity.class.getSimpleName();

	public RockApplication getApp() {
		return (RockApplication) this.getApplication();
	}

	/**
	 * Reports to MapActivity that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before content is set, so it comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// A GlobalUtils is constructed only when getInstance() returns null, so an instance made
		// by another activity is reused.
		if (GlobalUtils.getInstance() == null) {
			new GlobalUtils(getWindowManager());
		}
		
		info("calling  onCreate........");
		settings = this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		alertDialogBuilder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setCancelable(false);

	}

	

	protected void onStart() {
		super.onStart();

		info("calling  onStart........");
	}

	/**
	 * 初始化手势动作
	 */
	public void initGestureListener() {
		// Must run before setOnGestureListener, or the touch listener meets a null detector.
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
		// Reuses the shared builder; the button only cancels the dialog.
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
		// Here pressing OK only cancels the dialog; it does not finish the activity.
		alertDialogBuilder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog = alertDialogBuilder.create();
		try{
		dialog.show();
		}catch(Exception e){
		e.printStackTrace();
		}
	}

	public void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
		alertDialogBuilder.setMessage(msg);
		// The caller's listener stays on the shared builder until the next showAlertDialog call
		// replaces it.
		alertDialogBuilder.setPositiveButton("\u786e\u5b9a", listener);
		dialog = alertDialogBuilder.create();
		try{
			dialog.show();
			}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses a fresh builder, so the shared builder and the dialog field are untouched; the negative
	 * button has a null listener.
	 */
	public void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
		try{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg).setPositiveButton("\u786e\u5b9a", listener)
			.setNegativeButton("\u53d6\u6d88", null).show();	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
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

	public void showConfirmDialog(String title, int msgid, DialogInterface.OnClickListener listener) {
		try{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msgid).setPositiveButton("\u786e\u5b9a", listener).setNegativeButton("\u53d6\u6d88", null).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Logs under the runtime subclass, so each entry names the concrete map screen.
	 */
	public void info(Object message) {
		LogUtil.info(this.getClass(), message);
	}

	public void debug(Object message) {
		LogUtil.debug(this.getClass(), message);
	}

	public void sendSMS(String phoneNum, String message, PendingIntent pi) {
		SmsManager smsManager = SmsManager.getDefault();
		// Text over 70 characters, the UCS-2 limit of one SMS, is split into parts, sent as one
		// multipart message. Each part is sent with the same PendingIntent. A null message throws.
		if (message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(message);
			ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
			for (String msg : msgs) {
				// Adds one pi per part, so a text split into 2 parts gives a list holding pi
				// twice.
				pis.add(pi);
			}
			smsManager.sendMultipartTextMessage(phoneNum, null, msgs, pis, null);
		} else {
			smsManager.sendTextMessage(phoneNum, null, message, pi, null);
		}
		// The log line and the toast follow right after the send call, before any result arrives
		// through pi.
		info("\u53d1\u9001\u4fe1\u606f:" + phoneNum + " " + message);
		showToolTipText("\u53d1\u9001\u4fe1\u606f\u6210\u529f!");
	}

	public void handleXmlNot200(int xmlStatus) {
		// Shows the text mapped from the status code through the shared-builder alert.
		String str = XmlStatus.map.getText(xmlStatus);
		showAlertDialog(str);
	}

	public void handleHttpNot200(int httpStatus) {
		String str = HttpStatus.map.getText(httpStatus);
		showAlertDialog(str);
	}

	/**
	 * Both key spellings hold the same values; a failed package lookup leaves the map empty.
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

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {

        	info("start.getX() "+start.getX()+" start.getY() "+start.getY());
        	info("end.getX() "+end.getX()+" end.getY() "+end.getY());
        	info("velocityX "+velocityX+" velocityY "+velocityY);
        	
        	// Horizontal checks come first, so velocityX -300 with velocityY 400 calls
        	// onTouchLeft. Speeds within 222 either way on both axes call no hook.
        	int limitValue = 222;
        	int _limitValue = 0 - limitValue;
            if (velocityX < _limitValue) {
                // 向左手势操作
            	SuperBMapActivity.this.onTouchLeft();
            }
            // 右滑
            else if (velocityX > limitValue) {
                // 向右手势操作
            	SuperBMapActivity.this.onTouchRight();
            }
            // 上滑
            else if (velocityY < _limitValue) { 
                // 向上手势操作
            	SuperBMapActivity.this.onTouchTop();

            }
            //下滑
            else if (velocityY > limitValue) {
                // 向下手势操作
            	SuperBMapActivity.this.onTouchBottom();
            }

            // Returns the superclass result after any hook has run.
            return super.onFling(start, end, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector see the rest of the gesture, which it
            // needs to report a fling.
            return true;
		}
	}

	

	/**
	 * 从将控件注册触摸监听
	 */
	public void setOnGestureListener(View view) {
		// Replaces any touch listener the view already had.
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
		// These default hooks only pass a message to LogUtil.logByToolTipText; map screens
		// override them to act on swipes.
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
