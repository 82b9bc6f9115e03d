/*
 * Agreement-and-submit screen for an ADSL account: it loads the agreement page into a WebView and
 * pre-fills the account saved in the app settings. Submitting is refused until the agreement
 * checkbox is ticked. The account is sent as a Task on the shared HttpServices queue along with
 * fixed request credentials. On success a dialog confirms the binding; pressing it stores the
 * account for next time, saves and installs a fixed "10010" user as the login user, and closes the
 * screen.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.services.LoginUserManager;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.AdslAccountReq;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;

public class GdUnicomSubmitAdsl extends SuperTopTitleActivity {
	WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdunicom_submit_adsl);
		super.initConfig("阅读协议后提交帐号", true, "", false, "");
		this.initsWebView();
		// The Handler is created on the main thread, so its handleMessage already runs there;
		// loadurl still posts through runOnUiThread.
		final Handler loadHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loadurl(webView, "http://portal.example/webclient/unicom_adsl_submit.html");
			}
		};
		
		EditText edtt_adsl=(EditText)findViewById(R.id.edtt_adsl);
		// The empty default means the field starts blank until a successful submission has stored
		// an account.
		String edtt_adslStr=getApp().getSettings().getString("ADSL_ACCOUNT", "");
		edtt_adsl.getText().append(edtt_adslStr);

		this.initsEvent();
		
		// The thread only posts an empty message, so the page load happens after onCreate has
		// returned and the message queue is processed.
		new Thread(){
			public void run() {
				loadHandler.sendEmptyMessage(0);
			};
		}.start();
		
        // A value of 0 is SOFT_INPUT_STATE_UNSPECIFIED. In that case the window is set to hidden,
        // and then only the attribute field is reset, without calling setSoftInputMode again.
        if(this.getWindow().getAttributes().softInputMode==0)
            {
                ////最好是在onCreate()中调用开始就让键盘不弹出
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                //之后再设置让其弹出
                getWindow().getAttributes().softInputMode=WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
            }
        // If the current state is visible, both the window setting and the attribute field are
        // forced to hidden.
        android.view.WindowManager.LayoutParams  params = getWindow().getAttributes();
      //这个获取的是当前Activity的软键盘状态
      if (params.softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
          {
              getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
              params.softInputMode=WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
          }
	}

	public void initsWebView() {
		webView=(WebView)findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// JavaScript, zoom and multiple windows are enabled for the loaded page; the transparent
		// background lets the layout show behind it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView .getSettings(). setSupportZoom (true);
		webView .getSettings(). setLightTouchEnabled(true);
		webView .getSettings(). setSupportMultipleWindows(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
	public void loadurl(final WebView view,final String url){
		runOnUiThread(new Runnable(){
			public void run() {
				view.loadUrl(url);
			};
		});
	}
	public void initsEvent() {
		Button login_submit=(Button)findViewById(R.id.login_submit);
		login_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is looked up on every click, so its current state decides whether
				// submitAdsl runs.
				CheckBox checkBox1_seeOk=(CheckBox)findViewById(R.id.checkBox1_seeOk);
				if (checkBox1_seeOk.isChecked()) {
					submitAdsl();
				}else {
					showToolTipText("请先阅读协议并确定.谢谢!");
				}
			}
		});
	}
	public void submitAdsl() {
		final	EditText edtt_adsl=(EditText)findViewById(R.id.edtt_adsl);
		// There is no trim, so an account made only of spaces passes this check and is sent as is.
		if (edtt_adsl.getText().toString()==null||"".equals(edtt_adsl.getText().toString())) {
			 showToolTipText("ADSL帐号不能为空!");
			 VibratorManeger.getInstance().vibratorExecute(this);
			 ShowErrorViewManager.getInstance().showErrorView(edtt_adsl);
			 MusicManeger.getInstance().play(R.raw.error, 0);
			return;
		}

	// edtt_adsl is captured as final, so the dialog text and the saved setting read the field's
	// text when the response arrives, not when it was sent.
	final	MessageHandler messageHandler=new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						String message="恭喜您:您已成功参与“由你开心线上体验有奖活动”，已绑定您的宽带账号("+edtt_adsl.getText().toString()+")。多次登录体验可累计积分，积分越高，获得抽奖的几率越大。点击确定开始体验。";
						showAlertDialog(message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// A fixed username and password pair, both "10010", is saved as
								// the last login user and also set as the app's current login
								// user.
								User lastUser=new User();
								lastUser.setUsername("10010");
								lastUser.setPassword("10010");
								// commit writes the account synchronously, so the next onCreate
								// pre-fills it.
								getApp().getSettings().edit().putString("ADSL_ACCOUNT", edtt_adsl.getText().toString()).commit();
								LoginUserManager lm=new LoginUserManager();
								lm.setContext(GdUnicomSubmitAdsl.this);
								lm.saveLastLoginUser(lastUser);
								getApp().setLoginUser(lastUser);
								Bundle bundle=new Bundle();
								bundle.putString("from", GdUnicomReguser.class.getName());
								GdUnicomSubmitAdsl.this.finish();
							}
						});
						break;
					default:
						// Every body status other than 200 gives the same maintenance message, and
						// every HTTP failure gives the network message below.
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
		task.setCmd(HttpCmd.sumbitadslaccount.getValue());

		AdslAccountReq vo=new AdslAccountReq();
		vo.setUsername("YOUR_ADSL_API_USERNAME");
		vo.setPassword("YOUR_ADSL_API_PASSWORD");
		vo.setAdsaccount(edtt_adsl.getText().toString());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		task.setReqVo(vo);

		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);

		// The task is queued first, and the progress dialog is shown afterwards; the handler
		// dismisses it when the task completes.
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
