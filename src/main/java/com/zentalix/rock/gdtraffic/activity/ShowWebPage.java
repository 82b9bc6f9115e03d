/*
 * Activity that shows one URL in a WebView, taking the URL and the title from intent extras. inits
 * must run before the first loadurl because it assigns webView. Link clicks go back through
 * loadurl, so navigation stays in this view. The hardware back key closes the page outright, while
 * the top-right button steps back through web history.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;

@SuppressLint("SetJavaScriptEnabled")
public class ShowWebPage extends SuperTopTitleActivity {
    /**
     * Keys of the intent extras read in onCreate and inits.
     */
    public static final String SHOW_URL = "SHOW_URL";
    public static final String SHOW_TEXT = "SHOW_TEXT";
    public static final String WEBVIEW_BG = "WEBVIEW_BG";

    WebView webView;

    private String showurl;
    private String showtext;
    private int webViewBg = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showwebpage);

        super.initConfig("", true, "", true, "网页返回");

        //1.读取传递过来的参数
        try {
            Bundle bundle = getIntent().getExtras();
            showurl = bundle.getString(SHOW_URL);
            showtext = bundle.getString(SHOW_TEXT);

            // 设置标题
            super.resetTitile(showtext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //2.初始化，加载网站
        inits();
        // Must follow inits, which assigns webView.
        loadurl(webView, showurl);
    }

    public void inits() {

        webView = (WebView) findViewById(R.id.webview);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        // 可任意比例缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLightTouchEnabled(true);
        // 多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        // Only an explicit true for WEBVIEW_BG keeps the default background; false, an absent key
        // and missing extras all make it transparent.
        try {
            Bundle bundle = getIntent().getExtras();
            boolean isSetBg = bundle.getBoolean(WEBVIEW_BG);
            if (!isSetBg) {
                webView.setBackgroundColor(Color.TRANSPARENT); // 设置透明
            }
        } catch (Exception e) {
            webView.setBackgroundColor(Color.TRANSPARENT); // 设置透明
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true after loading the URL here keeps followed links in this WebView rather
        // than handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadurl(view, url);
                return true;
            }
        });
    }

    /**
     * Posts loadUrl to the UI thread; when already on the UI thread, runOnUiThread runs it at
     * once.
     */
    public void loadurl(final WebView view, final String url) {
        runOnUiThread(new Runnable() {
            public void run() {
                view.loadUrl(url);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back closes the activity through topLeftClickHandler without stepping through web
        // history; other keys return false and are not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            topLeftClickHandler();
            flag = true;
        }
        return flag;
    }

    /**
     * Steps back in web history while possible and finishes the activity once at the first page.
     */
    public void goBackButtonClickHandler() {
        if (webView.canGoBack()) {
            webView.goBack(); //返回到上一个动作
        } else {
            finish();
        }
    }

    public int getWebViewBg() {
        return webViewBg;
    }

    public void setWebViewBg(int webViewBg) {
        this.webViewBg = webViewBg;
    }

    @Override
    public void topTitleClickHandler() { }

    @Override
    public void topLeftClickHandler() {
        finish();
    }

    @Override
    public void topRightClickHandler() {
        // Unlike goBackButtonClickHandler, at the first page this shows a tooltip instead of
        // closing.
        if (webView.canGoBack()) {
            webView.goBack(); //返回到上一个动作
        } else {
            showToolTipText("网页已返回至顶层!");
        }
    }

}
