/*
 * Shows a three-tab news screen: two tabs hold lists of traffic-info items fetched from the
 * server, and the third tab holds a WebView showing a fixed page. onCreate calls selectProduct,
 * which shows a progress dialog and queues a mobile-client config request. analyseMobileclientcfg
 * reads that reply and, for each entry titled like one of the two list tabs, stores its typeid in
 * typeId and queues a traffic-info request for that type. Each reply rebuilds its item list and
 * then both list adapters. Tapping an item puts its map into DataCache and opens ShowTrafficinfo.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.util.GlobalUtils;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.MobileclientcfgReq;
import com.zentalix.zb.http.vo.MobileclientcfgResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.TrafficinfoReq;
import com.zentalix.zb.http.vo.TrafficinfoResp;
import com.zentalix.zb.util.IntentUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 最新资讯的tab选项卡显示列表
 */
public class JXNCTrafficInfoList extends SuperTopTitleActivity {

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	/**
	 * Class name of the launching screen, read from the intent extra "from"; it stays null when
	 * the intent has no extras.
	 */
	public String from;
	private CornerListView infos_common_list;
	private CornerListView infos_traffic_list;
	private WebView infos_traffic_webview;
	private String default_app_id;

	/**
	 * One map per item from a "公共出行" reply. Both adapters and the click listeners index these
	 * lists directly, so list positions must match adapter positions.
	 */
	public List<HashMap<String, Object>> notifyCommonDatas = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> notifyTrafficDatas = new ArrayList<HashMap<String, Object>>();

	/**
	 * Type id of the list being requested. It is written just before each list request is built
	 * and read while building it, so the two requests can share one field.
	 */
	public int typeId;
	public static final String TAG = "my_tag";

	/**
	 * Static handle to the latest instance, used as the Context for toasts inside the network
	 * handlers.
	 */
	public static Context mContex;

	private String TAB1 = "公共出行";
	private String TAB2 = "交通信息";
	private String TAB3 = "交委微博";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_trafficinfo_jxnc_lth);
		super.initConfig("最新资讯", true, "", false, "");

		Bundle extras = getIntent().getExtras();
		try {
			// When the intent carries no extras, getExtras returns null; the resulting
			// NullPointerException is swallowed and from stays null.
			from = extras.getString("from");
		} catch (Exception e) {
		}
		selectProduct(DataCache.getInstance().getCurrentFindproductlistResp());
		mContex = this;
		default_app_id = getString(R.string.default_app_id);
		AppStaticData.currentId = settings.getString("K_APP_ID",
				default_app_id);
		// 初始化tab组件
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Pulls the top and bottom padding in by 5 pixels each.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost
				.getPaddingTop() - 5, mTabHost.getPaddingRight(), mTabHost
				.getPaddingBottom() - 5);
		// setup must run before addTab, because this TabHost is found by id rather than hosted by
		// a TabActivity.
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(TAB1)
				.setContent(R.id.infos_common_list));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(TAB2)
				.setContent(R.id.infos_traffic_list));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(TAB3)
				.setContent(R.id.webview));
		mTabHost.setCurrentTab(0);
		mTabWidget = mTabHost.getTabWidget();
		mTabWidget.setBackgroundColor(getResources().getColor(R.color.transparent01));
		// Tab 0 is current at this point, so only the first indicator gets the focused background.
		// Each indicator is fixed at 60 px high and 150 px wide, with 15 sp white titles.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View view = mTabWidget.getChildAt(i);
			if (mTabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.menu2_focus));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_menu2));
			}
			// 设置宽度
			mTabWidget.getChildAt(i).getLayoutParams().height = 60;
			int ww = GlobalUtils.getInstance().getScreenWidth() / 3;
			mTabWidget.getChildAt(i).getLayoutParams().width = 150;
			// 设置字体颜色
			TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(15);
			tv.setTextColor(getResources().getColor(R.color.white));

		}

		// 监听tab选择变化
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// Repaints every indicator on each change, so exactly one tab, the current one,
			// carries the focused background.
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					View view = mTabWidget.getChildAt(i);
					if (mTabHost.getCurrentTab() == i) {
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.menu2_focus));
					} else {
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_menu2));
					}
				}
			}
		});
		// Must run in onCreate, because putInfoListItem later uses the list fields that this
		// method binds.
		addInfoListListener();
	}

	// 最新资讯list监听动作
	public void addInfoListListener() {
		infos_common_list = (CornerListView) findViewById(R.id.infos_common_list);
		infos_common_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position comes straight from the adapter, which is backed by
				// notifyCommonDatas, so it maps to the same item.
				Map<String, Object> item = notifyCommonDatas
						.get(position);
				DataCache.getInstance().setCurrentTrafficInfo(item);
				IntentUtil.switchIntent(JXNCTrafficInfoList.this,
						ShowTrafficinfo.class);
			}

		});
		infos_traffic_list = (CornerListView) findViewById(R.id.infos_traffic_list);
		infos_traffic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item = notifyTrafficDatas
						.get(position);
				DataCache.getInstance().setCurrentTrafficInfo(item);
				IntentUtil.switchIntent(JXNCTrafficInfoList.this,
						ShowTrafficinfo.class);
			}

		});
		infos_traffic_webview = (WebView) findViewById(R.id.webview);
		infos_traffic_webview.getSettings().setBuiltInZoomControls(true);
		infos_traffic_webview.setBackgroundColor(Color.TRANSPARENT); // 背景透明
		infos_traffic_webview.getSettings().setJavaScriptEnabled(true);
		infos_traffic_webview.getSettings().setSupportZoom(true);
		infos_traffic_webview.getSettings().setLightTouchEnabled(true);
		infos_traffic_webview.getSettings().setSupportMultipleWindows(true);
		infos_traffic_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		
		// Returning true after loading the URL ourselves keeps every link the page opens inside
		// this WebView.
		infos_traffic_webview.setWebViewClient(new WebViewClient(){   
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				loadurl(view,url);
                return true;   
            }   
        });   
		
		loadurl(infos_traffic_webview,"http://weibo.example/u/1000000000");
	}

	
	/**
	 * Posts loadUrl to the UI thread, so callers on any thread can use it.
	 */
	public void loadurl(final WebView view ,final String url)
	{
      runOnUiThread(new Runnable()
      {
      public void run() {
    	  view.loadUrl(url); 
    	  }   
      });
	}
	// 加载最新资讯数据方法---公共出行
	public void initInfosCommon(List datas) {
		// Clearing first makes each reply replace the list rather than append to it. Every element
		// must be a TrafficinfoResp or the cast throws ClassCastException.
		notifyCommonDatas.clear();
		for (Iterator i = datas.iterator(); i.hasNext();) {
			TrafficinfoResp vo = (TrafficinfoResp) i.next();
			loadItemCommon(vo);
		}
		// Rebuilds the adapters for both tabs, not only this one.
		putInfoListItem();
	}

	// 加载最新资讯数据方法---公共出行
	public void loadItemCommon(TrafficinfoResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("obj", vo);
		// The list row title joins the item title and its publish time with a newline, e.g. "Road
		// closed\n10:00". The publish time is also stored on its own for the second text view.
		map.put("title", vo.getTitle() + "\n" + vo.getPublishtime());
		map.put("publishtime", vo.getPublishtime());
		map.put("publishman", vo.getPublishman());
		notifyCommonDatas.add(map);
	}
	
	// 加载最新资讯数据方法---交通信息
	public void initInfosTraffic(List datas) {
		notifyTrafficDatas.clear();
		for (Iterator i = datas.iterator(); i.hasNext();) {
			TrafficinfoResp vo = (TrafficinfoResp) i.next();
			loadItemTraffic(vo);
		}
		putInfoListItem();
	}

	// 加载最新资讯数据方法---交通信息
	public void loadItemTraffic(TrafficinfoResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("obj", vo);
		map.put("title", vo.getTitle() + "\n" + vo.getPublishtime());
		map.put("publishtime", vo.getPublishtime());
		map.put("publishman", vo.getPublishman());
		notifyTrafficDatas.add(map);
	}

	/**
	 * Creates fresh adapters over the current contents of both lists. It is called after either
	 * reply arrives, so the other tab is redrawn with whatever it already holds, which may be
	 * nothing yet.
	 */
	private void putInfoListItem() {
		InfoCommonAdapter adapterCommon = new InfoCommonAdapter(
				this, notifyCommonDatas, R.layout.a_activity_trafficinfo_item_r,
				new String[] { "title", "publishtime" }, new int[] {
						R.id.ItemTitle, R.id.ItemText });

		infos_common_list.setAdapter(adapterCommon);
		InfoTrafficAdapter adapterTraffic = new InfoTrafficAdapter(
				this, notifyTrafficDatas, R.layout.a_activity_trafficinfo_item_r,
				new String[] { "title", "publishtime" }, new int[] {
						R.id.ItemTitle, R.id.ItemText });

		infos_traffic_list.setAdapter(adapterTraffic);
	}

	// XML对象测试显示方法
	public void showResponeXML(TrafficinfoResp vo) {
		// Only builds a pseudo-XML dump of the item's fields and writes it to the debug log;
		// nothing is parsed or sent.
		String responeXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<responsefunc=\"trafficinfo \"status=\"200\">\n"
				+ "\t<item \n"
				+ "\t trafficinfoseqid="
				+ vo.getTrafficinfoseqid()
				+ "\n"
				+ "\t type="
				+ vo.getType()
				+ "\n"
				+ "\t itle="
				+ vo.getTitle()
				+ "\n"
				+ "\t note="
				+ vo.getNote()
				+ "\n"
				+ "\t imageurls="
				+ vo.getImageurls()
				+ "\n"
				+ "\t publishman="
				+ vo.getPublishman()
				+ "\n"
				+ "\t publishtime=" + vo.getPublishtime() + "/>\n" + "</respone>";
		Log.d(TAG, "---NotifyListCommon---" + responeXml);
	}

	public void selectProduct(FindproductlistResp fr) {
		// With no cached product list, only a toast is shown and no request is made, so both lists
		// stay empty.
		if (fr == null) { // 空
			Toast.makeText(this, "没有获取到城市信息！",
					Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is cancelable and is dismissed by the handlers of the two list requests.
			progressDialog.setMessage("正在获取数据.请稍等...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			initsMobileclientcfg();
		}
	}

	/**
	 * 初始化获取的城市的城市类型可选的信息列表
	 */
	private void initsMobileclientcfg() {
		final User user = getApp().getLoginUser();
		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		// The handler checks the HTTP status first and then the status inside the XML. Only when
		// both are 200 and the data vector is non-empty is the config analysed. Other statuses go
		// to handleHttpNot200 or handleXmlNot200.
		MessageHandler handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (getHttpRespStatus()) {

				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> gsdatas = getDatas();
						Log.d(TAG, "---NotifyListCommon---gsdatas"
								+ gsdatas.size());
						if (gsdatas == null || gsdatas.isEmpty()) {
							Toast.makeText(mContex, "没有加载到数据.",
									Toast.LENGTH_SHORT).show();
						} else {
							analyseMobileclientcfg(gsdatas);
						}
						break;
					default:
						Log.d(TAG, "http---200,xml---!200！");
						handleXmlNot200(getXmlRespStatus());
						break;
					}
					break;
				default:
					Log.d(TAG, "http---!200");
					handleHttpNot200(getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.mobileclientcfg.getValue());
		MobileclientcfgReq vo = new MobileclientcfgReq();
		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		// Dashes in the current app id become underscores, and the result is prefixed. For
		// example, "ab-12" becomes "APPID_ab_12".
		String appid = AppStaticData.currentId.replace("-", "_");
		vo.setAppid("APPID_" + appid);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(handler);
		// Queues the task. It runs elsewhere, and the reply comes back through the handler above.
		HttpServices.getInstance().tasksQueues.put(task);

	}

	/**
	 * Config entries whose titles match neither list tab are ignored. A matching title that
	 * appears twice starts two requests for that tab.
	 */
	private void analyseMobileclientcfg(Vector gsdatas) {
		Log.d(TAG, "---JXNCTrafficInfoList------AppStaticData.currentId"
				+ AppStaticData.currentId);
		for (Iterator i = gsdatas.iterator(); i.hasNext();) {
			MobileclientcfgResp vo = (MobileclientcfgResp) i.next();
			Log.d(TAG, "---JXNCTrafficInfoList------vo.getTitle()"
					+ vo.getTitle());
			if ("公共出行".equals(vo.getTitle())) {
				// typeId is set just before the call, because initsInfosCommonDatas copies it into
				// its request on the same thread.
				typeId = vo.getTypeid();
				initsInfosCommonDatas();
			}else if ("交通信息".equals(vo.getTitle())) {
				typeId = vo.getTypeid();
				initsInfosTrafficDatas();
			}
		}
	}

	/*
	 * 获取公共出行类型的信息列表
	 */
	private void initsInfosCommonDatas() {
		final User user = getApp().getLoginUser();
		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		MessageHandler handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any list reply, success or failure, closes the progress dialog opened by
				// selectProduct.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> gsdatas = getDatas();
						Log.d(TAG, "---JXNCTrafficInfoList---gsdatas"
								+ gsdatas.size());
						if (gsdatas == null || gsdatas.isEmpty()) {
							Toast.makeText(mContex, "没有加载到数据.",
									Toast.LENGTH_SHORT).show();
						} else {
							initInfosCommon(gsdatas);
						}
						break;
					default:
						Log.d(TAG, "http---200,xml---!200！");
						handleXmlNot200(getXmlRespStatus());
						break;
					}
					break;
				default:
					Log.d(TAG, "http---!200！");
					handleHttpNot200(getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.trafficinfo.getValue());
		TrafficinfoReq vo = new TrafficinfoReq();
		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		String appid = AppStaticData.currentId.replace("-", "_");
		vo.setAppid("APPID_" + appid);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Setting the day to its own value leaves the date unchanged, so enddate is today.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		String enddate = formatter.format(c.getTime());
		vo.setEnddate(enddate);
		// Calendar is lenient, so a negative day rolls back into the previous month. For example,
		// on the 3rd the day becomes -5, which in a 30-day previous month normalizes to the 25th,
		// eight days earlier.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 8);
		String startdate = formatter.format(c.getTime());
		vo.setStartdate(startdate);

		// Carries the typeid that analyseMobileclientcfg stored for the "公共出行" entry.
		vo.setTypeid(typeId);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(handler);
		HttpServices.getInstance().tasksQueues.put(task);

	}
	
	/*
	 * 获取交通信息类型的信息列表
	 */
	private void initsInfosTrafficDatas() {
		final User user = getApp().getLoginUser();
		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		MessageHandler handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Closes the shared progress dialog, whichever list request answers first.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> gsdatas = getDatas();
						if (gsdatas == null || gsdatas.isEmpty()) {
							Toast.makeText(mContex, "没有加载到数据.",
									Toast.LENGTH_SHORT).show();
						} else {
							initInfosTraffic(gsdatas);
						}
						break;
					default:
						Log.d(TAG, "http---200,xml---!200！");
						handleXmlNot200(getXmlRespStatus());
						break;
					}
					break;
				default:
					Log.d(TAG, "http---!200！");
					handleHttpNot200(getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.trafficinfo.getValue());
		TrafficinfoReq vo = new TrafficinfoReq();
		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		String appid = AppStaticData.currentId.replace("-", "_");
		vo.setAppid("APPID_" + appid);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		String enddate = formatter.format(c.getTime());
		vo.setEnddate(enddate);
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 8);
		String startdate = formatter.format(c.getTime());
		vo.setStartdate(startdate);

		// Holds the typeid stored for the "交通信息" entry just before this call.
		vo.setTypeid(typeId);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(handler);
		HttpServices.getInstance().tasksQueues.put(task);

	}

	/**
	 * 按键响应事件
	 * 
	 * @param keyCode
	 *            按键码 KeyEvent.KEYCODE_BACK 后退按键
	 * @param event
	 *            按键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back does not finish this screen. It switches the host's bottom tab bar to its first tab
		// and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BottomMenuHomePage.mTabHost.setCurrentTab(0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	// 左
	public void topLeftClickHandler() {
		// The screen finishes only when it was opened from HomePage. Either way, the bottom tab
		// bar is moved to its first tab.
		if (HomePage.class.getName().equals(from)) {
			finish();
		}
		BottomMenuHomePage.mTabHost.setCurrentTab(0);
	}

	@Override
	public void topTitleClickHandler() {
		return;
	};

	@Override
	// 右
	public void topRightClickHandler() {
		return;
	};

	/**
	 * Renders rows for the first tab. The getView below reads notifyCommonDatas directly, which is
	 * the same list handed to the constructor.
	 */
	class InfoCommonAdapter extends SimpleAdapter {

		public InfoCommonAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused; a row is inflated only when none is offered.
			if (convertView == null) {
				convertView = ((LayoutInflater) (JXNCTrafficInfoList.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
						.inflate(R.layout.a_activity_trafficinfo_item_r, null);
			}

			TextView ItemTitle = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			// Position indexes notifyCommonDatas, so the list must not change between building the
			// adapter and drawing its rows.
			ItemTitle.setText((String) notifyCommonDatas.get(position).get(
					"title"));
			TextView ItemText = (TextView) convertView
					.findViewById(R.id.ItemText);
			ItemText.setText((String) notifyCommonDatas.get(position).get(
					"publishtime"));
			return convertView;

		}
	}
	/**
	 * Same row rendering as InfoCommonAdapter, but backed by notifyTrafficDatas for the second
	 * tab.
	 */
	class InfoTrafficAdapter extends SimpleAdapter {

		public InfoTrafficAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = ((LayoutInflater) (JXNCTrafficInfoList.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
						.inflate(R.layout.a_activity_trafficinfo_item_r, null);
			}

			TextView ItemTitle = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			// Shows the combined title and publish time in the first text view and the publish
			// time alone in the second.
			ItemTitle.setText((String) notifyTrafficDatas.get(position).get(
					"title"));
			TextView ItemText = (TextView) convertView
					.findViewById(R.id.ItemText);
			ItemText.setText((String) notifyTrafficDatas.get(position).get(
					"publishtime"));
			return convertView;

		}
	}
}
