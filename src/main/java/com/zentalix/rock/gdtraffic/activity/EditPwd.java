/*
 * Lets the user change their account password by checking the old credentials, sending the change,
 * and then logging in again with the new password. The submit button validates the four input
 * fields and calls login, which queues a login task. On success, its handler calls editPwd, which
 * queues the change request. That handler's confirm dialog leads to loginWithSykjV1, and then to
 * loginSuccess, which resets cached data, refreshes user info and opens the home page. The shared
 * progressDialog stays open across the login and edit round trips and is dismissed by whichever
 * handler ends the flow.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.services.UserServices;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.DefaultUser;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.EditPwdReq;
import com.zentalix.zb.http.vo.LoginReq;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.LogUtil;

import java.util.Vector;

/**
 * 修改密码
 * 
 */
public class EditPwd extends SuperTopTitleActivity {

	Button login_submit;
	EditText edtt_account ;
	EditText edtt_old_pwd ;
	EditText edtt_new_pwd ;
	EditText edtt_new_pwd2 ;
	/**
	 * Class name of the launching activity, read in onCreate; it only decides whether the account
	 * fields are prefilled from settings.
	 */
	String   from  ="";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_edit_pwd_r);
		super.initConfig("更新使用密码", true, "", false, "");
		
		// Requires the starting intent to carry an extras bundle, since getExtras() is
		// dereferenced directly.
		from   = this.getIntent().getExtras().getString("from");
	
		regLoginListener();

	}

	public void regLoginListener() {
		login_submit = (Button) findViewById(R.id.login_submit);
		edtt_account = (EditText) findViewById(R.id.edtt_account);
		edtt_old_pwd = (EditText) findViewById(R.id.edtt_old_pwd);
		edtt_new_pwd = (EditText) findViewById(R.id.edtt_new_pwd);
		edtt_new_pwd2 = (EditText) findViewById(R.id.edtt_new_pwd2);
		
		if(from!=null){
			// Prefill only happens when launched from FindPwd or ConfigPage; the stored USERNAME
			// and PASSWORD go into the account and old-password fields.
			if(FindPwd.class.getName().equals(from) || ConfigPage.class.getName().equals(from) ){
				String defName = settings.getString("USERNAME", "");
				String defPsw = settings.getString("PASSWORD", "");
				
				// This comparison is case-sensitive, unlike the case-insensitive checks on submit,
				// so a stored "test" would still be prefilled.
				if(!defName.equals("TEST") && !defName.equals("10010")){
					edtt_account.setText(defName);
					edtt_old_pwd.setText(defPsw);
				}
			}
		}

		login_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = edtt_account.getText().toString();
				String password = edtt_old_pwd.getText().toString();
				String newpassword = edtt_new_pwd.getText().toString();
				String newpassword2 = edtt_new_pwd2.getText().toString();
				
				
				// The first failing check wins, and each failure gives the same feedback set:
				// tooltip, vibration, error highlight on the offending field and the error sound.
				// Whether the two new passwords match is not checked here but after the server
				// confirms the old password.
				if (username == null || username.equals("")) {
					showToolTipText("用户帐号不能为空!");
					VibratorManeger.getInstance().vibratorExecute(EditPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else if(username.equalsIgnoreCase("test")){
					showToolTipText("不能更新TEST用户的密码!");
					VibratorManeger.getInstance().vibratorExecute(EditPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else if(username.equalsIgnoreCase("10010")){
					showToolTipText("不能更新10010用户的密码!");
					VibratorManeger.getInstance().vibratorExecute(EditPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else if(password == null || password.equals("")){
					showToolTipText("原密码不能为空!");
					VibratorManeger.getInstance().vibratorExecute(EditPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_old_pwd);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else if(newpassword == null || newpassword.equals("")){
					showToolTipText("新密码不能为空!");
					VibratorManeger.getInstance().vibratorExecute(EditPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_new_pwd);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else if(newpassword2 == null || newpassword2.equals("")){
					showToolTipText("重复新密码不能为空!");
					VibratorManeger.getInstance().vibratorExecute(EditPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_new_pwd2);
					MusicManeger.getInstance().play(R.raw.error, 0);
					
				}else {
					// Reached only when the account is not TEST or 10010 and all four fields are
					// non-empty.
					login(username,password);
				}
			}
		});

	}

	/**
	 * Sends the old credentials as a login command to confirm them before any change is attempted;
	 * the handler below runs when the queued task gets its response.
	 */
	private void login(final String username,final String password) {
		LogUtil.info(getClass(), "login username : " + username);
		progressDialog.setMessage("正在提交数据.请稍候...");

		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both the HTTP status and the XML status must be 200 to continue; any other value
				// dismisses the dialog and goes to the shared error handlers.
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						// The fields are read again here instead of using the method parameters,
						// so the values used are whatever the fields hold when the response
						// arrives.
						String username = edtt_account.getText().toString();
						String password = edtt_old_pwd.getText().toString();
						String newpassword2 = edtt_new_pwd2.getText().toString();
						String newpassword = edtt_new_pwd.getText().toString();
						
						// On a mismatch the flow stops after a successful login, for example
						// "abc1" against "abc2", with the dialog dismissed and both new-password
						// fields highlighted.
						if(!newpassword.equals(newpassword2)){
							EditPwd.this.progressDialog.dismiss();
							showToolTipText("两次新密码不相同!");		
							ShowErrorViewManager.getInstance().showErrorView(edtt_new_pwd);
							ShowErrorViewManager.getInstance().showErrorView(edtt_new_pwd2);
							VibratorManeger.getInstance().vibratorExecute(EditPwd.this);
							MusicManeger.getInstance().play(R.raw.error, 0);
							return;
						}
						// The progress dialog is deliberately left showing here; editPwd's handler
						// dismisses it when the change request completes.
						editPwd(username, password,newpassword2);
						break;
					default:
						EditPwd.this.progressDialog.dismiss();
						handleXmlNot200(getXmlRespStatus());
						break;
					}
					break;
				default:
					EditPwd.this.progressDialog.dismiss();
					handleHttpNot200(getHttpRespStatus());
					break;
				}

			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.login.getValue());
		LoginReq vo = new LoginReq();
		vo.setUsername(username);
		vo.setPassword(password);

		LogUtil.info(getClass(), "login:" + getApp().getBaseinfo().getMobileUrl());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());

		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		// Shown only after the task is queued; each handler path that ends the flow dismisses it.
		progressDialog.show();

	}
	
	
	/**
	 * 修改用户密码
	 * 
	 * @param username
	 * @param password
	 * @param newpwd
	 */
	private void editPwd(final String username,final String password,final String newpwd) {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed before checking any status, so every outcome of the change request
				// closes the dialog.
				EditPwd.this.progressDialog.dismiss();
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:

						// The listener passed to showConfirmDialog logs in again with the same
						// username and the new password.
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									loginWithSykjV1(username,newpwd);
							}
						};
						showConfirmDialog("设置成功", "更新用户密码成功.下次登陆请使用新密码"+newpwd+",是否使用此账号密码更新登录”!" , listener);
						
						break;
					default:
						handleXmlNot200(getXmlRespStatus());
						break;
					}
					break;
				default:
					handleHttpNot200(getHttpRespStatus());
					break;
				}

			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.editpwd.getValue());
		EditPwdReq vo = new EditPwdReq();
		vo.setUsername(username);
		vo.setPassword(password);
		LogUtil.info(getClass(), "editpwd:" + getApp().getBaseinfo().getMobileUrl());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		// The request carries the old password as password and the new one as newpassword, so the
		// server can check the old value again.
		vo.setNewpassword(newpwd);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);

	}
	
	/**
	 * Logs in through UserServices.imeilogin with the new password. Success, or an XML status of
	 * 409, both lead to loginSuccess, while other failures go to the shared handlers after the
	 * dialog is closed.
	 */
	private void loginWithSykjV1(final String username,final String password) {
		progressDialog.setMessage("正在登陆刷新数据中,请稍候...");
		progressDialog.show();

		UserServices us = new UserServices();
		us.setContext(this);

		User user = new User();
		user.setPassword(password);
		user.setUsername(username);

		us.imeilogin(user, getApp().getBaseinfo(), new ServicesCallBack() {

			@Override
			public void successCallback(Vector datas) {
				Log.i("login", "登陆成功");
				LogUtil.info(getClass(), datas.size() + "");
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				loginSuccess(username,password);		
			}

			@Override
			public void shandleXmlNot200(int xmlRespStatus) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A 409 XML status is handled exactly like a successful login.
				if(xmlRespStatus == 409){
					loginSuccess(username,password);
				}else{
					handleXmlNot200(xmlRespStatus);
				}
			}

			@Override
			public void shandleHttpNot200(int httpRespStatus) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				handleHttpNot200(httpRespStatus);
			}
		});
	}
	
	/**
	 * 登录成功
	 */
	public void loginSuccess(String username,String password){
		//清空对象资源
		DataCache.getInstance().reset();

		//提交手机信息
		submitPhoneInfo(username);
		
		//登录成功更新用户数据
		UserServices us = new UserServices();
		us.setContext(this);		
		// Stores the new username and password locally, together with the app's current login
		// user.
		us.loginUserUpdateLocalDatabase(username, password, getApp().getLoginUser());
		
		// DataCache was reset above, so the UserInfoResp stored by initUserInfo's callback is not
		// cleared by that reset; navigation below does not wait for the callback.
		initUserInfo(username,password);

		// 登录成功音效
		MusicManeger.getInstance().play(R.raw.login, 0);

		Bundle bundle = new Bundle();
		// Marks the home page start as coming from LoginPage, not from EditPwd.
		bundle.putString("from", LoginPage.class.getName());
		Intent intent = new Intent(EditPwd.this, BottomMenuHomePage.class);
		intent.putExtras(bundle);

		// CLEAR_TOP removes any activities above an existing BottomMenuHomePage in the task, and
		// finish() removes this page as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 加载用户信息
	 */
	private void initUserInfo(String username,String password) {
		UserServices us = new UserServices();
		DefaultUser user = new DefaultUser();

		us.setContext(this);

		user.setPassword(password);
		user.setUsername(username);

		// Errors are ignored by the empty callbacks. On success, the first element of datas is
		// cast to UserInfoResp, so the list must be non-empty with that type at index 0.
		us.initsUserInfo(user, getApp().getBaseinfo(), new ServicesCallBack() {

			@Override
			public void successCallback(Vector datas) {
				UserInfoResp r = (UserInfoResp) datas.get(0);
				LogUtil.info(getClass(), " r.getIsptz()" + r.getIsptz());

				DataCache.getInstance().setCurrentUserInfoResp(r);
			}

			@Override
			public void shandleXmlNot200(int xmlRespStatus) {

			}

			@Override
			public void shandleHttpNot200(int httpRespStatus) {

			}
		});
	}

	public void topTitleClickHandler() {

	}

	public void topLeftClickHandler() {
		finish();
	}

	public void topRightClickHandler() {

	}

	/**
	 * Back is consumed and routed to topLeftClickHandler, so it behaves exactly like the title
	 * bar's left button and simply finishes this page.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			topLeftClickHandler();
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

}
