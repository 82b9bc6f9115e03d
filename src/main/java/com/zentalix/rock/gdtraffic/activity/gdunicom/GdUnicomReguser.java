/*
 * Registration screen that collects a mobile-number account, an SMS check code, a password typed
 * twice, a city, a sex and an optional name and email. The check-code button sends the account
 * through HttpServices on a one-off thread. The submit button validates the form and puts a
 * registration Task on the shared HttpServices queue. Both paths read the account into the shared
 * username field; the spinner listeners fill selectCity and selectSex, and regUser reads them. On
 * success the handler saves username and password as the last login user and opens
 * GdUnicomHomePage.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.services.LoginUserManager;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.NonBusinessUsersReqCheckcodeReq;
import com.zentalix.zb.http.vo.ReguserReq;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

public class GdUnicomReguser extends SuperTopTitleActivity {
	EditText edtt_account;
	EditText edtt_username;
	Button login_submit;
	Button login_checkcode;
	EditText edtt_new_pwd;
	EditText edtt_new_pwd2;
	EditText edtt_checkcode;
	EditText edtt_email;
	Spinner spinner1_city;
	Spinner spinner2_sex;

	/**
	 * Order matters: the city listener maps the selected position straight back into this array,
	 * so it must stay the same array handed to the adapter in initsView.
	 */
	String[] gd_spinner1_cityList={"广州 ","潮州","东莞 ","佛山 ","河源 ","惠州 ","江门 ","揭阳","茂名 ","梅州","汕头 ","汕尾 ","韶关 ","深圳","阳江 ","云浮 ","湛江 ","肇庆 ","中山 ","珠海",};
	String[] jx_spinner1_cityList={"南昌"};

	String[] spinner2_sexList={"男","女"};

	/**
	 * Both stay null until a spinner listener fires; regUser refuses to submit while either is
	 * null or empty.
	 */
	String selectCity;
	String selectSex;

	/**
	 * Resolved in onCreate from the application's label resource; it decides which city array both
	 * initsView and the city listener use.
	 */
	String appLabelRes;

	// 登录表单的字段
	String username;
	/**
	 * Assigned only in regUser just before the task is queued, so the success handler reads the
	 * trimmed password that was sent.
	 */
	String password;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//对父类中的widget进行解析
		setContentView(R.layout.a_activity_gdunicom_account_reg_r);
		super.initConfig("注册用户",true,"" ,false,"");
		// Must run before initsView, because the adapter choice there compares this value.
		appLabelRes=getString(getApp().getApplicationInfo().labelRes);
		this.initsView();
		this.initsEvent();
	}

	/**
	 * 组件初始化参数
	 */
	public void  initsView() {
		edtt_account=(EditText)findViewById(R.id.edtt_account);
		edtt_new_pwd=(EditText)findViewById(R.id.edtt_new_pwd);
		edtt_checkcode=(EditText)findViewById(R.id.edtt_checkcode);
		edtt_new_pwd2=(EditText)findViewById(R.id.edtt_new_pwd2);
		edtt_username=(EditText)findViewById(R.id.edtt_username);
		spinner1_city=(Spinner)findViewById(R.id.spinner1_city);
		spinner2_sex=(Spinner)findViewById(R.id.spinner2_sex);
		edtt_email=(EditText)findViewById(R.id.edtt_email);

		login_submit=(Button)findViewById(R.id.login_submit);
		login_checkcode=(Button)findViewById(R.id.login_checkcode);

		// 适配器
		ArrayAdapter<String> spinner1_cityAdapter;
		// The listener in initsEvent repeats this same comparison; the two must agree or the
		// selected position would index the wrong array.
		if (appLabelRes.equals("掌上交通")) {
			 spinner1_cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,gd_spinner1_cityList);
		}else {
			 spinner1_cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,jx_spinner1_cityList);
		}

		// 设置下拉列表的风格
		spinner1_cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner1_city.setAdapter(spinner1_cityAdapter);

		// 适配器
		ArrayAdapter<String> spinner2_sexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,spinner2_sexList);
		//设置下拉列表的风格
		spinner2_sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner2_sex.setAdapter(spinner2_sexAdapter);
	}
	/**
	 * 事件监听
	 */
	public void initsEvent() {
		AdapterView.OnItemSelectedListener cityItemSelectedListener=new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,final int pos, long id) {
				if (appLabelRes.equals("掌上交通")) {
					selectCity=gd_spinner1_cityList[pos];
				}else {
					selectCity=jx_spinner1_cityList[pos];
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		spinner1_city.setOnItemSelectedListener(cityItemSelectedListener);

		AdapterView.OnItemSelectedListener sexItemSelectedListener=new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,final int pos, long id) {
				selectSex=spinner2_sexList[pos];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		spinner2_sex.setOnItemSelectedListener(sexItemSelectedListener);

		login_checkcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getvalidcode();
			}
		});

		login_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regUser();
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getvalidcode() {
		// The emptiness check runs on the raw text and the trim comes after, so an all-space
		// account passes here and is then rejected by the pattern below.
		if (edtt_account.getText().toString()!=null&&!"".equals(edtt_account.getText().toString())) {
			username=edtt_account.getText().toString().trim();
			// The pattern needs exactly 11 digits starting with 1: "13800138000" passes, while
			// "23800138000" and the 10-digit "1380013800" fail.
			if (!username.matches("^1\\d{10}$")) {
				 showToolTipText("帐号只能为手机号!");
				 VibratorManeger.getInstance().vibratorExecute(this);
				 ShowErrorViewManager.getInstance().showErrorView(edtt_account);
				 MusicManeger.getInstance().play(R.raw.error, 0);
				return;
			}

			// Runs when the task finishes. It checks the HTTP status first and then the status
			// carried in the response body. Any non-200 value goes to the base class's
			// handleXmlNot200 or handleHttpNot200.
			final MessageHandler messageHandler=new MessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (getHttpRespStatus()) {
					case 200:
						switch (getXmlRespStatus()) {
						case 200:
							showToolTipText("验证码将通过短信的形式发送您的手机.请注意查收.");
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

			Task task=new Task();
			task.setCmd(HttpCmd.non_business_users_req_checkcode.getValue());

			NonBusinessUsersReqCheckcodeReq vo=new NonBusinessUsersReqCheckcodeReq();
			vo.setUserNumber(username);
			LogUtil.info(getClass(),"validcode:"+getApp().getBaseinfo().getMobileUrl());
			vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
			task.setReqVo(vo);

			task.setHttpClient(HttpClient.getInstance());
			task.setHandler(messageHandler);

			// Unlike regUser, this goes through execTaskByOneThread and shows no progress dialog,
			// so nothing here has to be dismissed.
			HttpServices.getInstance().execTaskByOneThread(task);
		}else {
			 showToolTipText("帐号不能为空!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_account);
			 MusicManeger.getInstance().play(R.raw.error, 0);
		}
	}
	/**
	 * 注册用户
	 */
	public void regUser() {
		// 验证
		if (edtt_account.getText().toString()==null||"".equals(edtt_account.getText().toString())) {
			 showToolTipText("帐号不能为空!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_account);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			return;
		}
		// Each check returns on its first failure, so the user only ever sees one error at a time,
		// in the order account, check code, password, confirmation, city, sex.
		username=edtt_account.getText().toString().trim();
		if (!username.matches("^1\\d{10}$")) {
			 showToolTipText("帐号只能为手机号!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_account);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			return;
		}

		// The check code is tested only for emptiness and is sent untrimmed.
		if (edtt_checkcode.getText().toString()==null||"".equals(edtt_checkcode.getText().toString())) {
			 showToolTipText("验证码不能为空!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_checkcode);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			return;
		}

		if (edtt_new_pwd.getText().toString()==null||"".equals(edtt_new_pwd.getText().toString())) {
			 showToolTipText("密码不能为空!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_new_pwd);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			return;
		}

		if (edtt_new_pwd2.getText().toString()==null||"".equals(edtt_new_pwd2.getText().toString())) {
			 showToolTipText("确认密码不能为空!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_new_pwd2);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			return;
		}
		// The two passwords are compared untrimmed, but the value sent is trimmed: " abc" typed
		// twice matches and is submitted as "abc".
		if (!edtt_new_pwd.getText().toString().equals(edtt_new_pwd2.getText().toString())) {
			 showToolTipText("两次密码不一样!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_new_pwd2);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			return;
		}
		// The spinners get no error highlight, so only the tip, vibration and sound are used here.
		if (selectCity == null||"".equals(selectCity)) {
			 showToolTipText("请选择城市");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			 return;
		}
		if (selectSex == null||"".equals(selectSex)) {
			 showToolTipText("请选择性别");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			 return;
		}
		// 提交
		final	MessageHandler messageHandler=new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// progressDialog comes from the superclass; any exception from dismissing it is
				// swallowed so the status handling below still runs.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						showToolTipText("注册成功");

						// username and password are read from the fields when the callback runs,
						// so they hold whatever the latest regUser call assigned.
						User lastUser=new User();
						lastUser.setUsername(username);
						lastUser.setPassword(password);
						LoginUserManager lm=new LoginUserManager();
						lm.setContext(GdUnicomReguser.this);
						lm.saveLastLoginUser(lastUser);

						Bundle bundle=new Bundle();
						bundle.putString("from", GdUnicomReguser.class.getName());
						// The "from" extra tells GdUnicomHomePage which screen it was opened from.
						IntentUtil.switchIntentClearAllActivityCache(GdUnicomReguser.this, GdUnicomHomePage.class, bundle);
						break;
					// Body status 411 means an expired check code and 412 a username already
					// taken; every other body status falls to the generic maintenance message.
					case 411:
						showToolTipText("验证码已过期");
						break;
					case 412:
						showToolTipText("用户名已存在.请更换用户名");
						break;
					default:
						showToolTipText("提交失败,服务器可能正在维护");
						break;
					}
					break;
				default:
					showToolTipText("网络原因,提交失败");
					break;
				}
			}
		};

		Task task=new Task();
		task.setCmd(HttpCmd.reguser.getValue());

		ReguserReq vo=new ReguserReq();
		vo.setAccount(username);
		password=edtt_new_pwd.getText().toString().trim();
		vo.setPassword(password);
		vo.setCheckcode(edtt_checkcode.getText().toString());
		vo.setCity(selectCity);
		// Only the exact trimmed value "男" maps to "1"; anything else, including "女", is sent as
		// "0".
		vo.setSex(selectSex.trim().equals("男")==true?"1":"0");
		vo.setEmail(edtt_email.getText().toString().trim());
		vo.setUsername(edtt_username.getText().toString().trim());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		task.setReqVo(vo);

		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);

		// The task goes onto the shared queue rather than its own thread; the progress dialog is
		// shown only after queueing.
		HttpServices.getInstance().tasksQueues.put(task);

		try {
			progressDialog.setMessage("正在提交,请稍候...");
			progressDialog.show();
		} catch (Exception e) {
		}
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
}
