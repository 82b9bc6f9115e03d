/*
 * Shows a fixed help web page in a WebView under a title bar whose left button closes the page.
 * inits configures the WebView and must run before loadurl, which uses the webView field.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;

/**
 *  关于软件 帮助文档
 */
public class GdUnicomHelpPage extends SuperTopTitleActivity {
	
	/**
	 * Assigned in inits and null before that.
	 */
	WebView webView;
	
	String from = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_help_page_r);
		getIntent().getExtras();
		
		super.initConfig("帮助信息", true, "",false,"");
		// Must come before loadurl, since it assigns webView.
		inits();
		this.loadurl(webView,"http://help.example/webclient/unicom_superyeye_kanjia_help.html");
	}
	 
    public void inits() {
    	   webView = (WebView) findViewById(R.id.webview);   
    	   webView.setBackgroundColor(Color.TRANSPARENT);   
    	   // 设置WebView属性，能够执行Javascript脚本   
    	   webView.getSettings().setJavaScriptEnabled(true);   
    	   // Zoom, light touch and multiple windows are enabled on the same settings object that
    	   // has JavaScript turned on.
    	   webView.getSettings().setSupportZoom(true);   
    	   webView.getSettings().setLightTouchEnabled(true);   
    	   webView.getSettings().setSupportMultipleWindows(true);   
    	   webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
 
    /**
     * 使用webview加载URL.
     * @param view
     * @param url
     */
    public void loadurl(final WebView view,final String url){
    	  // WebView calls belong on the UI thread, so the load goes through runOnUiThread. Called
    	  // from the main thread, as in onCreate, it runs at once.
    	  runOnUiThread(new Runnable(){   
              public void run() {   
              	view.loadUrl(url);   
              }   
          });
    }

	@Override
	public void topLeftClickHandler() {
		// The title bar's left button just closes the help page.
		finish();
	}

	@Override
	public void topRightClickHandler() {
		
	}
	
	@Override
	public void topTitleClickHandler() {
		
	}
}
