/*
 * Releases application resources, then about 300 ms later returns to the welcome page with all
 * earlier activities cleared, using a background thread that messages a main-thread handler.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.zb.util.IntentUtil;

/**
 * 用户退出页面.
 */
public class GdUnicomExitPage extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_exit_page_r);
		
		try{
			// A failure while releasing resources is only printed, so the jump to the welcome page
			// still happens.
			getApp().destroyApplication();
			info("返回时释放资源 成功");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// 清空堆栈中的activity后返回到欢迎界面
		try {
			// Both paths call logoutFromLoginPage, so neither the "from" extra nor a missing
			// extras bundle, which makes this line throw, changes the outcome.
			getIntent().getExtras().getString("from");
			logoutFromLoginPage();
		} catch (Exception e) {
			logoutFromLoginPage();
		}
	}

	public void logoutFromLoginPage() {
		// 延时后清空所有的activity并跳转到欢迎界面
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				IntentUtil.switchIntentClearAllActivityCache(GdUnicomExitPage.this, WellcomePage.class);
			}
		};
		Thread t = new Thread(new GotoLauncher(handler));
		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class GotoLauncher implements Runnable {
		Handler handler;
		public GotoLauncher(Handler _handler) {
			this.handler = _handler;
		}
		public void run() {
			try {
				// The jump happens about 300 ms after the thread starts. An interrupt skips
				// sendEmptyMessage, so no jump happens at all.
				Thread.sleep(300);
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
