/*
 * Lets the user enter or change the 神眼看家 credentials, checks them with the remote device-list
 * call, and on success records them and opens the device list. At creation the accounts used
 * before are read from the SYKJ_USERS table newest first, and the newest one fills the inputs. The
 * OK handler validates the inputs and sends the check request. Its callback calls
 * loginUserUpdateLocalDatabase, which updates that table and the SYKJ_ACCOUNT and SYKJ_PASSWORD
 * settings that GdUnicomDeviceList reads. The views must be looked up before the last account is
 * filled in or any listener is registered.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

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
import com.zentalix.rock.gdtraffic.services.SupeyeKangjia;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.rock.gdtraffic.subview.PoPWindownSYKJUserlogin;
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

/**
 * 广东联通
 * 神眼监控用户登陆.
 */
public class GdUnicomConfigSupereyeKJAccount extends SuperTopTitleActivity {

	/**
	 * 从数据库中初始化获得的列表.
	 */
	private List<Map<String, Object>> sykjUsersList;

	/**
	 * 账号input.
	 */
	private EditText EditText_account;


	/**
	 * 密码input.
	 */
	private EditText EditText_pwd;

	/**
	 * 使用权限cb.
	 */
	private CheckBox CheckBox_triffce;


	/**
	 * 帮助.
	 */
	private Button sykj_help;

	/**
	 * 登陆.
	 */
	private Button sykj_ok;


	/**
	 * 更改按钮.
	 */
	private Button btn_change;


	/**
	 * 输入法manager.
	 */
	InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_config_sjky_account_r);
		super.initConfig("神眼看家帐号配置", true, "", false, "");

		/**
		 * 查询出来当前所有的登陆过的历史账户
		 */
		sykjUsersList = DBUtil.bopDB(this).query("SELECT * FROM SYKJ_USERS ORDER BY lastTime DESC ", null);
		// The view lookups must come first, because initsLastLogined and regButtonListener both
		// use the EditText, CheckBox and Button fields, which are null until this call.
		initFields4View();
		// Runs after initFields4View, so a stored history row replaces the values taken from
		// settings; with an empty table the settings values stay.
		initsLastLogined();
		regButtonListener();
	}

	/**
	 * 初始化最后登陆过的信息.
	 */
	public void initsLastLogined() {
		// The list is ordered by lastTime descending, so index 0 is the account most recently
		// saved by loginUserUpdateLocalDatabase.
		if (sykjUsersList.size() >= 1) {
			Map<String, Object> map = sykjUsersList.get(0);
			String account = MapUtil.getString(map, "ACCOUNT");
			String password = MapUtil.getString(map, "PASSWORD");
			EditText_account.setText(account);
			EditText_pwd.setText(password);
		}

	}



	/**
	 * 获取注册页面的input
	 */
	public void initFields4View() {

		CheckBox_triffce = (CheckBox) findViewById(R.id.CheckBox_triffce);
		EditText_account = (EditText) findViewById(R.id.EditText_account);
		EditText_pwd = (EditText) findViewById(R.id.EditText_pwd);
		sykj_ok = (Button) findViewById(R.id.sykj_ok);
		sykj_help = (Button) findViewById(R.id.sykj_help);
		btn_change = (Button)findViewById(R.id.btn_change);

		// Prefills from the settings that loginUserUpdateLocalDatabase writes; an empty string is
		// shown when nothing has been saved yet.
		EditText_account.setText(settings.getString("SYKJ_ACCOUNT", ""));
		EditText_pwd.setText(settings.getString("SYKJ_PASSWORD", ""));

		getApp().getLoginUser().isDefaultUser();
	}

	/**
	 * 注册注册用到的所有按钮.
	 */
	public void regButtonListener() {
		/**
		 * 使用权限选中时的处理.
		 */
		CheckBox_triffce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean check) {
				// Only the checked state acts, and unchecking leaves the fields unchanged. A
				// default user gets a hint and the fields stay as they are; any other user's app
				// username and password are copied into the fields.
				if (CheckBox_triffce.isChecked()) {
					if (getApp().getLoginUser().isDefaultUser()) {
						showToolTipText("只有登陆用户才可以使用神眼看家帐号");
					} else {
						EditText_account.setText(getApp().getLoginUser().getUsername());
						EditText_pwd.setText(getApp().getLoginUser().getPassword());
					}
				}
			}
		});

	

		/**
		 * 删除账号时清空密码.
		 */
		EditText_account.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Every key event with the delete code, whether key down or key up, clears the
				// password. Returning false lets the account field still handle the key, so the
				// character is deleted as usual.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					EditText_pwd.setText("");
				}
				return false;
			}
		});

		/**
		 * 神眼看家帮助.
		 */
		sykj_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("from", HomePage.class.getName());
				IntentUtil.switchIntent(GdUnicomConfigSupereyeKJAccount.this, GdUnicomHelpPage.class, bundle);
				

			}
		});


		/**
		 * 神眼看家确定，打开设备列表.
		 */
		sykj_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is checked first, then the password. An empty field gets a hint, a
				// vibration, an error highlight on that field and the error sound, and no request
				// is sent.
				if (null != EditText_account.getText().toString() && !"".equals(EditText_account.getText().toString())) {
					if (null != EditText_pwd.getText().toString() && !"".equals(EditText_pwd.getText().toString())) {
						

						// Exceptions from showing the progress dialog are ignored, so the request
						// is still sent.
						try {
							progressDialog.setMessage("正在检测数据是否正确,请稍候...");
							progressDialog.show();
						} catch (Exception e) {
						}
						// The check uses the device-list call with the service URL from resources,
						// and the handler below runs when the reply arrives.
						SupeyeKangjia.getDevicelistRespCheckLogin(EditText_account.getText().toString(),
								EditText_pwd.getText().toString(), getResources().getString(R.string.sykj_url), new MessageHandler() {
									@Override
									public void handleMessage(Message msg) {
										
										super.handleMessage(msg);

										try {
											progressDialog.dismiss();
										} catch (Exception e) {

										}
										// A non-empty result list counts as proof that the
										// credentials are valid. A null or empty list only shows a
										// hint and the user stays on this page.
										if (getDatas() != null && !getDatas().isEmpty()) {
											
											
											// The credentials are read from the fields again at
											// reply time. They are saved to the history table and
											// settings before the device list opens, because
											// GdUnicomDeviceList loads its data from those
											// settings.
											loginUserUpdateLocalDatabase(EditText_account.getText().toString(), EditText_pwd.getText().toString());
											

											/**
											 * 保存神眼看家登陆信息，并进行登陆操作.
											 */
											showToolTipText("神眼看家登陆信息设置成功.");
											Bundle bundle = new Bundle();
											bundle.putString("from", HomePage.class.getName());
											IntentUtil.switchIntent(GdUnicomConfigSupereyeKJAccount.this, GdUnicomDeviceList.class, bundle);
											// Finishing removes this page from the back stack, so
											// going back from the device list does not return
											// here.
											finish();

										} else {
											showToolTipText("没有检测到数据,您的神眼看家帐号设置不正确.请重新设置");
										}
									}
								});

					} else {
						showToolTipText("神眼看家密码不能为空!");
						VibratorManeger.getInstance().vibratorExecute(GdUnicomConfigSupereyeKJAccount.this);
						ShowErrorViewManager.getInstance().showErrorView(EditText_pwd);
						MusicManeger.getInstance().play(R.raw.error, 0);
					}
				} else {
					showToolTipText("神眼看家帐号不能为空!");
					VibratorManeger.getInstance().vibratorExecute(GdUnicomConfigSupereyeKJAccount.this);
					ShowErrorViewManager.getInstance().showErrorView(EditText_account);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}
			}
		});

		btn_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the account switch popup, handing it this activity.
				PoPWindownSYKJUserlogin userLoginPopup = new PoPWindownSYKJUserlogin(GdUnicomConfigSupereyeKJAccount.this);
				userLoginPopup.showPopWindows();
			}
		});
	}
	
	/**
	 * 登陆成功后将登陆过的用户更新到本地数据库.
	 * 用来做最近使用登陆过的账户列表用.
	 */
	public void loginUserUpdateLocalDatabase(String username,String password){
		// Looks up an existing history row for this account. If a row is found it is updated;
		// otherwise a new row is inserted.
		Map<String, Object> map =  DBUtil.bopDB(this).queryOne("SELECT * FROM SYKJ_USERS WHERE ACCOUNT = ? ", new String[]{username});
		if(map != null && !map.isEmpty()){
			ContentValues cv = new ContentValues();
			// Refreshing lastTime moves this account to the top of the ORDER BY lastTime DESC
			// query the next time this page is created.
			cv.put("lastTime", DateUtil.getFormatString(new Date()));
			// Saving the password here means a changed password overwrites the stored one instead
			// of adding a second row for the same account.
			cv.put("password", password);//更新一下密码.
			String where = " account = ?  ";
			String[] whereValue = {username};
			DBUtil.bopDB(this).update("SYKJ_USERS", cv, where, whereValue);
		}else{
			ContentValues cv = new ContentValues();
			cv.put("account", username);
			cv.put("password", password);
			cv.put("lastTime", DateUtil.getFormatString(new Date()));
			DBUtil.bopDB(this).insert("SYKJ_USERS", cv);
		}
		// commit() writes the settings synchronously, so SYKJ_ACCOUNT and SYKJ_PASSWORD are
		// already stored when the device list page reads them in its onCreate.
		settings.edit().putString("SYKJ_ACCOUNT", username).putString("SYKJ_PASSWORD", password).commit();
	}

	
	
	/**
	 * @return the dbLoginedUserList
	 */
	public List getDbLoginedUserList() {
		// Returns the list loaded in onCreate. It is not re-read after a successful login, so it
		// can differ from the table.
		return sykjUsersList;
	}


	/**
	 * @return the editText_account
	 */
	public EditText getEditText_account() {
		return EditText_account;
	}

	/**
	 * @param editText_account the editText_account to set
	 */
	public void setEditText_account(EditText editText_account) {
		EditText_account = editText_account;
	}

	/**
	 * @return the editText_pwd
	 */
	public EditText getEditText_pwd() {
		return EditText_pwd;
	}

	/**
	 * @param editText_pwd the editText_pwd to set
	 */
	public void setEditText_pwd(EditText editText_pwd) {
		EditText_pwd = editText_pwd;
	}

	@Override
	public void topLeftClickHandler() {
		// The title bar's left button just closes this page.
		finish();
	}

	@Override
	public void topRightClickHandler() {
		
	}

	@Override
	public void topTitleClickHandler() {
		
	}
}
