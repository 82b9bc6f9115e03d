/*
 * Shows a help web page chosen by the application's label, in a WebView with JavaScript and zoom
 * turned on and a transparent background. onCreate reads an optional "from" extra, sets up the
 * title bar, prepares the WebView in inits and then picks a help address. A label with no match
 * gets the same page as the first case.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;

public class HelpPage extends SuperTopTitleActivity {

    private static final String EMPTY_CONTENT = "        " ;

	WebView webView;
	
	String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_activity_help_page_r);
		
		Bundle b = this.getIntent().getExtras();
		// If the intent has no extras, b is null and getString throws; the catch then sets from to
		// an empty string.
		try{
			this.from = b.getString("from");
		}catch(Exception e) {
			this.from = "";
		}
		
		super.initConfig("帮助信息", true, "", false, "");
		inits();

		// 根据应用名称加载对应的帮助页面
		String curAppName = this.getString(this.getApp().getApplicationInfo().labelRes);

		if (curAppName.equals("掌上交通")) {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_gdun-trfc_help.html");
		} else if (curAppName.equals("掌沃交通")) {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_zwjt-trfc_help.html");
		} else if (curAppName.equals("江西路况")) {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_jxun-trfc_help.html");
		} else if (curAppName.equals("南昌路况")) {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_ncun-trfc_help.html");
		} else if (curAppName.equals("交通在沃")) {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_gzun-trfc_help.html");
		}  else if (curAppName.equals("龙江天翼看交通")) {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_hlj1-trfc_help.html");
		}  else if (curAppName.equals("福建路况")) {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_fjun-trfc_help.html");
		}  else {
			loadurl(webView,
					"http://traffic-help.example/webclient/all_help_about/android_gdun-trfc_help.html");
		}
	}

	/**
	 * Must run before any loadurl call, because it assigns the webView field that onCreate passes
	 * in.
	 */
	public void inits() {
		webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);// 背景透明色
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Posts the load through runOnUiThread, so it can be called from any thread; when called from
	 * onCreate on the main thread, the Runnable runs at once.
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
	public void topRightClickHandler() {

	}

	@Override
	public void topTitleClickHandler() {

	}
}
