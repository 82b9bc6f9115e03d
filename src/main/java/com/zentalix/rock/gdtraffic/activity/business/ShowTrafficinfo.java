/*
 * Shows the details of one traffic item held in DataCache, which is either a one-way road
 * restriction or a news item; the runtime class of the cached "obj" entry decides which. A
 * restriction only fills the header text views and loads its image URL into the image WebView. A
 * news item fills the header, shows the image WebView when it has an image URL, configures that
 * WebView, and queues an HTTP request for the body. The request's handler later passes the
 * returned records to initInfoContent, which renders the body as HTML in a second WebView. A
 * progress dialog is shown once the task is queued, and the handler dismisses it.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.LimitroadinfoResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.TrafficinfoContentReq;
import com.zentalix.zb.http.vo.TrafficinfoContentResp;
import com.zentalix.zb.http.vo.TrafficinfoResp;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ShowTrafficinfo extends SuperTopTitleActivity {
	
	/**
	 * Holds the restriction's orderon or the news item's trafficinfoseqid; only the news path
	 * sends it, as the request id.
	 */
	private int currentTrafficInfoId;
	/**
	 * Set only on the news path; a null or empty value leaves the image WebView as the layout
	 * defines it.
	 */
	private String imageUrl = "";

	private WebView webview;
	private WebView trfficInfoText;

	private TextView contentTextView;
	/**
	 * Static so the anonymous handler can build its Toast from it; onCreate sets it before any
	 * request is queued.
	 */
	public static Context mContex;
	
	private static final String EMPTY_CONTENT="        ";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_show_trafficinfo_r);
		mContex = this;
		
		// The map must hold a non-null "obj" entry, or getClass throws. The match is on the exact
		// class name, so a subclass of LimitroadinfoResp would take the news branch and fail the
		// TrafficinfoResp cast.
		Map<String, Object> resp = DataCache.getInstance()
				.getCurrentTrafficInfo();
		// 判断返回的实体，可能是限制的情况，也可能是新闻资讯的情况
		if (resp.get("obj").getClass().getName()
				.equals("com.zentalix.zb.http.vo.LimitroadinfoResp")) {
			super.initConfig("单行道限行", true, "", false, "");
			LimitroadinfoResp vo = (LimitroadinfoResp) resp.get("obj");
			// This path requests no body, so contentTextView is looked up but not filled here.
			currentTrafficInfoId = vo.getOrderon();

			((TextView) findViewById(R.id.text_title)).setText(vo.getTitle());
			((TextView) findViewById(R.id.text_publish_time)).setText(vo
					.getTimearea());
			((TextView) findViewById(R.id.text_publishman)).setText(vo
					.getArea());
			contentTextView = (TextView) findViewById(R.id.text_content);

			WebView webView = (WebView) findViewById(R.id.webview);
			webView.loadUrl(vo.getImageurl());

		} else {
			super.initConfig("资讯详情", true, "", false, "");
			TrafficinfoResp vo = (TrafficinfoResp) resp.get("obj");
			imageUrl = vo.getImageurls();
			currentTrafficInfoId = vo.getTrafficinfoseqid();

			((TextView) findViewById(R.id.text_title)).setText(vo.getTitle());
			((TextView) findViewById(R.id.text_publish_time)).setText(vo
					.getPublishtime());
			((TextView) findViewById(R.id.text_publishman)).setText(vo
					.getPublishman());
			trfficInfoText = (WebView) findViewById(R.id.webviewtrffictext);
			contentTextView = (TextView) findViewById(R.id.text_content);

			WebView webView = (WebView) findViewById(R.id.webview);
			// The image is shown only for a non-empty URL, and SINGLE_COLUMN fits its content to
			// the view width.
			if (null == imageUrl || imageUrl.equals("")) {
			} else {
				webView.setVisibility(View.VISIBLE);
				WebSettings webSettings = webView.getSettings();
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

				webView.loadUrl(imageUrl);
			}

			initsWebView();
			// Must run after currentTrafficInfoId is assigned above, because the request carries
			// that id.
			getInfoContentDatas();

		}

	}

	/**
	 * Builds the content request from the logged-in user's credentials, the base info's mobile URL
	 * and the current id. It then hands the task to the HttpServices queue, and the handler runs
	 * once the response arrives. getApp() must return a non-null user and base info here.
	 */
	private void getInfoContentDatas() {

		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is dismissed before any status is checked, so every outcome,
				// including errors, closes it.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The data is read only when both the HTTP status and the XML status are 200; any
				// other status goes to the inherited handleHttpNot200 or handleXmlNot200.
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = this.getDatas();
						Log.d("my_tag", "---ShowTrafficinfo---gsdatas"
								+ (datas == null ? 0 : datas.size()));

						// A null or empty result shows a short toast; otherwise the records are
						// rendered and the method returns.
						if (null == datas || datas.isEmpty()) {
							Toast.makeText(mContex, "没有加载到数据.",
									Toast.LENGTH_SHORT).show();
						} else {
							initInfoContent(datas);
							return;
						}
						break;
					default:
						Log.d("my_tag", "http---200,xml---!200！");
						handleXmlNot200(getXmlRespStatus());
						break;
					}

					break;
				default:
					Log.d("my_tag", "http---!200！");
					handleHttpNot200(getHttpRespStatus());
					break;
				}

			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.trafficinfocontent.getValue());
		TrafficinfoContentReq vo = new TrafficinfoContentReq();
		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		vo.setId(currentTrafficInfoId);

		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);

		HttpServices.getInstance().tasksQueues.put(task);
		progressDialog.setMessage("正在获取数据.请稍等...");
		progressDialog.show();

	}

	/**
	 * Only the first record is read, and it must be a TrafficinfoContentResp. A null or empty
	 * content string leaves the text WebView untouched.
	 */
	public void initInfoContent(Vector datas) {
		Iterator iterator = datas.iterator();
		if (iterator.hasNext()) {
			TrafficinfoContentResp vo = (TrafficinfoContentResp) iterator
					.next();
			String tempContent = vo.getContent();
			if (null==tempContent || tempContent.equals("")) {
			} else {
				trfficInfoText.setVisibility(View.VISIBLE);
				initContentHtml(tempContent);
			}
		}
	}

	private void initContentHtml(String content) {
		// With a null base URL, the content is inserted unescaped into the body of a minimal HTML
		// page and decoded as UTF-8.
		trfficInfoText.loadDataWithBaseURL(
				null,
				"<html><head><title>资讯详情</title></head><body>"
						+ content+"</body></html>",
				"text/html", "utf-8", null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initsWebView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true); // 设置支持JavaScript
		webview.getSettings().setSupportZoom(true); // 设置支持放大缩小功能
		webview.getSettings().setLightTouchEnabled(true); // 设定是否在触摸事件时给于高亮的反馈
		webview.getSettings().setSupportMultipleWindows(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setBackgroundColor(Color.TRANSPARENT);

		// Returning true stops the WebView from following the link itself; loadWebViewUrl then
		// loads the same URL into the view that raised the event.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				loadWebViewUrl(view, url);
				return true;

			}
		});

	}

	public void loadWebViewUrl(final WebView view, final String url) {
		// A WebView may only be used on the UI thread, so the load is posted to it.
		view.post(new Runnable() {

			@Override
			public void run() {
				view.loadUrl(url);
			}

		});

	}

	/**
	 * Replaces every URLSpan with a MyURLSpan over the same range. Because clearSpans runs first,
	 * all other spans are dropped. For example, text with one link over characters 4 to 10 ends up
	 * with a single MyURLSpan over 4 to 10. Text that is not Spannable is left unchanged.
	 */
	private void setUrlClick(TextView tv) {
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan urls[] = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(style);
		}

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

	/**
	 * Back finishes the activity and reports the key as handled; every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return false;
	}

	/**
	 * Holds the target of the URLSpan it replaces.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
		}
	}

}
