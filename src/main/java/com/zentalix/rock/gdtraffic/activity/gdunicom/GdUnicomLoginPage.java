/*
 * Runs the sign-in screen. onCreate loads saved accounts from the USERLOGIN table, newest first,
 * fills in the newest one and wires up the buttons and checkboxes. A login click checks both
 * fields, picks either the typed credentials or a fixed guest pair, stores them in the username
 * and password fields and calls the remote login service. On success, loginSuccess resets the data
 * cache, then either saves the account locally or deletes its row. It then starts a background
 * user-info fetch and opens the home page with the activity stack cleared. The vibrator and music
 * checkboxes save their choice in settings and switch the shared managers at once.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.services.UserServices;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.vo.DefaultUser;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MapUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GdUnicomLoginPage extends SuperTopTitleActivity {
	private Button	         login_btn_login;
	private Button	         login_btn_reg;
	private CheckBox	         saveme_btn_check;
	private EditText	         password_edit;
	private EditText	         username_edit;
	/**
	 * USERLOGIN表
	 */
	List<Map<String, Object>>	dbLoginedUserList;
	private String	         from;
	/**
	 * Holds the credentials of the current login attempt. login() sets them, and the service
	 * callbacks, loginSuccess and initUserInfo read them after the call returns, so they must be
	 * assigned before the service is called.
	 */
	private String	         password;
	private String	         username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.a_activity_gdunicom_login_page_r);
		//设置初始最上面按钮.
		super.initConfig("登陆/切换用户", true, getApp().getHomePageText(), false, "");
		login_btn_login = (Button) this.findViewById(R.id.login_btn_login);
		login_btn_reg = (Button) this.findViewById(R.id.login_btn_reg);
		saveme_btn_check = (CheckBox) this.findViewById(R.id.saveme_btn_check);
		password_edit = (EditText) this.findViewById(R.id.login_edit_pwd);
		username_edit = (EditText) this.findViewById(R.id.login_edit_account);
		// Rows are sorted by lastTime descending, so index 0 is the account used most recently;
		// both initsLastLogined and the guest checkbox rely on this order.
		dbLoginedUserList = DBUtil.bopDB(this).query("SELECT * FROM USERLOGIN ORDER BY lastTime DESC ", null);

		this.regListener();
		this.initsLastLogined();
	}

	public void initsLastLogined() {
		// An empty table leaves both fields blank.
		if (dbLoginedUserList.size() >= 1) {
			Map<String, Object> map = dbLoginedUserList.get(0);
			String account = MapUtil.getString(map, "ACCOUNT");
			String password = MapUtil.getString(map, "PASSWORD");
			username_edit.setText(account);
			password_edit.setText(password);
		}
	}

	public void regListener() {
		//绑定adsl帐号.
		Button adsl_btn_login_press = (Button) this.findViewById(R.id.adsl_btn_login_press);
		TextView adsl_btn_login = (TextView) this.findViewById(R.id.adsl_btn_login);

		// An empty stored value means no broadband account is bound; in that case the button keeps
		// its layout text and only the hint line changes.
		String adslAccount = this.getApp().getSettings().getString("ADSL_ACCOUNT", "");
		if (adslAccount.equals(""))
			adsl_btn_login.setText("暂未绑定宽带帐号.");
		else {
			adsl_btn_login_press.setText(adsl_btn_login_press.getText() + "(已绑定)");
			adsl_btn_login.setText("已绑定宽带帐号(" + adslAccount + "),多次登陆可累计积分.");
		}

		adsl_btn_login_press.setClickable(true);
		adsl_btn_login_press.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentUtil.switchIntent(GdUnicomLoginPage.this, GdUnicomSubmitAdsl.class);
			}
		});
		//震动.
		CheckBox vibrator_btn_check = (CheckBox) this.findViewById(R.id.vibrator_btn_check);
		// Both toggles default to off when the key is missing. Each change is committed at once
		// and passed to the singleton manager, so it takes effect immediately.
		vibrator_btn_check.setChecked(settings.getBoolean("ABLE_VIBRATOR", false));
		vibrator_btn_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.edit().putBoolean("ABLE_VIBRATOR", isChecked).commit();
				VibratorManeger.getInstance().setVibratorAble(isChecked);
			}
		});
		//音乐.
		CheckBox music_btn_check = (CheckBox) this.findViewById(R.id.music_btn_check);
		music_btn_check.setChecked(settings.getBoolean("ABLE_MUSIC", false));
		music_btn_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.edit().putBoolean("ABLE_MUSIC", isChecked).commit();
				MusicManeger.getInstance().setMusicAble(isChecked);
			}
		});

		//0登陆应用.
		final CheckBox login_youke_login = (CheckBox) this.findViewById(R.id.login_youke_login);
		login_btn_login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				password = password_edit.getText().toString();
				username = username_edit.getText().toString();

				// Editable.toString() gives a string, so the empty-string test is what rejects
				// input. The username is checked before the password, so a click shows at most one
				// error.
				if (username == null || username.equals("")) {
					showToolTipText("用户帐号不能为空!");
					//震动
					VibratorManeger.getInstance().vibratorExecute(GdUnicomLoginPage.this);
					//显示错误信息.
					ShowErrorViewManager.getInstance().showErrorView(username_edit);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}
				else if (password == null || password.equals("")) {
					showToolTipText("密码不能为空!");
					//震动
					VibratorManeger.getInstance().vibratorExecute(GdUnicomLoginPage.this);
					//显示错误信息.
					ShowErrorViewManager.getInstance().showErrorView(password_edit);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}
				else {
					// Guest mode applies only when the checkbox is visible and checked. The fields
					// are still validated first, which passes because checking the box filled
					// them. Which guest pair is used depends on the COMMON_VERSION resource being
					// NO and on the application label matching a fixed title.
					if ((login_youke_login.getVisibility() != View.GONE) && (login_youke_login.isChecked())) {
						//游客帐号登陆.
						String common = GdUnicomLoginPage.this.getResources().getString(R.string.COMMON_VERSION);
						if (common.equalsIgnoreCase("NO") && GdUnicomLoginPage.this.getString(GdUnicomLoginPage.this.getApp().getApplicationInfo().labelRes).equals("掌上交通")) {
							login("10010", "10010");
						}
						else {
							login("TEST", "TEST");
						}
					}
					else {
						login(username, password);
					}
				}
			}
		});
		
		// Checking fills the fields with the same guest pair that the login click would choose.
		// Unchecking restores the newest saved account from dbLoginedUserList, or blanks both
		// fields when there is no row.
		login_youke_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		    if (isChecked){
		      String common = GdUnicomLoginPage.this.getResources().getString(R.string.COMMON_VERSION);
          if(common.equalsIgnoreCase("NO")&&GdUnicomLoginPage.this.getString(GdUnicomLoginPage.this.getApp().getApplicationInfo().labelRes).equals("掌上交通")){
            username_edit.setText("10010");
            password_edit.setText("10010");
          }else{
            username_edit.setText("TEST");
            password_edit.setText("TEST");
          }
		    }else{
		      if(dbLoginedUserList!=null&&dbLoginedUserList.size()>0){
		        Map<String, Object> map = dbLoginedUserList.get(0);
            String password=MapUtil.getString(map, "PASSWORD");
            String username=MapUtil.getString(map, "ACCOUNT");
		        password_edit.setText(password);
		        username_edit.setText(username);
		      }else{
		        password_edit.setText("");
            username_edit.setText("");
		      }
		    }
		  }
		});
		//监听.
		username_edit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Runs for every key event on the username field, both press and release. Delete
				// clears the password field, and any key turns guest mode off. If the box was
				// checked, this reloads the saved account through the listener above; an already
				// unchecked box fires no change. Returning false lets the field still handle the
				// key.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					password_edit.setText("");
				}
				login_youke_login.setChecked(false);
				return false;
			}
		});

		//1注册应用.
		login_btn_reg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				IntentUtil.switchIntent(GdUnicomLoginPage.this, GdUnicomReguser.class);

			}
		});

		//下拉按钮.
		ImageButton showuserloginButton = (ImageButton) this.findViewById(R.id.showuserloginButton);
		showuserloginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 登陆.
	 */
	public void login(String username, String password) {
		// The values are stored in fields because the asynchronous callbacks and loginSuccess read
		// them after this method returns.
		this.username = username;
		this.password = password;
		loginWithSykjV1();
	}

	/**
	 * 通过服务登陆.
	 *
	 */
	private void loginWithSykjV1() {
		//登陆.
		progressDialog.setMessage("正在登陆,请稍候...");
		// The dialog is dismissed in every callback path, whether success or either error status.
		progressDialog.show();

		UserServices us = new UserServices();
		us.setContext(this);

		//登陆.
		User user = new User();
		user.setPassword(password);
		user.setUsername(username);
		// The app's base info goes along with the user. On success loginSuccess runs; on a non-200
		// XML or HTTP status the activity's own handlers get the code.
		us.imeilogin(user, getApp().getBaseinfo(), new ServicesCallBack() {
			@SuppressWarnings("unchecked")
			public void successCallback(Vector datas) {
				progressDialog.dismiss();
				Log.i("login", "登陆成功");
				LogUtil.info(this.getClass(), datas.size() + "");
				loginSuccess();
			}

			public void shandleXmlNot200(int status) {
				progressDialog.dismiss();
				GdUnicomLoginPage.this.handleXmlNot200(status);
			}

			public void shandleHttpNot200(int status) {
				progressDialog.dismiss();
				GdUnicomLoginPage.this.handleHttpNot200(status);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back opens the welcome page with cached activities cleared and returns false without
		// calling the superclass; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//在登陆页允许返回退出键.
			IntentUtil.switchIntentClearAllActivityCache(this, WellcomePage.class);
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 登陆成功后初始化数据.
	 */
	public void loginSuccess() {
		// The reset happens before initUserInfo, so the user-info response stored by its callback
		// is not wiped.
		DataCache.getInstance().reset();
		
		//提交手机信息.
		submitPhoneInfo(username);

		// Looks up the row by the app's current login user name rather than by the field, and the
		// result only decides whether a delete is needed.
		Map<String, Object> map = DBUtil.bopDB(this).queryOne("SELECT * FROM USERLOGIN WHERE ACCOUNT = ? ", new String[] { getApp().getLoginUser().getUsername() });
		// When remembering is on, the service updates the local table. Otherwise the row is
		// removed, and the credentials are written to the SETTING_Infos preferences and onto the
		// app's login user instead.
		if (saveme_btn_check.isChecked()) {
			//记住帐号.
			//更新内部数据表
			UserServices us = new UserServices();
			us.setContext(this);
			us.loginUserUpdateLocalDatabase(username, password, getApp().getLoginUser());
		}
		else {
			if (map != null && !map.isEmpty()) {
				//不记住帐号则删除纪录.
				DBUtil.bopDB(this).execSql("DELETE FROM USERLOGIN where ACCOUNT = ? ", new String[] { getApp().getLoginUser().getUsername() });
			}
			//最后的登录用户.
			SharedPreferences settings = this.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
			settings.edit().putString("USERNAME", username).putString("PASSWORD", password).commit();
			getApp().getLoginUser().setPassword(password);
			getApp().getLoginUser().setUsername(username);
		}
		// initUserInfo does not wait for its result. Its callback may fill DataCache after the
		// home page is already shown, and its error callbacks do nothing.
		initUserInfo();

		MusicManeger.getInstance().play(R.raw.login, 0);
		//关闭所有的tab窗口.包括登陆.
		Bundle bundle = new Bundle();
		bundle.putString("from", GdUnicomLoginPage.class.getName());
		// The bundle names this page as the origin, and the current intent is also passed to the
		// switch call, which clears the activity stack.
		IntentUtil.switchIntentClearAllActivityCache(this, GdUnicomHomePage.class, bundle, this.getIntent());
	}

	/**
	 * 初始化用户数据.
	 */
	private void initUserInfo() {
		UserServices us = new UserServices();
		DefaultUser user = new DefaultUser();
		us.setContext(this);

		user.setPassword(password);
		user.setUsername(username);
		us.initsUserInfo(user, getApp().getBaseinfo(), new ServicesCallBack() {
			public void successCallback(Vector datas) {
				// Only the first element of the result vector is used, cast to UserInfoResp.
				UserInfoResp r = (UserInfoResp) datas.get(0);
				LogUtil.info(this.getClass()," r.getIsptz()"+r.getIsptz());
				DataCache.getInstance().setCurrentUserInfoResp(r);
			}

			public void shandleXmlNot200(int status) {
			}

			public void shandleHttpNot200(int status) {
			}
		});

	}

	public EditText getPassword_edit() {
		return password_edit;
	}

	public void setPassword_edit(EditText password_edit) {
		this.password_edit = password_edit;
	}

	public EditText getUsername_edit() {
		return username_edit;
	}

	public void setUsername_edit(EditText username_edit) {
		this.username_edit = username_edit;
	}

	public List getDbLoginedUserList() {
		return dbLoginedUserList;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 覆盖父类的方法.
	 */
	public void topLeftClickHandler() {
		// The top-left button acts like Back: it clears cached activities and opens the welcome
		// page.
		IntentUtil.switchIntentClearAllActivityCache(this, WellcomePage.class);
	}

	public void topRightClickHandler() {

	}

	public void topTitleClickHandler() {
	}
}
