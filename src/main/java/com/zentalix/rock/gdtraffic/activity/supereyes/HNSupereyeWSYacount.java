/*
 * Lets the user enter, pick or check credentials for the camera service. onCreate loads saved
 * users newest first, and initFields4View fills the fields from settings before initsLastLogined
 * overwrites them with the latest saved row, so that order decides which values show. Pressing OK
 * checks the credentials by fetching a device list. On success they are saved to WSY_USERS and to
 * settings, and the device list opens. The popup from btn_change reaches this activity through
 * getDbLoginedUserList and the EditText getters.
 */
package com.zentalix.rock.gdtraffic.activity.supereyes;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.services.WOSupwerEyes;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.rock.gdtraffic.subview.PoPWindownWSYUserlogin;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.MapUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class HNSupereyeWSYacount extends SuperTopTitleActivity {
	private Button sykj_ok,sykj_help,btn_change;
	private EditText EditText_account,EditText_pwd;
	private CheckBox CheckBox_triffce;
	/**
	 * Rows of WSY_USERS ordered by lastTime, newest first; loaded once in onCreate and not
	 * reloaded after a save.
	 */
	private List<Map<String, Object>> wsyUsersList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_config_sjky_account_r);	
		super.initConfig("沃神眼帐号配置", true, "", false, "");
		wsyUsersList = DBUtil.bopDB(this).query("SELECT * FROM WSY_USERS ORDER BY lastTime DESC ",null); 
		initFields4View();
		initsLastLogined();
		regButtonListener();
	}
	

	
	/**
	 * 初始化最后登陆的沃神眼账户
	 */
	public void initsLastLogined(){
		// With an empty table, the values taken from settings stay in the fields.
		if(wsyUsersList.size()>=1){
			Map<String,Object> map = wsyUsersList.get(0);
			String account = MapUtil.getString(map, "ACCOUNT");
			String password = MapUtil.getString(map, "PASSWORD");
			EditText_account.setText(account);
			EditText_pwd.setText(password);
		}
	}
	
	InputMethodManager inputMethodManager = null;
	
	/**
	 * 初始化基本变量
	 */
	public void initFields4View(){
		CheckBox_triffce = (CheckBox) findViewById(R.id.CheckBox_triffce);
		EditText_account = (EditText) findViewById(R.id.EditText_account);
		EditText_pwd = (EditText) findViewById(R.id.EditText_pwd);
		sykj_ok = (Button)findViewById(R.id.sykj_ok);
		sykj_help = (Button)findViewById(R.id.sykj_help);
		btn_change = (Button)findViewById(R.id.btn_change);
		EditText_account.setText(settings.getString("SYKJ_ACCOUNT", ""));
		EditText_pwd.setText(settings.getString("SYKJ_PASSWORD", ""));
		getApp().getLoginUser().isDefaultUser();
	}
	
	/**
	 * 初始化侦听
	 */
	public void regButtonListener(){
		CheckBox_triffce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean check) {
				// Only checking the box acts; unchecking leaves the fields as they are.
				if(CheckBox_triffce.isChecked()){
					if(getApp().getLoginUser().isDefaultUser()){
						showToolTipText("只有登陆用户才可以使用掌沃交通帐号");
					}else{
						EditText_account.setText(getApp().getLoginUser().getUsername());
						EditText_pwd.setText(getApp().getLoginUser().getPassword());
					}
				}
			}
		});
		
		/**
		 * 按下删除键时，密码框自动清空
		 */
		EditText_account.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// A DEL key event, whether press or release, clears the password. Returning false
				// lets the account field still delete its character.
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL){
					EditText_pwd.setText("");
				}
				return false;
			}});
		
		/**
		 * 进行帮助页面
		 */
		sykj_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("from", HomePage.class.getName());
				IntentUtil.switchIntent(HNSupereyeWSYacount.this,HNSupereyeWSYHelpPage.class,bundle);
			}
		});
		
		/**
		 * 1、检验沃神眼帐户信息是否有效
		 * 2、把账户信息存入本地数据库
		 * 3、然后自动跳转至 我的设备 页面
		 */
		sykj_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is checked before the password, and each empty field vibrates, marks
				// that field, plays the error sound and sends no request.
				if(EditText_account.getText().toString()== null || "".equals(EditText_account.getText().toString())){
					showToolTipText("沃神眼帐号不能为空!");
					VibratorManeger.getInstance().vibratorExecute(HNSupereyeWSYacount.this);
					ShowErrorViewManager.getInstance().showErrorView(EditText_account);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else if(EditText_pwd.getText().toString()== null || "".equals(EditText_pwd.getText().toString())){
					showToolTipText("沃神眼密码不能为空!");
					VibratorManeger.getInstance().vibratorExecute(HNSupereyeWSYacount.this);
					ShowErrorViewManager.getInstance().showErrorView(EditText_pwd);
					MusicManeger.getInstance().play(R.raw.error,0);
				}else{
					// Showing the dialog is wrapped so a failure there cannot stop the request
					// below.
					try{
						progressDialog.setMessage("正在检测数据是否正确,请稍候...");
						progressDialog.show();
					}catch(Exception e){
					}
					WOSupwerEyes.getDevicelistRespCheckLogin(EditText_account.getText().toString(), EditText_pwd.getText().toString(), getResources().getString(R.string.wsy_url),new MessageHandler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							try{
								progressDialog.dismiss();
							}catch(Exception e){
							}
							// A non-empty device list counts as a valid login; no status codes are
							// checked here. The fields are read again on success, so text edited
							// during the request is what gets saved.
							if(getDatas()!= null && !getDatas().isEmpty()){
								loginUserUpdateLocalDatabase(EditText_account.getText().toString(), EditText_pwd.getText().toString());
								showToolTipText("沃神眼登陆信息设置成功.");
								Bundle bundle = new Bundle();
								bundle.putString("from",HomePage.class.getName());
								IntentUtil.switchIntent(HNSupereyeWSYacount.this,HNSupereyeWSYDeviceList.class,bundle);
								// Finishing here keeps Back from returning to this form after a
								// successful login.
								finish();
							}else{
								showToolTipText("没有检测到数据,您的沃神眼帐号设置不正确.请重新设置");
							}
						}});
				}
			}
		});

		/**
		 * 更换帐号
		 */
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PoPWindownWSYUserlogin userLoginPopup = new PoPWindownWSYUserlogin(HNSupereyeWSYacount.this);
				userLoginPopup.showPopWindows();
			}
		});
	}
	/**
	 * 更新登陆沃神眼用户信息
	 */
	public void loginUserUpdateLocalDatabase(String username , String password){
		Map<String,Object> map = DBUtil.bopDB(this).queryOne("SELECT * FROM WSY_USERS WHERE ACCOUNT = ? ",new String[]{username});
		//若没有值存在
		if(map == null || map.isEmpty()){
			ContentValues cv = new ContentValues();
			cv.put("account", username);
			cv.put("password", password);
			cv.put("lastTime", DateUtil.getFormatString( new Date()));
			DBUtil.bopDB(this).insert("WSY_USERS", cv);
		}else{
			ContentValues cv = new ContentValues();
			cv.put("lastTime", DateUtil.getFormatString(new Date()));
			cv.put("password", password);
			String where = " account = ?  ";
			String[] whereValue ={username};
			DBUtil.bopDB(this).update("WSY_USERS", cv, where, whereValue);
		}
		settings.edit().putString("SYKJ_ACCOUNT",username)
			.putString("SYKJ_PASSWORD",password)
			.commit();
	}
	
	@Override
	public void topLeftClickHandler() {
		finish();
	}
	@Override
	public void topTitleClickHandler() {
	}
	@Override
	public void topRightClickHandler() {
		
	}

	/**
	 * Returns the list loaded in onCreate, so rows saved later in this session are not in it.
	 */
	public List getDbLoginedUserList() {
		return wsyUsersList;
	}

	public EditText getEditText_account() {
		return EditText_account;
	}

	public void setEditText_account(EditText editText_account) {
		EditText_account = editText_account;
	}

	public EditText getEditText_pwd() {
		return EditText_pwd;
	}

	public void setEditText_pwd(EditText editText_pwd) {
		EditText_pwd = editText_pwd;
	}
}
