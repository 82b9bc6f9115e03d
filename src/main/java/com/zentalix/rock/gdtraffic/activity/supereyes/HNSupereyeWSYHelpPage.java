/*
 * Shows a fixed help page in a WebView below the shared title bar. onCreate must set the layout
 * before inits looks up the WebView, and inits must run before loadurl uses it; JavaScript and
 * zoom are turned on.
 */
package com.zentalix.rock.gdtraffic.activity.supereyes;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;

public class HNSupereyeWSYHelpPage extends SuperTopTitleActivity {
	
	WebView webView;
	String from = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_help_page_r);	
		getIntent().getExtras();
		super.initConfig("帮助信息", true, "", false,"");
		inits();
		// loadurl depends on inits having already set webView.
		loadurl(webView,"http://help.example/webclient/help_about.html");
	}
	
	public void inits(){
		webView = (WebView)findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		websettings.setLightTouchEnabled(true);
		websettings.setSupportMultipleWindows(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	/**
	 * Posts the load onto the UI thread; called from onCreate, which is already on it, the load
	 * runs at once.
	 */
	public void loadurl(final WebView view, final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});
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
