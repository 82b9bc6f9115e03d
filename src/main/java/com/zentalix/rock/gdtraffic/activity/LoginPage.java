/*
 * Login screen that offers two modes, chosen by a radio group: account plus password, or account
 * plus an SMS validation code. onCreate loads the saved accounts from the USERLOGIN table, newest
 * first, and fills the fields with the most recent one before the listeners are wired. A password
 * login goes through UserServices.imeilogin and then loginSuccess. loginSuccess keeps or deletes
 * the saved row, stores the credentials in preferences, loads the user info and opens the home
 * page. A code login first requests a code (vilacode_getvalidcode) and then submits it
 * (vilacode_findpwd). On success the server returns a Base64 password, and normal_logined finishes
 * much like loginSuccess. The username and password fields are shared state: the click handler or
 * a server response writes them, and the success steps read them.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.business.BindUserImei;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.services.UserServices;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.rock.gdtraffic.subview.PoPWindownUserlogin;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.DefaultUser;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.http.vo.ValidcodeReq;
import com.zentalix.zb.http.vo.ValidcodeloginReq;
import com.zentalix.zb.http.vo.ValidcodeloginResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.Base64Util;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MapUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Uses the base class for settings, progressDialog, getApp, the tooltip and dialog helpers and the
 * HTTP error handlers, and overrides its three title-bar handlers.
 */
public class LoginPage extends SuperTopTitleActivity {
	/**
	 * Accessors for the two input fields, so other objects holding this activity can read or
	 * replace them.
	 */
	public EditText getPassword_edit() {
		return password_edit;
	}
	public void setPassword_edit(EditText passwordEdit) {
		password_edit = passwordEdit;
	}
	public EditText getUsername_edit() {
		return username_edit;
	}
	public void setUsername_edit(EditText usernameEdit) {
		username_edit = usernameEdit;
	}
	/**
	 * Rows of USERLOGIN as column maps read with the upper-case keys ACCOUNT and PASSWORD; index 0
	 * is always the most recent login because of the ORDER BY. The list is loaded once in onCreate
	 * and is not refreshed after a login.
	 */
	List<Map<String, Object>> dbLoginedUserList;//Usuários logados, último primeiro
	//Elementos UI
	private Button edit_psw_btn, find_psw_btn;
	private EditText password_edit, username_edit;
	private TextView passwordLabel,message_info;
	private CheckBox saveme_btn_check,login_youke_login;
	private Button login_btn_login,btn_vadiecode;
	private ImageButton showuserloginButton;
	/**
	 * Written by the login click, by login() or by a successful code login, then read by
	 * loginSuccess, initUserInfo and normal_logined.
	 */
	private String username, password; //Armazenar informações do usuário de login
	private RadioGroup login_select_parent; //Selecione Grupos
	private RadioButton normal_login,vilacode_login;//Botão de rádio
	/** Chamado quando a activity é criado pela primeira vez */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_login_page_r);
        super.initConfig("登陆/切换用户", true,"", true,"注册");
		//Elementos da interface de usuário
		login_select_parent=(RadioGroup)findViewById(R.id.login_select_parent);//Elementos da interface do usuário para a seleção de níveis e operações
		normal_login=(RadioButton)findViewById(R.id.normal_login);
		vilacode_login=(RadioButton)findViewById(R.id.vilacode_login);
		login_btn_login = (Button) findViewById(R.id.login_btn_login);//Botão de Login
		edit_psw_btn = (Button) findViewById(R.id.edit_psw_btn);//Modificar Password
		find_psw_btn = (Button) findViewById(R.id.find_psw_btn);//Encontre o Password
		login_youke_login=(CheckBox) findViewById(R.id.login_youke_login);//Convidados da bandeira de login
		login_youke_login.setChecked(false);
		saveme_btn_check = (CheckBox) findViewById(R.id.saveme_btn_check);//Check box salvar usuário e senha
		password_edit = (EditText) findViewById(R.id.login_edit_pwd);//Código de Entrada
		username_edit = (EditText) findViewById(R.id.login_edit_account);//Entrar na conta
		passwordLabel=(TextView)findViewById(R.id.TextView02);//Processamento da senha e código de verificação
		message_info=(TextView)findViewById(R.id.message_info);//Informações de status
		showuserloginButton=(ImageButton)findViewById(R.id.showuserloginButton);
		btn_vadiecode=(Button) findViewById(R.id.btn_vadiecode);
		// Must run before regListener and initsLastLogined, since both read this list; sorting by
		// lastTime DESC is what puts the latest account first.
		dbLoginedUserList =DBUtil.bopDB(LoginPage.this).query("SELECT * FROM USERLOGIN ORDER BY lastTime DESC ",null);//Carregar usuários logados, último primeiro
		regListener();
        initsLastLogined();
    }
	/**inicializar usuário login que logado*/
	public void initsLastLogined(){
		// Only when at least one saved account exists; with an empty table the fields keep the
		// layout's initial contents.
		if(dbLoginedUserList.size()>=1){	
			Map<String, Object> user = dbLoginedUserList.get(0);
			String account = MapUtil.getString(user,"ACCOUNT");
			String password = MapUtil.getString(user,"PASSWORD");
			username_edit.setText(account);
			password_edit.setText(password);
		}
	}
	/**regist monitor*/
	public void regListener(){
		
		/**Ao alternar os modos de radio, tornar o botão de liberação Virar a caixa de texto não clicável, Entre as mensagens limpa*/
		login_select_parent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			// Normal mode shows the guest box and history arrow, hides the code button, and puts
			// the latest saved account back into both fields.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.normal_login){	
					 login_youke_login.setClickable(true); 
					 login_youke_login.setVisibility(View.VISIBLE);
					 btn_vadiecode.setVisibility(View.GONE);
					 showuserloginButton.setVisibility(View.VISIBLE);
					 passwordLabel.setText("密    码:");
					 password_edit.setHint("输入密码");
					// With no saved accounts both fields are cleared, so nothing left from code
					// mode carries over.
					if(dbLoginedUserList !=null && dbLoginedUserList.size() >0){
						Map<String, Object> user = dbLoginedUserList.get(0);
						password_edit.setText(
							MapUtil.getString(user,"PASSWORD")
						);
						username_edit.setText(
							MapUtil.getString(user,"ACCOUNT")
						);
					}else{
						password_edit.setText("");
						username_edit.setText("");
					}
					 message_info.setText("提示：常规登录指输入用户名与密码登陆.");
				}else 
				 if(checkedId==R.id.vilacode_login){
					 // Unchecking the guest box fires its own listener, which refills both fields
					 // from the saved list; the lines below then overwrite those values.
					 login_youke_login.setChecked(false);
					 login_youke_login.setClickable(false); 
					 login_youke_login.setVisibility(View.GONE);
					 btn_vadiecode.setVisibility(View.VISIBLE);
					 showuserloginButton.setVisibility(View.GONE);
					 passwordLabel.setText("验证码:");
					 password_edit.setHint("输入验证码");
					 password_edit.setText("");
					 // A non-default current user keeps its name in the account field so only the
					 // code has to be typed; otherwise both fields are emptied.
					 if(!getApp().getLoginUser().isDefaultUser()){
					 	username_edit.setText(getApp().getLoginUser().getUsername());
					 }else{
						password_edit.setText("");
						username_edit.setText("");
					 }
					 message_info.setText("提示：验证码登录指请先输入账号点击获取验证码,再正确输入手机短信验证码,再点击登录按钮即可.(适用于忘记密码的用户)");
				 }
			}
		});
		//Configuração de vibração/música ligado/desligado
		CheckBox vibrator_btn_check=(CheckBox) findViewById(R.id.vibrator_btn_check);//Caixa de seleção de vibração
		// Both toggles default to off when the preference has never been written.
		vibrator_btn_check.setChecked(settings.getBoolean("ABLE_VIBRATOR", false));
		vibrator_btn_check.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {	
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The choice is persisted and applied to the manager at once, so it takes
						// effect without a restart.
						settings.edit().putBoolean("ABLE_VIBRATOR", isChecked).commit();//配置是否震动
						VibratorManeger.getInstance().setVibratorAble(isChecked);
				}
			}); 
		CheckBox music_btn_check=(CheckBox) findViewById(R.id.music_btn_check);//Caixa de seleção de música
		music_btn_check.setChecked(settings.getBoolean("ABLE_MUSIC", false));
		music_btn_check.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {	
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						settings.edit().putBoolean("ABLE_MUSIC", isChecked).commit();//配置是否播放音乐
						MusicManeger.getInstance().setMusicAble(isChecked);
				}
			}); 
		/**login aciona o ouvinte*/
		login_btn_login.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					// Values are read at click time into the shared fields; an empty account is
					// reported before an empty password, and only one error is shown per click.
					password = password_edit.getText().toString();
					username = username_edit.getText().toString();
					if(username==null||username.equals("")){	
						showToolTipText("用户帐号不能为空!");
						VibratorManeger.getInstance().vibratorExecute(LoginPage.this);
						ShowErrorViewManager.getInstance().showErrorView(username_edit);
						MusicManeger.getInstance().play(R.raw.error,0);
					}
					else if(password==null||password.equals("")){
						showToolTipText("密码不能为空!");
						VibratorManeger.getInstance().vibratorExecute(LoginPage.this);
						ShowErrorViewManager.getInstance().showErrorView(password_edit);
						MusicManeger.getInstance().play(R.raw.error,0);
					}else{
						// In code mode the password box holds the SMS code, so it is passed on as
						// the validation code.
						if(vilacode_login.isChecked()){
							vilacode_findpwd(username, password);
						}else{
							login(username,password);
						}					
					}
				}
		});
		/**Login de convidado ouvinte**/
		login_youke_login.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){//Marca
						// The fixed guest credentials depend on the COMMON_VERSION string resource
						// and on the application label: "TEST" only when both match, otherwise
						// "10010".
						if(getResources().getString(R.string.COMMON_VERSION).equalsIgnoreCase("NO") 
								&& getString(getApp().getApplicationInfo().labelRes).equals("掌沃交通")){
							username_edit.setText("TEST");
							password_edit.setText("TEST");
						}else{
							username_edit.setText("10010");
							password_edit.setText("10010");
						}					
					}else{
						//Fica desmarcado entrar na senha da conta
						if(dbLoginedUserList !=null && dbLoginedUserList.size() >0){
							Map<String, Object> user = dbLoginedUserList.get(0);
							password_edit.setText(
								MapUtil.getString(user,"PASSWORD")
							);
							username_edit.setText(
								MapUtil.getString(user,"ACCOUNT")
							);
						}else{
							password_edit.setText("");
							username_edit.setText("");
						}
					}					
		} 
	
	});
		//Edit text account código de exclusão click ouvinte
		username_edit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Deleting a character in the account clears the password, so a saved password is
				// not sent with an edited account; any key also leaves guest mode. Returning false
				// lets the EditText still handle the key.
				if(event.getKeyCode()==KeyEvent.KEYCODE_DEL){	
					password_edit.setText("");
				}
				login_youke_login.setChecked(false);
				return false;
			}
		});
		//Modificar o botão de password click ouvinte
		edit_psw_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){//Clique no botão para modificar password
				IntentUtil.switchIntent(LoginPage.this,EditPwd.class);
			}
		} );
		//Encontre o password para clicar ouvinte
		find_psw_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				IntentUtil.switchIntent(LoginPage.this,FindPwd.class);
			}});
		//Clique em flecha ouvinte
		showuserloginButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The popup gets the same list instance that this activity filled in onCreate.
				PoPWindownUserlogin historyPopup=new PoPWindownUserlogin(LoginPage.this,dbLoginedUserList);
				historyPopup.showPopWindows();
			}});
		//clique validecode botão ouvinte
		btn_vadiecode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String account=username_edit.getText().toString();//Uma conta de entrada
				// Checks run in order: empty account, then "test" in any case, then "10010"; only
				// an account that passes all three reaches the request.
				if(account == null||account.equals("")){
					showToolTipText("帐号不能为空!");
					VibratorManeger.getInstance().vibratorExecute(LoginPage.this);
					ShowErrorViewManager.getInstance().showErrorView(username_edit);
					MusicManeger.getInstance().play(R.raw.error, 0);
			    }else if(account.equalsIgnoreCase("test")){
					showToolTipText("TEST用户无法获取验证码!");
					VibratorManeger.getInstance().vibratorExecute(LoginPage.this);
					ShowErrorViewManager.getInstance().showErrorView(username_edit);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else if(account.equalsIgnoreCase("10010")){
					showToolTipText("TEST用户不能使用找密码功能!");
					VibratorManeger.getInstance().vibratorExecute(LoginPage.this);
					ShowErrorViewManager.getInstance().showErrorView(username_edit);
					MusicManeger.getInstance().play(R.raw.error, 0);
				}else{
					vilacode_getvalidcode(account);
				}
			}
		});
	}//regListener()

	private void vilacode_getvalidcode(String account) {
		// The handler branches first on the HTTP status and then on the XML status: 200/200
		// reports that the code was sent, 407 gets its own alert, and anything else goes to the
		// base-class handlers.
		MessageHandler handler =new MessageHandler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(this.getHttpRespStatus()){
					case 200:{
						switch(this.getXmlRespStatus()){
						case 200:
							showToolTipText("验证码将通过短信的形式发送您的手机.请注意查收.");	
			    		 	break;
			    		case 407:
			    			showAlertDialog("没有找到此用户的订购信息.");	
			    			break;
			    		default:
	    				handleXmlNot200(this.getXmlRespStatus());
	    				break;
						}
						break;
					 }
					default:{
						handleHttpNot200(this.getHttpRespStatus());
						break;
					}
				}
			}
		};
		Task task =new Task();
		task.setCmd(HttpCmd.validcode.getValue());		
		ValidcodeReq vo =new ValidcodeReq();
		vo.setUsername(account);
		// Only an account of exactly eleven digits is sent: "12345678901" passes, while
		// "1234567890" (ten digits) or any letter only shows the prompt, and no request is made.
		if( account.matches("\\d{11}") ){
			vo.setPassword("");
			vo.setAccount(account);
			LogUtil.info(this.getClass(), "validcode:"+ getApp().getBaseinfo().getMobileUrl());
			vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
			task.setReqVo(vo);
			task.setHttpClient(HttpClient.getInstance());
			task.setHandler(handler);
			HttpServices.getInstance().execTaskByOneThread(task);
		}else{
			showToolTipText("请输入手机号.");
		}
	}
	/**
	 * Username and password to log in
	 * @param username
	 * @param password
	 */
	public void login(String username, String password){
		this.username=username;
		this.password=password;
		loginWithSykjV1();
	}
	private void loginWithSykjV1() {
		// The progress dialog is shown before the request, and every callback path dismisses it if
		// it is still showing.
		progressDialog.setMessage("正在登陆,请稍候...");
		progressDialog.show();
		UserServices us=new UserServices();
		us.setContext(this);
		User user =new User();
		user.setPassword(password);
		user.setUsername(username);
		us.imeilogin(user , getApp().getBaseinfo(), new ServicesCallBack(){
				public void shandleHttpNot200(int status){
					if(progressDialog.isShowing()){
							progressDialog.dismiss();
					}
					handleHttpNot200(status);
				}
				public void shandleXmlNot200(int status){
					if(progressDialog.isShowing()){
							progressDialog.dismiss();
					}
					// Status 409 offers to rebind this device; confirming opens BindUserImei with
					// the attempted username under IMEI_LOGIN_USERNAME and this class name under
					// "from".
					if(status == 409){
						showConfirmDialog("重新绑定帐号","系统检测到你在此设备上使用不同帐号登陆,是否重新绑定帐号,重新绑定需重新设置帐号的密码?" , 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									Bundle bundle =new Bundle();
									bundle.putString("from", LoginPage.class.getName());
									bundle.putString("IMEI_LOGIN_USERNAME", username);
					 				IntentUtil.switchIntent(LoginPage.this, BindUserImei.class,bundle);
								}
							}
						);
					}else{
						handleXmlNot200(status);
					}
					
				}
				// The returned data is only logged by size; the login itself goes on in
				// loginSuccess.
				public void successCallback(Vector datas){
							LogUtil.info(this.getClass(), String.valueOf(datas.size()));
							if(progressDialog.isShowing()){progressDialog.dismiss();}
							loginSuccess();
				}
		});
	}
	
	
	/**
	 * Steps run in order: clear the data cache, report the login, look up the saved row by the
	 * app's current login username, then keep or delete it.
	 */
	public void loginSuccess() {
		DataCache.getInstance().reset();//Ao alternar o estado da cache de dados para limpar
		submitPhoneInfo(username);//notificar o Servidor atual Login usuário
		//Registro salvo do usuário de login atual
		Map<String, Object> savedUser=DBUtil.bopDB(LoginPage.this).queryOne("SELECT * FROM USERLOGIN WHERE ACCOUNT = ? ", 
					new String[]{getApp().getLoginUser().getUsername()});
		
		// With "save me" checked, UserServices writes the typed credentials and the login user
		// into the local table.
		if(saveme_btn_check.isChecked()){//Se são salvos dentro do banco de dados de usuário atualização
			UserServices us=new UserServices();
			us.setContext(this);
			us.loginUserUpdateLocalDatabase(this.username,this.password,getApp().getLoginUser());
			
		}else{
			// Unchecked, the saved row is deleted only if the lookup found one, and the
			// credentials go to preferences and to the in-memory login user instead.
			if(savedUser!=null && !savedUser.isEmpty()){
				DBUtil.bopDB(LoginPage.this).execSql("DELETE FROM USERLOGIN where ACCOUNT = ? ", 
					new String[]{getApp().getLoginUser().getUsername()});
			}
			// This local SharedPreferences named SETTING_Infos hides the inherited settings field
			// inside this block.
			SharedPreferences settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
			settings.edit().
				putString("USERNAME", this.username).//记录当前用户名
				putString("PASSWORD", this.password).//记录当前密码
				commit();
			getApp().getLoginUser().setUsername(this.username).setPassword(this.password);
		}
		// initUserInfo runs asynchronously; its result lands in DataCache even though this
		// activity finishes below.
		initUserInfo();//Initializes as informações do usuário
		MusicManeger.getInstance().play(R.raw.login,0);//Saudações música de login
		Intent it = new Intent();
		it.setClass(LoginPage.this,BottomMenuHomePage.class);		
		Bundle bundle=new Bundle();
		bundle.putString("from", LoginPage.class.getName());
		it.putExtras(bundle);
		// CLEAR_TOP removes the activities above an existing home page, and the "from" extra tells
		// it that the login screen opened it.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Limpar as activities acima na pilha
		startActivity(it);
		finish();//fim activity
	}

	/**
	 * Loads the profile for the shared credentials; both error callbacks are empty, so a failure
	 * leaves DataCache without a current user info.
	 */
	private void  initUserInfo(){
		UserServices us=new UserServices();
		DefaultUser user =new DefaultUser();
		us.setContext(this);
		user.setPassword(password);
		user.setUsername(username);
		us.initsUserInfo(user, getApp().getBaseinfo(), new ServicesCallBack(){
		 
			public void shandleHttpNot200(int status) {
			}
			public void shandleXmlNot200(int status) {
			}
			public void successCallback(Vector datas) {
				// Success takes the first element as a UserInfoResp and stores it in DataCache.
				UserInfoResp r = (UserInfoResp)datas.get(0);
				LogUtil.info(this.getClass()," r.getIsptz()"+r.getIsptz());
				DataCache.getInstance().setCurrentUserInfoResp(r);
			}
		});
		
	}
	/**
	 * Submits the account and the typed code, with an empty password, to validcodelogin; the
	 * handler finishes the login when the server accepts them.
	 */
	private void vilacode_findpwd(String account,String validcode) {
		progressDialog.setMessage("正在提交信息,请稍候....");
		MessageHandler handler =new MessageHandler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// The dismiss is wrapped because the dialog may not be showing or attached when
				// the response arrives.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}				
				switch(this.getHttpRespStatus()){
					case 200:{
						switch(this.getXmlRespStatus()){
						case 200:
							LogUtil.info(this.getClass(), String.valueOf(this.getDatas().size()));
							// The first data element carries the password Base64-encoded; it is
							// decoded into the shared field before normal_logined stores it.
							ValidcodeloginResp resp=(ValidcodeloginResp)this.getDatas().get(0);
							username=account;
							password=Base64Util.getFromBASE64(resp.getPassword());
			    		 	normal_logined();
			    		 	break;
						// 401 gets a message about the username only; 402 to 409 all show the same
						// username-or-code message, and other codes go to the base handler.
						case 401:
							showAlertDialog("你输入的用户名有误 .");	
			    		 	break;
						case 402:{
							showAlertDialog("你输入的用户名或者验证码有误 .");	
			    		 	break;
						}
						case 403:{
							showAlertDialog("你输入的用户名或者验证码有误 .");	
			    		 	break;
						}
						case 404:{
							showAlertDialog("你输入的用户名或者验证码有误 .");	
			    		 	break;
						}
						case 405:{
							showAlertDialog("你输入的用户名或者验证码有误 .");
			    		 	break;
						}
						case 406://用户名或验证码 有误
						{
							showAlertDialog("你输入的用户名或者验证码有误 .");
							break;
						}
						case 407:
							showAlertDialog("你输入的用户名或者验证码有误 .");
			    		 	break;	
						case 408:
							showAlertDialog("你输入的用户名或者验证码有误 .");
			    		 	break;
						case 409:
							showAlertDialog("你输入的用户名或者验证码有误 .");
			    		 	break;
			    		default:
	    				handleXmlNot200(this.getXmlRespStatus());
	    				break;
						}
						break;
					 }
					default:{
						handleHttpNot200(this.getHttpRespStatus());
						break;
					}
				}
			}
		};
		
		Task task =new Task();
		task.setCmd(HttpCmd.validcodelogin.getValue());		
		ValidcodeloginReq vo =new ValidcodeloginReq();
		vo.setUsername(account);
		vo.setPassword("");
		vo.setAccount(account);
		vo.setValidcode(validcode);
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(handler);
		// The task is put straight on the shared tasksQueues rather than run through
		// execTaskByOneThread as in vilacode_getvalidcode.
		HttpServices.getInstance().tasksQueues.put(task);
		// The show is guarded so that a failure to display the dialog does not escape after the
		// task is queued.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}
	
	/**normal logined*/
	private void normal_logined() {
		settings.edit().
			putString("USERNAME", this.username).//记录当前用户名
			putString("PASSWORD", this.password).//记录当前密码
			commit();
		DataCache.getInstance().reset();
		getApp().getLoginUser().setUsername(this.username).setPassword(this.password);
		submitPhoneInfo(getApp().getLoginUser().getUsername());
		
		Intent it = new Intent();
		it.setClass(LoginPage.this,BottomMenuHomePage.class);		
		Bundle bundle=new Bundle();
		bundle.putString("from", LoginPage.class.getName());
		it.putExtras(bundle);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Limpar as activities acima na pilha
		startActivity(it);
		finish();//fim activity
	}

	public List getDbLoginedUserList() {
		return dbLoginedUserList;
	}

	/**
	 * Back is routed to the title-bar back handler and consumed; every other key keeps its default
	 * behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:{
				this.topLeftClickHandler();
				flag=true;
				break;
				}
			default:flag= super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}

	@Override
	public void topLeftClickHandler() {
		// When opened from WellcomePage, back asks to confirm quitting and then clears all
		// activities, restarting WellcomePage with ExitPage as "from"; from anywhere else it just
		// finishes.
		String from =getIntent().getExtras().getString("from");
		if(from!=null && from.equals(WellcomePage.class.getName())){
			DialogInterface.OnClickListener listener =new  DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {	
					Bundle bundle =new Bundle();
					bundle.putString("from", ExitPage.class.getName());
					IntentUtil.switchIntentClearAllActivityCache(LoginPage.this,WellcomePage.class,bundle);
				}								
			};
			this.showConfirmDialog("退出", "你确定要退出程序吗?", listener);
		}else{
			this.finish();
		}
	}

	@Override
	public void topRightClickHandler() {
		// The right title button opens registration.
		IntentUtil.switchIntent(this,Reguser.class);//Registrar
		
	}

	/**
	 * The title itself has no click action.
	 */
	@Override
	public void topTitleClickHandler() {
		
		
	}

}
