/*
 * Startup screen that decides how the program launches. A non-empty "from" extra makes it shut the
 * program down and close at once. Otherwise it shows the layout, sends the sum URL through the web
 * view and starts the application. In the common build it either pops a province picker on first
 * use or reuses the stored id, and both routes end in initsServerInfo(int). The standalone build
 * picks a background by app label and calls initsServerInfo(). Either route loads the base info
 * and moves to BottomMenuHomePage. The systemid field is shared between onCreate, the picker
 * callback and the status messages.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.services.UserServices;
import com.zentalix.rock.gdtraffic.subview.PopCallback;
import com.zentalix.rock.gdtraffic.subview.PopSystemids;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.SystemId;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.callback.GetAppIdCallBack;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.vo.AppIdDefaulValue;
import com.zentalix.zb.defaulted.vo.DefaultUser;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhoneUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WellcomePage extends SuperActivity {
	/**
	 * Province or system chosen for this run. It is built from the stored K_APP_ID and K_APP_NAME
	 * in onCreate, or set by the picker in fristUseShow. It is null until one of those runs, and
	 * initsServerInfo(int) reads its id, name and operators.
	 */
	SystemId systemid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// getExtras() returns null when the intent carries no extras, and the resulting exception
		// is swallowed so that normal startup continues.
		try {
			String from = intent.getExtras().getString("from");
			// A non-empty "from" extra means this launch tears the program down instead of
			// starting it.
			if (from != null && !from.equals("")) {
				this.getApp().destroyApplication();// 释放
				this.finish();
				return;
			}
		} catch (Exception e) {
		}

		setContentView(R.layout.activity_wellcome_page);
		HttpClient.getInstance().sendSumUrl(getResources().getString(R.string.sumUrl),
				(WebView) this.findViewById(R.id.webview_wellcome));
		this.getApp().startApplication();// 启动
		// Empty defaults mark a first run, which the common build detects below.
		String id = getApp().getSettings().getString("K_APP_ID", "");
		String name = getApp().getSettings().getString("K_APP_NAME", "");
		// The common build is selected when the COMMON_VERSION resource equals "YES", ignoring
		// case.
		if (this.getResources().getString(R.string.COMMON_VERSION).equalsIgnoreCase("YES")) {
			// 公共版本
			View wellcome_log = this.findViewById(R.id.wellcome_form);
			wellcome_log.setBackgroundResource(R.drawable.wellcome_hn);
			if (id == null || id.equals("")) {// 第一次使用，选择省份入口。
				selectedSf();
			} else {// 第2次使用
				systemid = new SystemId(id, name);
				// Operators are restored so that the 501 message in initsServerInfo(int) can name
				// them.
				systemid.setOpeartors(getApp().getSettings().getString("K_APP_OPERATORS", ""));
				// Passing 1, which is positive, makes initsServerInfo(int) use setApplicationId2
				// with the resource defaults.
				gono(1);// jumpto 1
			}
		} else {
			// 单机版本
			AppStaticData.isCommonVersion = false;
			View wellcome_log = this.findViewById(R.id.wellcome_form);
			// Each label test is independent; if no label matches, the layout's own background
			// stays.
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("掌上交通")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("交通在沃")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome_gz);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("G3看路况")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome_hn);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("移动大眼睛")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome_tj);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("龙江天翼看交通")) {
				wellcome_log.setBackgroundResource(R.drawable.ljtykjt);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("福建路况")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome_fj);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("江西路况")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome_jx);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("南昌路况")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome_jxnc);
			}
			if (this.getString(getApp().getApplicationInfo().labelRes).equals("掌沃交通")) {
				wellcome_log.setBackgroundResource(R.drawable.wellcome_zwjt);
			}
			// The standalone build resolves its id from the resource defaults alone and never
			// touches systemid.
			this.initsServerInfo();// 初始化服务信息
		}
	}

	public void selectedSf() {
		// Clears the first-run flag before the picker is shown.
		getApp().getSettings().edit().putBoolean("K_APP_FRIST_RUN", false).commit();
		// The handler belongs to the UI thread that runs onCreate. The Timer thread only posts
		// message 1 after 200 ms, so fristUseShow and its popup run on the UI thread.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					fristUseShow();
					break;
				}
			}
		};

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, 200);
	}

	/**
	 * The sign of from picks the lookup: positive uses setApplicationId2 with defaults, and zero
	 * or negative uses setApplicationId3.
	 */
	public void gono(int from) {
		initsServerInfo(from);
	}

	/**
	 * Status 0 shows the stopped-use alert, which exits the process. Any other status stores the
	 * base info, opens BottomMenuHomePage with "from" set to this class and finishes this screen.
	 */
	public void initsServerInfo() {
		AppIdDefaulValue defaulValue = new AppIdDefaulValue();
		defaulValue.setDefault_app_id(R.string.default_app_id);
		defaulValue.setDefault_app_name(this.getApplication().getApplicationInfo().labelRes);
		defaulValue.setDefault_app_url(R.string.default_app_url);
		defaulValue.setDefault_bop_ip(R.string.default_bop_ip);
		defaulValue.setDefault_bop_port(R.string.default_bop_port);
		defaulValue.setDefault_ice_url(R.string.default_ice_url);
		defaulValue.setDefault_submit_url(R.string.default_submit_url);
		defaulValue.setDefault_app_operators(R.string.default_app_operators);
		defaulValue.setDefault_app_province(R.string.default_app_province);
		// settings is inherited from SuperActivity and is passed so the id lookup can use the same
		// preferences.
		PhoneUtil.setApplicationId(this, this.settings, defaulValue, new GetAppIdCallBack() {
			@Override
			public void callback(GetbaseinfoResp baseinfo, int status) {
				if (status == 0) {
					showAlertDialog("此应用程序现已停止使用.", exitOnOk);
				} else {
					getApp().setBaseinfo(baseinfo);
					Bundle bundle = new Bundle();
					bundle.putString("from", WellcomePage.class.getName());
					Intent intent = new Intent();
					intent.setClass(WellcomePage.this, BottomMenuHomePage.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Shows a progress dialog and logs in through imeilogin. Each of the three callbacks dismisses
	 * the dialog before acting.
	 */
	private void loginWithSykjV1(final String username, final String password) {
		progressDialog.setMessage("正在自动登陆,请稍候...");
		progressDialog.show();
		UserServices us = new UserServices();
		us.setContext(this);
		User user = new User();
		user.setPassword(password);
		user.setUsername(username);
		us.imeilogin(user, this.getApp().getBaseinfo(), new ServicesCallBack() {
			@Override
			public void successCallback(Vector datas) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				loginSuccess(username, password);
			}

			@Override
			public void shandleXmlNot200(int status) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// 409 still counts as a successful login; handleXmlNot200 runs for every other
				// status.
				if (status == 409) {
					loginSuccess(username, password);
				} else {
					handleXmlNot200(status);
				}
			}

			@Override
			public void shandleHttpNot200(int status) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Records this class as the current one before the shared HTTP error handler runs.
				AppStaticData.curClassName = WellcomePage.class.getName();
				handleHttpNot200(status);
			}
		});
	}

	/**
	 * Steps run in order: clear the cache, submit phone info, update the local user record, then
	 * request user info. That request is asynchronous, and its result lands in DataCache only
	 * after the home screen may already be open. FLAG_ACTIVITY_CLEAR_TOP plus finish leaves no
	 * welcome screen behind.
	 */
	public void loginSuccess(String username, String password) {
		// 清理资源缓存
		DataCache.getInstance().reset();
		// 提交日志
		submitPhoneInfo(username);
		UserServices us = new UserServices();
		us.setContext(this);
		us.loginUserUpdateLocalDatabase(username, password, this.getApp().getLoginUser());
		initUserInfo(username, password);
		MusicManeger.getInstance().play(R.raw.login, 0);
		Bundle bundle = new Bundle();
		bundle.putString("from", WellcomePage.class.getName());
		Intent intent = new Intent(WellcomePage.this, BottomMenuHomePage.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void initUserInfo(String username, String password) {
		UserServices us = new UserServices();
		DefaultUser user = new DefaultUser();
		us.setContext(this);
		user.setPassword(password);
		user.setUsername(username);
		us.initsUserInfo(user, getApp().getBaseinfo(), new ServicesCallBack() {
			@Override
			public void successCallback(Vector datas) {
				// Success assumes at least one element, with a UserInfoResp first.
				UserInfoResp r = (UserInfoResp) datas.get(0);
				DataCache.getInstance().setCurrentUserInfoResp(r);
			}

			// XML status errors are ignored here, so a failed fetch just leaves DataCache without
			// current user info.
			@Override
			public void shandleXmlNot200(int status) {
			}

			@Override
			public void shandleHttpNot200(int status) {
				handleHttpNot200(status);
			}
		});
	}

	/** Closes the program once the user has pressed OK on the message saying why. */
	private final DialogInterface.OnClickListener exitOnOk = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			WellcomePage.this.finish();
			System.exit(0);
		}
	};

	/**
	 * Status 0 and 500 show alerts whose OK exits the process. 501 means the chosen province or
	 * operator is not offered, and its OK closes only this screen. Any other status saves the name
	 * and operators, stores the base info and switches to BottomMenuHomePage.
	 */
	private void initsServerInfo(final int from) {
		GetAppIdCallBack callback = new GetAppIdCallBack() {
			public void callback(GetbaseinfoResp baseinfo, int status) {
				if (status == 0) {
					showAlertDialog("此应用程序现已停止使用.", exitOnOk);
				} else if (status == 501) {
					// systemid is non-null here because both callers set it before calling gono.
					showAlertDialog("尊敬的用户,您好,您所在的省份'" + systemid.getName() + "',运营商'" + systemid.getOpeartors()
							+ "'还未开通此应用,请重启应用程序后重新选择.", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface paramDialogInterface, int paramInt) {
									WellcomePage.this.finish();
								}
							});
				} else if (status == 500) {
					showAlertDialog("获取接口数据失败.请稍候再试", exitOnOk);
				} else {
					// Only the name and operators are written here; K_APP_ID is read in onCreate
					// but not saved by this callback.
					WellcomePage.this.settings.edit().putString("K_APP_NAME", systemid.getName())
							.putString("K_APP_OPERATORS", systemid.getOpeartors()).commit();
					LogUtil.info(this.getClass(), baseinfo);
					getApp().setBaseinfo(baseinfo);
					Bundle bundle = new Bundle();
					bundle.putString("from", WellcomePage.class.getName());
					IntentUtil.switchIntent(WellcomePage.this, BottomMenuHomePage.class, bundle);
				}
			}
		};
		// For example, a second launch calls gono(1) and takes this branch with defaults, while
		// the picker calls gono(-1) and uses setApplicationId3 with just the id.
		if (from > 0) {
			AppIdDefaulValue defaulValue = new AppIdDefaulValue();
			defaulValue.setDefault_app_id(R.string.default_app_id);
			defaulValue.setDefault_app_name(this.getApplication().getApplicationInfo().labelRes);
			defaulValue.setDefault_app_url(R.string.default_app_url);
			defaulValue.setDefault_bop_ip(R.string.default_bop_ip);
			defaulValue.setDefault_bop_port(R.string.default_bop_port);
			defaulValue.setDefault_ice_url(R.string.default_ice_url);
			defaulValue.setDefault_submit_url(R.string.default_submit_url);
			defaulValue.setDefault_app_operators(R.string.default_app_operators);
			defaulValue.setDefault_app_province(R.string.default_app_province);
			PhoneUtil.setApplicationId2(this, this.settings, systemid.getId(), callback, defaulValue);
		} else {
			PhoneUtil.setApplicationId3(this, this.settings, systemid.getId(), callback);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and opens a confirm dialog. Its OK only finishes this
		// screen, unlike exitOnOk, which also ends the process.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WellcomePage.this.finish();
				}
			};
			showConfirmDialog("退出", "你确定要退出程序吗?", listener);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void fristUseShow() {
		// Lists the application's system ids in a popup anchored to wellcome_form. The chosen item
		// is stored in the field first, because initsServerInfo(int) reads it, and then gono(-1)
		// runs.
		PopSystemids pop = new PopSystemids(this, getApp().getSystemidList(), new PopCallback() {
			@Override
			public void callback(Object obj) {
				SystemId systemid = (SystemId) obj;
				WellcomePage.this.systemid = systemid;
				gono(-1);
			}
		}, R.id.wellcome_form);
		pop.showPopWindows();
	}
}
