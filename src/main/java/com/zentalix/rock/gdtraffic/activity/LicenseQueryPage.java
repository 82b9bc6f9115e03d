/*
 * Lets the user look up driving licence details. The submit button reads the licence number and
 * sequence id fields, and licenseQuery builds an Aj_licenseinfoReq carrying the login user's
 * username and password and the mobile URL from the app base info. The task goes on HttpServices'
 * tasksQueues with a MessageHandler, and then the progress dialog is shown. The handler dismisses
 * the dialog and, when both the HTTP and XML statuses are 200, hands each response's licence
 * fields to ShowIllegalInfo in a Bundle. The back key and the top-left button both finish the
 * activity.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.business.ShowIllegalInfo;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.Aj_licenseinfoReq;
import com.zentalix.zb.http.vo.Aj_licenseinfoResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.IntentUtil;

import java.util.Iterator;
import java.util.Vector;

/**
 * 驾驶证信息
 * 
 */
public class LicenseQueryPage extends SuperTopTitleActivity {

	private Button qurey_submit;
	private EditText edit_liceneseSeqid,edtt_liceneseNumber;
	
	/**
	 * Starts as an empty string, so it is non-null before onCreate overwrites it with the caller's
	 * "from" extra; Bundle.getString returns null if that key is absent.
	 */
	private String from="";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_license_query_r);

		super.initConfig("驾驶证信息", true, "", false, "");
		
		Bundle b = this.getIntent().getExtras();
		from = b.getString("from");
		
		this.regListener();

	}

	/**
	 * 注册监听器
	 */
	public void regListener() {

		qurey_submit = (Button) findViewById(R.id.qurey_submit);
		edtt_liceneseNumber = (EditText)findViewById(R.id.edtt_liceneseNumber);
		edit_liceneseSeqid = (EditText)findViewById(R.id.edit_liceneseSeqid);
		
		qurey_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Both values are passed on as typed, with no trimming or emptiness check. A wrong
				// or empty entry shows up only as an empty data list or a non-200 XML status in
				// the handler.
				String liceneseNumber = edtt_liceneseNumber.getText().toString();
				String liceneseSeqid = edit_liceneseSeqid.getText().toString();
				
				licenseQuery(liceneseNumber,liceneseSeqid);
			}
		});

	}
	

	private void licenseQuery(String liceneseNumber,String liceneseSeqid) {

		// The message is set here, but the dialog is shown only at the end of this method, after
		// the task has been queued.
		progressDialog.setMessage("正在提交数据.请稍候...");

		MessageHandler messageHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.i("data", "status:"+this.getHttpRespStatus());
				
				// The outer switch tests the HTTP status and the inner one the status inside the
				// XML reply. Only 200/200 with a non-empty data list reaches the detail screen. A
				// non-200 HTTP status is only logged, and the user sees just the dialog closing.
				switch (this.getHttpRespStatus()) {
				
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = this.getDatas();
						Log.d("my_tag", "resp:"+this.getSearchmessage()+this.getSearchstatus());
						if(datas.size()>0){
							Iterator<Resp> i = datas.iterator();
							
							while (i.hasNext()) {
								
								// Each item is cast to Aj_licenseinfoResp, so the data vector for
								// this command must hold only that type; any other Resp subtype
								// throws ClassCastException. IntentUtil.switchIntent is called
								// once per item.
								Aj_licenseinfoResp resp = (Aj_licenseinfoResp) i.next();
								
								Bundle bundle = new Bundle();
								bundle.putCharSequence("obj", resp.toString());
								// The bundle carries the whole response as text under "obj", the
								// sending page's class name under "from", and five licence fields
								// under their own keys.
								bundle.putString("from",LicenseQueryPage.class.getName());
								
								bundle.putString("LicenseName", resp.getLicenseName());
								bundle.putString("LicenseCarType", resp.getLicenseCarType());
								bundle.putString("UpdateLicenseDate", resp.getUpdateLicenseDate());
								bundle.putString("Point", resp.getPoint());
								bundle.putString("LicenseStatus", resp.getLicenseStatus());
								
								IntentUtil.switchIntent(LicenseQueryPage.this, ShowIllegalInfo.class, bundle);
							}

						}else {
							showToolTipText("查询有误，请输入正确的信息！");
						}
						
						Log.d("my_tag", "OK!");
						break;
					default:
						showToolTipText("查询有误，请检查输入信息是否正确！");
						Log.d("my_tag", "http---200,xml---!200！");
						break;
					}
					break;
				default:
					Log.d("my_tag", "http---!200,xml---!200！");
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.aj_licenseinfo.getValue());
		
		Aj_licenseinfoReq vo = new Aj_licenseinfoReq();
		
		// The credentials come from the app's current login user, so getLoginUser must return a
		// user before a query can be built.
		vo.setUsername(this.getApp().getLoginUser().getUsername());
		vo.setPassword(this.getApp().getLoginUser().getPassword());
		vo.setAccessUrl(this.getApp().getBaseinfo().getMobileUrl());
		vo.setLiceneseNumber(liceneseNumber);
		vo.setLiceneseSeqid(liceneseSeqid);
		// The regex drops every <username>…</username> and <password>…</password> element from the
		// logged XML. The \1 backreference makes each closing tag match its opening one.
		Log.d("my_tag", vo.getReqXml().replaceAll("<(username|password)>[^<]*</\\1>", ""));
		
		task.setReqVo(vo);

		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);

		// The task is queued rather than run here; its result reaches the messageHandler built
		// above.
		HttpServices.getInstance().tasksQueues.put(task);
		progressDialog.show();
		
	}

	// 按返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and is routed to the same handler as the top-left
		// title button, so both close the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			topLeftClickHandler();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void topLeftClickHandler() {
		this.finish();
	}

	@Override
	public void topTitleClickHandler() {
	}

	@Override
	public void topRightClickHandler() {
	}
}
