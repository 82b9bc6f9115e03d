/*
 * Lets the user rebind the account in the IMEI_LOGIN_USERNAME extra by changing its password.
 * Submit checks the fields on screen, then queues a login with the old password through
 * HttpServices. Only when that returns HTTP 200 and XML 200 does it compare the two new passwords
 * and call UserServices.bindImei. On success the in-memory login user and the local database are
 * updated, and the app jumps to a home page while clearing the activity stack. One progressDialog
 * is shown when the login is queued, and each response branch dismisses it.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomHomePage;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomLoginPage;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.services.UserServices;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.LoginReq;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.util.Vector;

public class BindUserImei extends SuperTopTitleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_edit_pwd_r);
		super.initConfig("更新密码绑定帐号", true, "", false, "");
		regLoginListener();
	}

	/**
	 * Bound in regLoginListener, so they exist only after setContentView in onCreate.
	 */
	Button login_submit;
	Button login_colse;
	EditText edtt_account;
	EditText edtt_old_pwd;
	EditText edtt_new_pwd;
	EditText edtt_new_pwd2;

	public void regLoginListener() {
		login_submit = (Button) findViewById(R.id.login_submit);
		edtt_account = (EditText) findViewById(R.id.edtt_account);
		edtt_old_pwd = (EditText) findViewById(R.id.edtt_old_pwd);
		edtt_new_pwd = (EditText) findViewById(R.id.edtt_new_pwd);
		edtt_new_pwd2 = (EditText) findViewById(R.id.edtt_new_pwd2);

		// 帐号输入框禁用掉
		edtt_account.setEnabled(false);
		String bindusername = this.getIntent().getExtras()
				.getString("IMEI_LOGIN_USERNAME");

		edtt_account.setText(bindusername);

		login_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = edtt_account.getText().toString();
				String password = edtt_old_pwd.getText().toString();
				String newpassword = edtt_new_pwd.getText().toString();
				String newpassword2 = edtt_new_pwd2.getText().toString();

				// Checks run in order and the first failure wins; each failure shows a toast,
				// vibrates, shakes the offending field and plays the error sound. The accounts
				// "test" and "10010" are refused regardless of case. Whether the two new passwords
				// match is checked only after the login succeeds.
				if (username == null || username.equals("")) {
					showToolTipText("用户帐号不能为空!");
					// 震动
					VibratorManeger.getInstance().vibratorExecute(
							BindUserImei.this);
					// 错误视图晃动
					ShowErrorViewManager.getInstance().showErrorView(
							edtt_account);
					// 音乐播放
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else if (username.equalsIgnoreCase("test")) {
					showToolTipText("不能更新TEST用户的密码!");
					// 震动
					VibratorManeger.getInstance().vibratorExecute(
							BindUserImei.this);
					// 错误视图晃动
					ShowErrorViewManager.getInstance().showErrorView(
							edtt_account);
					// 音乐播放
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else if (username.equalsIgnoreCase("10010")) {
					showToolTipText("不能更新10010用户的密码!");
					// 震动
					VibratorManeger.getInstance().vibratorExecute(
							BindUserImei.this);
					// 错误视图晃动
					ShowErrorViewManager.getInstance().showErrorView(
							edtt_account);
					// 音乐播放
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else if (password == null || password.equals("")) {
					showToolTipText("原密码不能为空!");
					// 震动
					VibratorManeger.getInstance().vibratorExecute(
							BindUserImei.this);
					// 错误视图晃动
					ShowErrorViewManager.getInstance().showErrorView(
							edtt_old_pwd);
					// 音乐播放
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else if (newpassword == null || newpassword.equals("")) {
					showToolTipText("新密码不能为空!");
					// 震动
					VibratorManeger.getInstance().vibratorExecute(
							BindUserImei.this);
					// 错误视图晃动
					ShowErrorViewManager.getInstance().showErrorView(
							edtt_new_pwd);
					// 音乐播放
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else if (newpassword2 == null || newpassword2.equals("")) {
					showToolTipText("重复新密码不能为空!");
					// 震动
					VibratorManeger.getInstance().vibratorExecute(
							BindUserImei.this);
					// 错误视图晃动
					ShowErrorViewManager.getInstance().showErrorView(
							edtt_new_pwd2);
					// 音乐播放
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else {
					// Verifies the account and old password through a login before anything is
					// bound.
					login(username, password);
				}
			}
		});

	}

	private void login(final String username, String password) {
		LogUtil.info(this.getClass(), "login username : " + username);
		progressDialog.setMessage("正在提交数据.请稍候...");
		// Runs when the queued task's response arrives, and branches first on the HTTP status and
		// then on the XML status.
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:

						progressDialog.dismiss();
						// The fields are read again at response time, so edits made while the
						// request was pending are the ones used.
						String username = edtt_account.getText().toString();
						String password = edtt_old_pwd.getText().toString();
						String newpassword2 = edtt_new_pwd2.getText()
								.toString();
						String newpassword = edtt_new_pwd.getText().toString();

						// A mismatch stops before any bind request, and both new-password fields
						// shake.
						if (!newpassword.equals(newpassword2)) {
							showToolTipText("两次新密码不相同!");
							// 错误视图晃动
							ShowErrorViewManager.getInstance()
									.showErrorView(edtt_new_pwd);
							ShowErrorViewManager.getInstance().showErrorView(
									edtt_new_pwd2);
							// 震动
							VibratorManeger.getInstance().vibratorExecute(
									BindUserImei.this);
							// 音乐播放
							MusicManeger.getInstance().play(R.raw.error, 0);
						} else {
							// 更改密码
							editPwd(username, password, newpassword2);
						}

						break;
					default:
						progressDialog.dismiss();
						handleXmlNot200(this.getXmlRespStatus());
						break;
					}
					break;
				default:
					progressDialog.dismiss();
					handleHttpNot200(this.getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.login.getValue());
		LoginReq vo = new LoginReq();
		vo.setUsername(username);
		vo.setPassword(password);

		LogUtil.info(this.getClass(), "login:"
				+ this.getApp().getBaseinfo().getMobileUrl());
		// The access URL comes from the application's baseinfo, so baseinfo must be set before
		// submit.
		vo.setAccessUrl(this.getApp().getBaseinfo().getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		// The dialog's message is set before the task is queued, and the dialog is shown
		// afterwards.
		progressDialog.show();

	}

	private void editPwd(final String username, String password,
			final String newpwd) {

		UserServices us = new UserServices();
		us.setContext(this);
		User user = new User();
		user.setUsername(username);
		user.setPassword(password);

		// Sends the old credentials, the repeated new password and the current baseinfo; the
		// callback handles the outcome.
		us.bindImei(user, newpwd, this.getApp().getBaseinfo(),
				new ServicesCallBack() {
					@Override
					public void successCallback(Vector datas) {

						progressDialog.dismiss();
						UserServices us = new UserServices();
						us.setContext(BindUserImei.this);
						// The username is set on the shared login user before the new password is
						// written to the local database with that user.
						BindUserImei.this.getApp().getLoginUser()
								.setUsername(username);

						us.loginUserUpdateLocalDatabase(username, newpwd,
								BindUserImei.this.getApp().getLoginUser());
						// 给予提示信息，再跳转到首页
						showToolTipText("重新绑定成功.");

						Bundle bundle = new Bundle();
						bundle.putString("from",
								BindUserImei.class.getName());

						try {

							// Returns to GdUnicomHomePage only when "from" names
							// GdUnicomLoginPage; any other value, or an exception while reading
							// the extras, goes to BottomMenuHomePage.
							if (GdUnicomLoginPage.class.getName().equals(
									BindUserImei.this.getIntent().getExtras()
											.get("from"))) {

								IntentUtil.switchIntentClearAllActivityCache(
										BindUserImei.this,
										GdUnicomHomePage.class, bundle);

							} else {

								IntentUtil.switchIntentClearAllActivityCache(
										BindUserImei.this,
										BottomMenuHomePage.class, bundle);

							}

						} catch (Exception e) {
							IntentUtil.switchIntentClearAllActivityCache(
									BindUserImei.this,
									BottomMenuHomePage.class, bundle);
						}
					}

					@Override
					public void shandleXmlNot200(int status) {
						// The XML and HTTP failure callbacks ignore the status and show the same
						// message.
						progressDialog.dismiss();
						showToolTipText("绑定失败.");
					}

					@Override
					public void shandleHttpNot200(int status) {
						progressDialog.dismiss();
						showToolTipText("绑定失败.");
					}
				});
	}


	@Override
	public void topTitleClickHandler() {
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {
	}
}
