/*
 * Runs the exit sequence. It measures this app's network traffic since a recorded start, reports
 * it to the server, and after a short delay restarts at WellcomePage with the activity stack
 * cleared. onCreate calls reportTraffic first; it computes reportbits and queues the report task
 * without waiting for the reply. logoutFromLoginPage then starts a background thread that sleeps
 * 300 ms and signals a main-thread Handler, which performs the navigation.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.ReportbitsReq;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.IntentUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

/**
 * 退出
 * 
 */
public class ExitPage extends SuperActivity {
	/**
	 * Traffic since the recorded start in MB, rounded to two decimals; it stays 0 when the
	 * matching package is not found.
	 */
	private float reportbits;
	/**
	 * Current total traffic for the package in MB, rounded to two decimals.
	 */
	private float report_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_exit_page_r);

		reportTraffic();

		try {
			// The try and the catch both call logoutFromLoginPage, so a missing extras bundle
			// never stops the exit.
			String from = this.getIntent().getExtras().getString("from");
			logoutFromLoginPage();
		} catch (Exception e) {
			logoutFromLoginPage();
		}
	}

	public void logoutFromLoginPage() {
		// Created on the main thread, so handleMessage and the activity switch run on the UI
		// thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				IntentUtil.switchIntentClearAllActivityCache(
						ExitPage.this, WellcomePage.class);
			}
		};
		Thread t = new Thread(new GotoLauncher(handler));
		t.start();
	}

	class GotoLauncher implements Runnable {
		Handler handler = null;

		public GotoLauncher(Handler _handler) {
			handler = _handler;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(300);
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void reportTraffic() {
		
		PackageManager pckMan=getPackageManager(); 
		List<PackageInfo> packs=pckMan.getInstalledPackages(0); 
		
		String pkg="com.zentalix.rock.gdtraffic.activity.hnmobile";
		
		for(PackageInfo p:packs){ 
			if(p.packageName.equalsIgnoreCase(pkg)){
				//判断是不是系统程序  
				if((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {     
					if((p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0){
						int uid=p.applicationInfo.uid;
						// Integer division truncates to whole KB, for example 5000 bytes becomes 4
						// KB.
						long rxdata = TrafficStats.getUidRxBytes(uid)/ 1024;
						long txdata = TrafficStats.getUidTxBytes(uid)/ 1024;
						long data_total=rxdata+txdata;
						// For example, 3072 KB received plus 1024 KB sent is 4096 KB, which gives
						// 4096 / 1024.0 = 4.0 MB.
						BigDecimal b1 = new BigDecimal(data_total/ 1024.0);
						report_total = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						
						// Defaulting to the current total means that without a saved start value
						// the difference is 0.
						float tempStart =settings.getFloat(AppStaticData.START_TOTAL, report_total);	//记录的起始流量,默认当前流量
						float tempReportbits =report_total-tempStart;

						// For example, a current total of 4.0 MB and a saved start of 1.5 MB gives
						// a reportbits value of 2.5.
						BigDecimal b = new BigDecimal(tempReportbits);
						reportbits = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					}
				}   
			}			
		}
		//上报流量
		putReportbits(reportbits);
	}
/**
 * 提交服务器
 * 
 * @param reportbits
 */
	private void putReportbits(float reportbits) {
		// Both the base info and the login user are dereferenced below, so both must be set when
		// this page opens.
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		User user = getApp().getLoginUser();

		MessageHandler messageHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (getHttpRespStatus()) {

				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = getDatas();
						// A non-empty data list ends handling here with no message shown.
						if (datas != null && !datas.isEmpty()) {
							return;
						}

						Log.d("my_tag", "流量提交OK");
						showToolTipText("提交流量报告失败.");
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
		Task task = new Task();
		task.setCmd(HttpCmd.reportbits.getValue());

		ReportbitsReq vo = new ReportbitsReq();
		vo.setAccessUrl(baseinfo.getMobileUrl());
		vo.setUsername(user.getUsername());
		vo.setPassword(user.getPassword());
		// Account and username are both filled with the login user's username.
		vo.setAccount(user.getUsername());
		vo.setClienttype("android");
		vo.setBits(reportbits);

		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);

	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
