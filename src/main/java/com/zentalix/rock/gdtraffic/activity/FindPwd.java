/*
 * Lets a user reset a forgotten password in two steps: ask for an SMS validation code for an
 * account, then submit the account with that code. Both button listeners run the same account
 * checks and report a failure with a tooltip, a vibration, an error highlight on the field and a
 * sound. Each request is a Task that carries a request object and a MessageHandler. The handler
 * branches first on the HTTP status and then on the status in the response body, and passes codes
 * it does not handle to the base class handlers. A successful reset shows the new password and
 * offers to open EditPwd.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.FindPwdReq;
import com.zentalix.zb.http.vo.FindPwdResp;
import com.zentalix.zb.http.vo.ValidcodeReq;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

public class FindPwd extends SuperTopTitleActivity{

	Button btn_vadiecode;
	Button login_submit;
	Button login_close1;
	Button login_close;
	EditText edtt_account;
	EditText edtt_validcode;
	/**
	 * Holds the class name of the calling screen, read from the "from" extra in onCreate;
	 * regLoginListener uses it to decide whether to prefill the account field.
	 */
	String from = "" ;// 从何而来
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		this.setContentView(R.layout.a_activity_find_pwd_r);
		super.initConfig("重置使用密码", true, "", false, "");

		// Must run before regLoginListener, which reads from, and it assumes the intent carries
		// extras.
		from = this.getIntent().getExtras().getString("from");

		this.showToolTipText("请确认网络的畅通性，再进行此操作！");
		regLoginListener();
	}

	public void regLoginListener() {

		this.btn_vadiecode = (Button) this.findViewById(R.id.btn_vadiecode);
		login_submit = (Button) this.findViewById(R.id.login_submit);
		edtt_account = (EditText) this.findViewById(R.id.edtt_account);
		edtt_validcode = (EditText) this.findViewById(R.id.edtt_validcode);

		// Only when the screen is opened from ConfigPage is the stored USERNAME copied into the
		// account field; TEST and 10010 are left out because both listeners reject those accounts
		// anyway.
		if (from != null && ConfigPage.class.getName().equals(from)) {
			String defName = this.settings.getString("USERNAME", "");

			if (!defName.equals("TEST") && !defName.equals("10010")) {
				edtt_account.setText(defName);
			}
		}

		// ===================提交找回密码=========================
		login_submit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(android.view.View v) {
				String username = edtt_account.getText().toString();
				String validcode = edtt_validcode.getText().toString();

				// The checks run in order and stop at the first failure, so an empty account is
				// reported before the reserved-account checks and before the code is looked at;
				// equalsIgnoreCase means "Test" is rejected as well.
				if (username == null || username.equals("")) {

					showToolTipText("帐号不能为空!");
					VibratorManeger.getInstance().vibratorExecute(FindPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else if (username.equalsIgnoreCase("test")){
					showToolTipText("TEST用户不能使用找密码功能!");
					VibratorManeger.getInstance().vibratorExecute(FindPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else if (username.equalsIgnoreCase("10010")){
					showToolTipText("10010用户不能使用找密码功能!");
					VibratorManeger.getInstance().vibratorExecute(FindPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else if (validcode == null || validcode.equals("")) {
					showToolTipText("验证码不能为空!");
					VibratorManeger.getInstance().vibratorExecute(FindPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_validcode);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else{
					// Both values are passed exactly as typed, with no trimming, so surrounding
					// spaces reach the server.
					findpwd(username,validcode);
				}
			}
			
		});

		// Applies the same account checks as the submit button but skips the code check, because
		// this button only asks the server to send a code.
		btn_vadiecode.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				String account = edtt_account.getText().toString();
				
				if (account == null || account.equals("")) {

					showToolTipText("帐号不能为空!");
					VibratorManeger.getInstance().vibratorExecute(FindPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else if (account.equalsIgnoreCase("test")){
					showToolTipText("TEST用户不能使用找密码功能!");
					VibratorManeger.getInstance().vibratorExecute(FindPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else if (account.equalsIgnoreCase("10010")){
					showToolTipText("10010用户不能使用找密码功能!");
					VibratorManeger.getInstance().vibratorExecute(FindPwd.this);
					ShowErrorViewManager.getInstance().showErrorView(edtt_account);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else{
					getvalidcode(account);
				}
			
			}
			
		});
	}
	
	
	/**
	 * Runs the code request on its own thread and shows no progress dialog; on success the only
	 * feedback is a tooltip telling the user to expect an SMS.
	 */
	private void getvalidcode(String account){
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// An HTTP 200 counts as success only if the response body also reports 200; other
				// body codes go to handleXmlNot200, and other HTTP codes go to handleHttpNot200.
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						showToolTipText("验证码将通过短信的形式发送您的手机.请注意查收.");
						break;
					default:
						handleXmlNot200(this.getXmlRespStatus());
					}
					break;
				default:handleHttpNot200(this.getHttpRespStatus());
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.validcode.getValue());

		ValidcodeReq vo = new ValidcodeReq();
		vo.setUsername(account);
		// The password is sent empty, and the account value fills both the username and the
		// account fields.
		vo.setPassword("");
		vo.setAccount(account);
		LogUtil.info(getClass(), "validcode:"
				+ this.getApp().getBaseinfo().getMobileUrl());
		vo.setAccessUrl(this.getApp().getBaseinfo().getMobileUrl());

		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().execTaskByOneThread(task);
	}

	/**
	 * Unlike getvalidcode, puts the task on HttpServices.tasksQueues and shows the progress dialog
	 * right after queuing it; the handler dismisses the dialog before branching on any reply, so
	 * the dialog also closes on failures.
	 */
	private void findpwd(String username,String validcode){
		this.progressDialog.setMessage("正在提交信息,请稍候....");
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
					{
						LogUtil.info(getClass(),
								getDatas().size() + "");
						// The reply is expected to hold a FindPwdResp at index 0, whose password
						// is shown in the dialog.
						final FindPwdResp resp = (FindPwdResp) getDatas().get(
								0);
						
						DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Bundle b = new Bundle();
								// EditPwd receives this class name as its "from" extra, the same
								// convention this screen reads in onCreate.
								b.putString("from", FindPwd.class.getName());
								IntentUtil.switchIntent(FindPwd.this, EditPwd.class, b);
							}
						};

						showConfirmDialog("重置成功", "您的密码已经重置:"+resp.getPassword()+"," +
								"下次登陆时请使用新密码，是否立刻修改密码!",confirmListener);
					}
					
						break;
					// Only 401 is reported as a wrong username, while 402 through 409 share one
					// message about the username or the code.
					case 401:
						// <rspstatus>401</rspstatus>
						showAlertDialog("你输入的用户名有误 .");
						break;
					case 402:
					case 403:
					case 404:
					case 405:
					case 406:
					case 407:
					case 408:
					case 409:
						showAlertDialog("你输入的用户名或者验证码有误 .");
						break;
					default:
						handleXmlNot200(this.getXmlRespStatus());
					}
					break;
				default:handleHttpNot200(this.getHttpRespStatus());
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.findpwd.getValue());
		FindPwdReq vo = new FindPwdReq();
		vo.setUsername(username);
		vo.setPassword("");
		vo.setAccount(username);
		vo.setValidcode(validcode);
		LogUtil.info(getClass(), "findpwd:"
				+ this.getApp().getBaseinfo().getMobileUrl());
		vo.setAccessUrl(this.getApp().getBaseinfo().getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		this.progressDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (the method returns true) and sent to topLeftClickHandler, so it acts
		// like the title bar's left button; every other key goes to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			topLeftClickHandler();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {

	}

	@Override
	public void topTitleClickHandler() {

	}
}
