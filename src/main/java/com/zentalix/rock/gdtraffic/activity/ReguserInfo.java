/*
 * Second step of registration. It reads the account, password and verification code passed by
 * Reguser, lets the user pick a city and sex and type a name, then queues a ReguserReq on
 * HttpServices' tasksQueues. The city list depends on the application label: it is built in
 * onCreate from AppStaticData.cityNameList when the label matches, and otherwise the fixed Jiangxi
 * array is used. On XML status 200 the account is saved as the last login user and the home page
 * opens with FLAG_ACTIVITY_CLEAR_TOP; statuses 411 and 412 get their own messages.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.services.LoginUserManager;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.ReguserReq;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.VibratorManeger;

/**
 * 注册用户信息
 *
 */
public class ReguserInfo extends SuperTopTitleActivity {
	private EditText edtt_username;
	private Button login_submit;
	
	private String appLabel;
	private RadioGroup sex_select_parent;
	private Spinner spinner_city;
	/**
	 * selectCity stays null until the spinner listener reports a selection. selectSex starts as
	 * "男", so an untouched radio group submits as male.
	 */
	private String selectCity,selectSex="男";
	private String username;//帐号，手机号
	private String password;//密码
	private String check_code;//验证码
	/**
	 * Filled in onCreate before initsView hands it to the adapter; building it after initsView
	 * would give the adapter null.
	 */
	private String[] gd_spinner1_cityList;//广东
	String[] jx_spinner1_cityList = {"南昌", "景德镇"};//江西
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_reguser_info_r);
		super.initConfig("注册用户", true, "", false, "");
		
		// Each map's "city_name" value becomes a display string in list order, so spinner position
		// i shows cityNameList entry i.
		int citySize = AppStaticData.cityNameList.size();
		gd_spinner1_cityList = new String[citySize];
		for(int i=0;i<citySize;i++){
			gd_spinner1_cityList[i] = AppStaticData.cityNameList.get(i).get("city_name").toString();
		}
		
		appLabel = getString(getApp().getApplicationInfo().labelRes); 
		this.initsView();
		this.initsEvent();
	}
	
	/**
	 * 初始化控件
	 */
	public void initsView() {
		
		edtt_username = (EditText)findViewById(R.id.edit_username);
		sex_select_parent = (RadioGroup)findViewById(R.id.sex_select_parent);
		spinner_city = (Spinner)findViewById(R.id.spinner_city);
		login_submit = (Button)findViewById(R.id.login_submit);

		// 选择城市下拉
		ArrayAdapter<String> spinner1_cityAdapter;

		// This label test must agree with the one in onItemSelected, so that pos indexes the same
		// array that backs the adapter.
		if (appLabel.equals("掌上交通")) {
			spinner1_cityAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, gd_spinner1_cityList);
		} else {
			spinner1_cityAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, jx_spinner1_cityList);
		}

		spinner1_cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_city.setAdapter(spinner1_cityAdapter);
		

	}
	/**
	 * 初始化事件
	 */
	public void initsEvent() {
		AdapterView.OnItemSelectedListener citySelectedListener = new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				if (appLabel.equals("掌上交通")) {
					// pos indexes the adapter's array; for example, pos 1 in the non-matching
					// branch gives "景德镇".
					selectCity = ReguserInfo.this.gd_spinner1_cityList[pos];
				} else {
					selectCity = ReguserInfo.this.jx_spinner1_cityList[pos];
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		spinner_city.setOnItemSelectedListener(citySelectedListener);

		sex_select_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than sex_women, including -1 when the group's check is
				// cleared, maps back to male.
				switch (checkedId) {
				case R.id.sex_women:
					selectSex = "女";
					break;
				default:
					selectSex = "男";
					break;
				}
			}
		});

		login_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				regUser();
			}
		});
		
	}
	
	
	/**
	 * 提交用户信息
	 */
	public void regUser() {
		
		//获取用户名，密码，验证码
		Bundle b = this.getIntent().getExtras();
		// These are re-read from the starting intent on every press, so they are whatever Reguser
		// put in the bundle.
		username = b.getString("username");
		password = b.getString("password");
		check_code = b.getString("check_code");
		Log.d("my_tag", "---ReguserInfo---"+username);

		
		// A city is required; with no reported spinner selection the request is not built.
		if(selectCity ==null || "".equals(selectCity)){
			showToolTipText("请选择城市");
			VibratorManeger.getInstance().vibratorExecute(this);
			MusicManeger.getInstance().play(R.raw.error, 0);
		}else{
			if(selectSex ==null || "".equals(selectSex)){
				showToolTipText("请选择性别");
				VibratorManeger.getInstance().vibratorExecute(this);
				MusicManeger.getInstance().play(R.raw.error, 0);
			}else{
				
				MessageHandler messageHandler = new MessageHandler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						// dismiss is wrapped so that any exception it throws is swallowed and the
						// status handling below still runs.
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
						
						switch (this.getHttpRespStatus()) {
						case 200:
							switch (this.getXmlRespStatus()) {
							case 200:
								showToolTipText("注册成功");
								User user = new User();
								user.setUsername(username);
								user.setPassword(password);
								LoginUserManager lm = new LoginUserManager();
								lm.setContext(ReguserInfo.this);
								// The registered phone number and password are stored through
								// LoginUserManager before the home page is opened.
								lm.saveLastLoginUser(user);
								Bundle b = new Bundle();
								b.putString("from", ReguserInfo.class.getName());
								Intent intent = new Intent() ;
								intent.setClass(ReguserInfo.this, BottomMenuHomePage.class) ;
								intent.putExtras(b);
								// With FLAG_ACTIVITY_CLEAR_TOP, if BottomMenuHomePage is already
								// in the task, the activities above it are cleared. finish()
								// closes this page in any case.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
								ReguserInfo.this.startActivity(intent) ;
								ReguserInfo.this.finish();										
								break;
							// 411 reports an expired code and 412 an existing user name. Any other
							// non-200 XML status gets the generic maintenance message, and any
							// non-200 HTTP status gets the network message.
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

				
				Task task = new Task();
				task.setCmd(HttpCmd.reguser.getValue());
				
				ReguserReq vo = new ReguserReq();
				
				vo.setAccount(username);
				vo.setPassword(password);
				vo.setCheckcode(check_code);
				vo.setCity(selectCity);
				// Sex is sent as a code: "男" gives "1", and anything else ("女" here) gives "0".
				vo.setSex(selectSex.trim().equals("男") ? "1" : "0");
				vo.setEmail("");
				// The account field carries the phone number passed from Reguser, while username
				// takes the trimmed text of edit_username, which may be empty.
				vo.setUsername(edtt_username.getText().toString().trim());
				vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
				
				task.setReqVo(vo);
				task.setHttpClient(HttpClient.getInstance());
				task.setHandler(messageHandler);
				HttpServices.getInstance().tasksQueues.put(task);
				Log.d("my_tag", "---ReguserInfo---"+username+selectCity+edtt_username.getText().toString().trim()+selectSex);
				
				// The dialog is shown after queueing, and show is wrapped like dismiss so an
				// exception there does not escape the click handler.
				try {
					progressDialog.setMessage("正在提交,请稍候...");
					progressDialog.show();
				} catch (Exception e) {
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
