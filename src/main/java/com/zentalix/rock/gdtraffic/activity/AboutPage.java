/*
 * Shows the app's about screen: the app name with its version, an icon chosen by the app label,
 * and a web page loaded into a WebView. onCreate sets the layout and top bar, calls inits to fill
 * the name and icon and set up the WebView, then compares the label with a fixed list of names to
 * choose the page URL, using the first URL when no name matches. The left button closes the
 * screen; the title and right button do nothing.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;

/**
 * 关于界面
 *
 */
public class AboutPage extends SuperTopTitleActivity {
	private TextView text_app_name;
	private ImageView image_app_icon;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_about_r);
		// Shows the left button with empty text and hides the right one; the left tap is handled
		// by topLeftClickHandler below.
		super.initConfig("软件信息", true, "",
				false, "");

		// Must run before the URL choice below, because it assigns webView, which loadurl uses.
		inits();//初始化

		// The label resource of the application is resolved to text so it can be compared with
		// each known name; comparison is exact, so any other label falls to the final else.
		String curAppName = this.getString(
				this.getApp().getApplicationInfo().labelRes);
		
		if (curAppName.equals("掌上交通")) {
			loadurl(webView,
					"http://help.example/webclient/all_help_about/android_gdun-trfc_about.html");
        }else if (curAppName.equals("掌沃交通")) {
        	loadurl(webView,
					"http://help.example/webclient/all_help_about/android_zwjt-trfc_about.html");
		}else if (curAppName.equals("江西路况")) {
			loadurl(webView,
					"http://help.example/webclient/all_help_about/android_jxun-trfc_about.html");
		}else if (curAppName.equals("南昌路况")) {
			loadurl(webView,
					"http://help.example/webclient/all_help_about/android_ncun-trfc_about.html");
		}else if (curAppName.equals("交通在沃")) {
			loadurl(webView,
					"http://help.example/webclient/all_help_about/android_gzun-trfc_about.html");
		}else if (curAppName.equals("龙江天翼看交通")) {
			loadurl(webView,
					"http://help.example/webclient/all_help_about/android_hlj1-trfc_about.html");
		}else if (curAppName.equals("福建路况")) {
			loadurl(webView,
					"http://help.example/webclient/all_help_about/android_fjun-trfc_about.html");
		}else{
			loadurl(webView,
					"http://help.example/webclient/all_help_about/android_gdun-trfc_about.html");
		}
		

	}

	public void inits() {
		this.text_app_name = ((TextView) findViewById(R.id.text_app_name));
		// The name line is the app_name string, two spaces, "V" and the version_name entry of the
		// map getVersion returns.
		this.text_app_name.setText(this.getString(R.string.app_name) + "  V"
				+ getVersion().get("version_name"));
		this.image_app_icon = ((ImageView) findViewById(R.id.image_app_icon));
		
		//按应用名称设置图标
		if (this.getString(this.getApp().getApplicationInfo().labelRes).equals("掌上交通")) {
			this.image_app_icon.setBackgroundResource(R.drawable.icon_gd);
		}
		if (this.getString(this.getApp().getApplicationInfo().labelRes).equals("交通在沃")) {
			this.image_app_icon.setBackgroundResource(R.drawable.icon_gz);
		}
		if (this.getString(this.getApp().getApplicationInfo().labelRes).equals("移动大眼睛")) {
			this.image_app_icon.setBackgroundResource(R.drawable.icon_tj);
		}
		if (this.getString(this.getApp().getApplicationInfo().labelRes).equals("龙江天翼看交通")) {
			this.image_app_icon.setBackgroundResource(R.drawable.ljtykjt_icon);
		}
		if (this.getString(this.getApp().getApplicationInfo().labelRes).equals("福建路况")) {
			this.image_app_icon.setBackgroundResource(R.drawable.icon_fj);
		}
		if (this.getString(this.getApp().getApplicationInfo().labelRes).equals("江西路况")) {
			this.image_app_icon.setBackgroundResource(R.drawable.icon_jx);
		}
		if (this.getString(this.getApp().getApplicationInfo().labelRes).equals("南昌路况")) {
			this.image_app_icon.setBackgroundResource(R.drawable.icon_jxnc);
		}

	
		this.webView = ((WebView) findViewById(R.id.webview));
		// JavaScript, zoom and multiple windows are turned on for the pages loaded by loadurl.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setSupportMultipleWindows(true);
		// Scroll bars draw over the content without adding padding.
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	public void loadurl(final WebView view, final String url) {
		// Posts the load to the UI thread; when already on it, as from onCreate, runOnUiThread
		// runs the load at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}
	
	@Override
	public void topLeftClickHandler() {
		// Closes the about screen and returns to the previous one.
		finish();
	}
	
	@Override
	public void topTitleClickHandler() {
		
	}

	@Override
	public void topRightClickHandler() {
		
	}
	
}
