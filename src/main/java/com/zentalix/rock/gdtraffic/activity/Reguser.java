/*
 * Collects a new user's phone-number account, a verification code and a password entered twice.
 * The code button sends a NonBusinessUsersReqCheckcodeReq for the account through
 * HttpServices.execTaskByOneThread and reports the reply. The submit button runs only local
 * checks. When all of them pass, it hands username, password, check_code and "from" to
 * ReguserInfo, which sends the registration request. Each failed check shows a toast, vibrates,
 * marks the field through ShowErrorViewManager, plays the error sound and stops.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.NonBusinessUsersReqCheckcodeReq;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.IntentUtil;

/**
 * 注册用户
 *
 */
public class Reguser extends SuperTopTitleActivity {

	Button login_submit,login_checkcode;//提交注册，获取验证码
	EditText edit_account,edit_new_pwd2,edit_new_pwd,edit_checkcode;//帐号，确认密码，新密码，验证码
	/**
	 * Set from edit_checkcode only after every check in regUser has passed.
	 */
	String check_code;//验证码
	/**
	 * Trimmed account text, overwritten by each getvalidcode or regUser call that gets past the
	 * empty check.
	 */
	String username;
	String password;
	String appLabel;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_reguser_r);
		super.initConfig("注册用户", true, "", false, "");
		appLabel = getString(getApp().getApplicationInfo().labelRes); 
		// initsView must run before initsEvent, because initsEvent attaches listeners to the
		// buttons that initsView looks up; reversing the order would dereference null fields.
		this.initsView();
		this.initsEvent();
	}
	
	/**
	 * 初始化控件
	 */
	public void initsView() {
		edit_account = (EditText)findViewById(R.id.edit_account);
		edit_new_pwd = (EditText)findViewById(R.id.edit_new_pwd);
		edit_checkcode = (EditText)findViewById(R.id.edit_checkcode);
		edit_new_pwd2 = (EditText)findViewById(R.id.edit_new_pwd2);
		login_submit = (Button)findViewById(R.id.login_submit);
		login_checkcode = (Button)findViewById(R.id.reguser_checkcode);
		

	}

	/**
	 * 初始化事件
	 */
	public void initsEvent() {
		login_checkcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getvalidcode();
			}
		});
		
		login_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				regUser();
			}
		});
		
	}

	
	/**
	 * 获取验证码
	 */
	private void getvalidcode() {
		// The emptiness test uses the raw text, but the pattern below runs on the trimmed text, so
		// a value of only spaces passes here and then fails the pattern.
		if( edit_account.getText().toString() == null || "".equals(edit_account.getText().toString()) ){
			showToolTipText("帐号不能为空!");
			VibratorManeger.getInstance().vibratorExecute(this);
			ShowErrorViewManager.getInstance().showErrorView(edit_account);
			MusicManeger.getInstance().play(R.raw.error, 0);
		}else{
			username = edit_account.getText().toString().trim();
			// The account must be exactly 11 digits starting with 1. A 12-digit string, or an
			// 11-digit one starting with 2, is rejected with the phone-number toast.
			if( !username.matches("^1\\d{10}$") ){
				showToolTipText("帐号只能为手机号!");
				VibratorManeger.getInstance().vibratorExecute(this);
				ShowErrorViewManager.getInstance().showErrorView(edit_account);
				MusicManeger.getInstance().play(R.raw.error, 0);
			}else{
				MessageHandler messageHandler = new MessageHandler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Success shows the SMS notice. A non-200 XML status goes to the inherited
						// handleXmlNot200 and a non-200 HTTP status to handleHttpNot200. No
						// progress dialog is shown for this request.
						switch (this.getHttpRespStatus()) {
						case 200:
							switch (this.getXmlRespStatus()) {
							case 200:
								showToolTipText("验证码将通过短信的形式发送您的手机.请注意查收.");
								break;
							default:
								Reguser.this.handleXmlNot200(this.getXmlRespStatus());
								break;
							}
							break;
						default:
							Reguser.this.handleHttpNot200(this.getHttpRespStatus());
							break;
						}	
				 }
		   };
		   	
		   Task task = new Task();
		   task.setCmd(HttpCmd.non_business_users_req_checkcode.getValue());
		   
		   NonBusinessUsersReqCheckcodeReq vo = new NonBusinessUsersReqCheckcodeReq();
		   vo.setUserNumber(username);
		   // The request carries only the phone number and the mobile URL from the app base info,
		   // with no password.
		   vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		   
		   task.setReqVo(vo);
		   task.setHttpClient(HttpClient.getInstance());
		   task.setHandler(messageHandler);
		   // This request goes through execTaskByOneThread, unlike the tasksQueues.put used for
		   // the licence and registration requests.
		   HttpServices.getInstance().execTaskByOneThread(task);
		}
	  }
	}

	/**
	 * 提交用户信息
	 */
	public void regUser() {
		
		// Checks run in a fixed order: account present, account is a phone number, code present,
		// password present, confirmation present, passwords equal. The first failure ends the
		// chain, so only one field is flagged per press.
		if(edit_account.getText().toString() == null || "".equals(edit_account.getText().toString()) ){
			showToolTipText("帐号不能为空!");
			VibratorManeger.getInstance().vibratorExecute(this);
			ShowErrorViewManager.getInstance().showErrorView(edit_account);
			MusicManeger.getInstance().play(R.raw.error, 0);
		}else{
			username =edit_account.getText().toString().trim();
			
			if( !username.matches("^1\\d{10}$") ){
				showToolTipText("帐号只能为手机号!");
				VibratorManeger.getInstance().vibratorExecute(this);
				ShowErrorViewManager.getInstance().showErrorView(edit_account);
				MusicManeger.getInstance().play(R.raw.error, 0);
			}else{
			
				if(edit_checkcode.getText().toString() == null || "".equals(edit_checkcode.getText().toString()) ){
					showToolTipText("验证码不能为空!");
					VibratorManeger.getInstance().vibratorExecute(this);
					ShowErrorViewManager.getInstance().showErrorView(edit_checkcode);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else{
					// The password is not trimmed, so spaces count and must match the confirmation
					// exactly; "abc " against "abc" fails the equality check.
					password = edit_new_pwd.getText().toString();
					if(password == null || "".equals(password) ){
						showToolTipText("密码不能为空!");
						VibratorManeger.getInstance().vibratorExecute(this);
						ShowErrorViewManager.getInstance().showErrorView(edit_new_pwd);
						MusicManeger.getInstance().play(R.raw.error, 0);
					}else{
						if(edit_new_pwd2.getText().toString() == null || "".equals(edit_new_pwd2.getText().toString()) ){
							showToolTipText("确认密码不能为空!");
							VibratorManeger.getInstance().vibratorExecute(this);
							ShowErrorViewManager.getInstance().showErrorView(edit_new_pwd2);
							MusicManeger.getInstance().play(R.raw.error, 0);
						}else{
							if( ! password.equals(edit_new_pwd2.getText().toString()) ){
								showToolTipText("两次密码不一样!");
								VibratorManeger.getInstance().vibratorExecute(this);
								ShowErrorViewManager.getInstance().showErrorView(edit_new_pwd2);
								MusicManeger.getInstance().play(R.raw.error, 0);
							}else{
								
								// The code is only checked for emptiness here. The server judges
								// it during ReguserInfo's request, where an expired code comes
								// back as XML status 411.
								check_code = edit_checkcode.getText().toString();
								
								Bundle b = new Bundle();
								// username, password and check_code are the keys
								// ReguserInfo.regUser reads back from its intent extras; a key
								// renamed on either side would arrive as null.
								b.putString("username", username);
								b.putString("password", password);
								b.putString("check_code", check_code);
								b.putString("from", Reguser.class.getName());
								
								IntentUtil.switchIntent(Reguser.this,ReguserInfo.class,b);	
								
							}
						}
					}
				}
			}
		}
	
	  }

@Override
public void topRightClickHandler() {
	
}

@Override
public void topLeftClickHandler() {
	this.finish();
}

@Override
public void topTitleClickHandler() {
	
}
	
}
