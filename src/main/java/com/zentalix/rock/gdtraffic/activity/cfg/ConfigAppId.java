/*
 * Lets the user pick either the bundled default application id or a typed one, then resolves that
 * id against the base-info service before saving it. onCreate loads the saved id into two
 * checkboxes, and listeners keep those boxes mutually exclusive. The submit handler chooses the id
 * and calls getAppUrlByAppId, which queues a getbaseinfo task. When the reply holds exactly one
 * record, the task's MessageHandler stores the id and mobile URL in settings and in the app's base
 * info, then offers to restart at the home page with cached data cleared. A non-200 HTTP status
 * triggers one retry against a fixed IP endpoint, controlled by the shared COMMON_CONSTANT.USE_IP
 * flag.
 */
package com.zentalix.rock.gdtraffic.activity.cfg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.defaulted.constant.COMMON_CONSTANT;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.LogUtil;

public class ConfigAppId extends SuperTopTitleActivity {

	private CheckBox appid_radio_input;
	private CheckBox appid_radio_default;
	private TextView default_appid;
	private EditText config_appid;
	private Button submit;
	/**
	 * Last resolved base-info response; it is set only when the service returns exactly one
	 * record.
	 */
	private GetbaseinfoResp appUrl = null;
	InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_activity_config_app_id_r);
		super.initConfig("应用标识配置", true, "", false, "");
		this.inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		initFields4View();
		regButtonListener();
	}

	public void initFields4View() {
		this.submit = (Button) this.findViewById(R.id.submit);
		this.appid_radio_input = (CheckBox) this.findViewById(R.id.appid_radio_input);
		this.appid_radio_default = (CheckBox) this.findViewById(R.id.appid_radio_default);
		this.default_appid = (TextView) this.findViewById(R.id.default_appid);
		this.config_appid = (EditText) this.findViewById(R.id.config_appid);

		final String default_app_id = this.getString(R.string.default_app_id);
		this.default_appid.setText(default_app_id);
		this.default_appid.setBackgroundResource(android.R.drawable.editbox_background_normal);

		// The saved id, or the bundled default when none is stored, is also published in
		// AppStaticData.currentId. Because the comparison ignores case, a stored id that differs
		// from the default only in case still selects the default box.
		AppStaticData.currentId = this.settings.getString("K_APP_ID", default_app_id);
		if (AppStaticData.currentId.equalsIgnoreCase(default_app_id)) {
			this.appid_radio_default.setChecked(true);
			this.appid_radio_input.setChecked(false);
			this.config_appid.setText("");
		} else {
			this.appid_radio_default.setChecked(false);
			this.appid_radio_input.setChecked(true);
			this.config_appid.setText(AppStaticData.currentId);
		}
	}

	public void regButtonListener() {

		// The two checkboxes act as a radio pair: checking one unchecks the other. Unchecking does
		// not re-check the partner, so both can end up unchecked.
		this.appid_radio_input.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					ConfigAppId.this.appid_radio_default.setChecked(false);
				}
			}
		});

		this.appid_radio_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					ConfigAppId.this.appid_radio_input.setChecked(false);
				}
			}
		});

		this.submit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String appid = ConfigAppId.this.config_appid.getText().toString();
				// A typed id is required only in input mode. An empty field shows a tooltip,
				// vibrates, flags the field and plays the error sound, and no request is sent.
				if (ConfigAppId.this.appid_radio_input.isChecked()) {
					if ((appid == null) || appid.equals("")) {
						ConfigAppId.this.showToolTipText("必须输入应用程序的标识.否则无法获取数据.");
						VibratorManeger.getInstance().vibratorExecute(ConfigAppId.this);
						ShowErrorViewManager.getInstance().showErrorView(ConfigAppId.this.config_appid);
						MusicManeger.getInstance().play(R.raw.error, 0);
						return;
					}
				}
				// Default mode overrides whatever was typed. If neither box is checked, the typed
				// text is sent as is, even when empty.
				if (ConfigAppId.this.appid_radio_default.isChecked()) {
					appid = ConfigAppId.this.default_appid.getText().toString();
				}
				getAppUrlByAppId(appid);
			}

		});
	}

	private void getAppUrlByAppId(final String appid) {
		// Reset so that each submit starts with the host-name endpoint; the handler flips this
		// flag to allow exactly one fallback attempt.
		COMMON_CONSTANT.USE_IP = false;
		this.progressDialog.setMessage("正在应用标识的数据接口路径.请稍等....");
		final MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				ConfigAppId.this.progressDialog.dismiss();
				// Status is checked on two levels: the HTTP status first, then the status inside
				// the XML reply. Only 200 on both, with exactly one data item, counts as a match.
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						if (this.getDatas().size() == 1) {
							ConfigAppId.this.appUrl = (GetbaseinfoResp) this.getDatas().get(0);
							Log.i("getAppUrlByAppId", "appUrl:" + ConfigAppId.this.appUrl.getMobileUrl());
							if (ConfigAppId.this.appUrl != null) {
								// commit() writes synchronously, so the K_MOBILE_URL read back for
								// the log line below already holds the new value.
								ConfigAppId.this.settings.edit().putString("K_APP_ID", appid)
										.putString("K_MOBILE_URL", ConfigAppId.this.appUrl.getMobileUrl())
										.commit();
								ConfigAppId.this
										.info("K_APP_URL:"
												+ ConfigAppId.this.settings.getString(
														"K_MOBILE_URL", ""));
								// Records the queried id on the response before it becomes the
								// app-wide base info.
								ConfigAppId.this.appUrl.setAppid(appid);
								ConfigAppId.this.getApp().setBaseinfo(ConfigAppId.this.appUrl);
								try {
									ConfigAppId.this.getIntent().getExtras().getString("from");
								} catch (final Exception e) {
									e.printStackTrace();
								}
								ConfigAppId.this.showConfirmDialog("设置成功", "成功设置为["
										+ ConfigAppId.this.appUrl.getApplicationName() + "].是否重新加载新的数据?",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(final DialogInterface dialog, final int which) {
												// 跳转到首页
												final Intent intent = new Intent();
												intent.setClass(ConfigAppId.this, BottomMenuHomePage.class);
												final Bundle bundle = new Bundle();
												bundle.putString("from", ConfigAppId.class.getName());
												intent.putExtras(bundle);
												// FLAG_ACTIVITY_CLEAR_TOP drops any activities above
												// an existing home page instance, which then
												// receives the "from" extra naming this class.
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												LogUtil.info(getClass(),
														"getApp().getLoginUser().getUsername():"
																+ ConfigAppId.this.getApp()
																		.getLoginUser()
																		.getUsername());
												LogUtil.info(
														getClass(),
														""
																+ ConfigAppId.this.settings.getString(
																		"DEFULT_CIYT_"
																				+ ConfigAppId.this.getApp()
																						.getLoginUser().getUsername(),
																		""));
												// The per-user default city key is first blanked and
												// then removed, with a log line before and after.
												// Together with the cache reset and the empty city,
												// the home page reloads with no city preselected.
												ConfigAppId.this.settings
														.edit()
														.putString(
																"DEFULT_CIYT_"
																		+ ConfigAppId.this.getApp().getLoginUser()
																				.getUsername(), "").commit();
												ConfigAppId.this.settings.edit()
														.remove("DEFULT_CIYT_"
																+ ConfigAppId.this.getApp().getLoginUser().getUsername())
														.commit();
												LogUtil.info(
														getClass(),
														""
																+ ConfigAppId.this.settings.getString(
																		"DEFULT_CIYT_"
																				+ ConfigAppId.this.getApp()
																						.getLoginUser().getUsername(),
																		""));
												DataCache.getInstance().reset();
												ConfigAppId.this.getApp().getLoginUser().setCity("");
												ConfigAppId.this.startActivity(intent);
												ConfigAppId.this.finish();
											}

										});
							}
						} else {
							ConfigAppId.this.showAlertDialog("对不起,没有找到对应的应用标识");
						}
						break;
					default:
						ConfigAppId.this.showAlertDialog("对不起,没有找到对应的应用标识");
						break;
					}
					break;
				default:
					// On the first non-200 HTTP status, the same getbaseinfo request is resent to
					// the IP endpoint with this handler reused, so its reply comes back here. A
					// second failure, with USE_IP already true, goes to handleHttpNot200. The
					// progress dialog is not shown again for the retry.
					if (!COMMON_CONSTANT.USE_IP) {
						COMMON_CONSTANT.USE_IP = true;// 使用IP地址进行后续的访问
						Task task = new Task();
						task.setCmd(HttpCmd.getbaseinfo.getValue());
						GetbaseinfoReq vo = new GetbaseinfoReq();
						vo.setUsername(ConfigAppId.this.getApp().getLoginUser().getUsername());
						vo.setPassword(ConfigAppId.this.getApp().getLoginUser().getPassword());
						vo.setSystemid(appid);
						vo.setAccessUrl("http://203.0.113.10:8080/baseservice.do");
						task.setReqVo(vo);
						task.setHttpClient(HttpClient.getInstance());
						task.setHandler(this);
						// The retry runs through execTaskByOneThread, whereas the first request is
						// placed on tasksQueues.
						HttpServices.getInstance().execTaskByOneThread(task);
					} else {
						ConfigAppId.this.handleHttpNot200(this.getHttpRespStatus());
					}
					break;
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.getbaseinfo.getValue());
		GetbaseinfoReq vo = new GetbaseinfoReq();
		vo.setUsername(ConfigAppId.this.getApp().getLoginUser().getUsername());
		vo.setPassword(ConfigAppId.this.getApp().getLoginUser().getPassword());
		vo.setSystemid(appid);
		vo.setAccessUrl("http://service.example:8080/baseservice.do");
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// The task is queued before the progress dialog is shown; the handler dismisses the dialog
		// on every reply, success or failure.
		HttpServices.getInstance().tasksQueues.put(task);
		ConfigAppId.this.progressDialog.show();
	}

	/**
	 * XML返回结果非200状态的处理
	 */
	@Override
	public void handleXmlNot200(final int xmlStatus) {
		// Shows the not-found alert and logs the returned code for diagnosis.
		showAlertDialog("没有找到对应的程序ID");
		info("获取设置ID返回CODE:" + xmlStatus);

	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topLeftClickHandler() {
		// Closes the screen without saving anything.
		finish();
	}

	@Override
	public void topRightClickHandler() {

	}
}
