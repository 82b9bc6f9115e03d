/*
 * Shows a two-tab list of traffic news, filled from a remote traffic-info service. On creation it
 * builds the tabs, binds one adapter to each of two shared lists, and sets a default date range
 * covering the last 15 days. It then requests both tabs using the type ids found in the module
 * configuration. Each response handler clears its own list, refills it with one map per item and
 * refreshes the adapter. A tapped item is put into DataCache before the detail screen opens, and
 * the top-right button lets the user pick a new date range, which reloads both tabs.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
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

/*
 * my_tag：包含于 log 方便过滤 名称
 * 
 * */


public class TrafficInfoList extends SuperTopTitleActivity
{

	public static final String TAG = "my_tag";
	
	/**
	 * Static reference to the running instance, set in onCreate; selectProduct uses it as the
	 * Toast context.
	 */
	public static Context mContex;

	private TabHost mTabHost;

	private TabWidget mTabWidget;

	private CornerListView infos_common_list;
	private CornerListView infos_traffic_list;

	private InfoCommonAdapter commonAdapter;
	private InfoTrafficAdapter trafficAdapter;

	/**
	 * Class name of the launching screen, read from the "from" extra; topLeftClickHandler finishes
	 * only when it equals HomePage's name.
	 */
	public String from;

	private String currentId;

	/**
	 * Type id for the request being built; it is set just before each request method runs and is
	 * copied into that request at once, so it must be set first.
	 */
	public int typeId;

	/**
	 * Request range as yyyy-MM-dd strings; defaults come from onCreate and the date pickers
	 * overwrite them.
	 */
	private String startDate;
	private String endDate;

	/**
	 * Backing list for the first tab; the same instance is given to commonAdapter, so it is
	 * cleared and refilled in place and never replaced.
	 */
	public List<HashMap<String, Object>> notifyCommonDatas = new ArrayList<HashMap<String, Object>>();

	public List<HashMap<String, Object>> notifyTrafficDatas = new ArrayList<HashMap<String, Object>>();

	/**
	 * Tab labels; analyseMobileclientcfg also matches them against each module's "title" to choose
	 * which list a request fills.
	 */
	private String TAB1 = "公共出行";
	private String TAB2 = "交通信息";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		info("****************************onCreate****************************");

		setContentView(R.layout.a_activity_trafficinfo_lth);

		super.initConfig("最新资讯", true, "", true, "");

		top_right
				.setBackgroundResource(R.drawable.a_xml_top_rightbtn_time_handle);

		// If the intent has no extras, the exception is swallowed and from stays null, so the back
		// action will not finish this screen.
		Bundle extras = getIntent().getExtras();
		try {
			from = extras.getString("from");
		} catch (Exception ex) {
		}
		
		mContex = this;

		mTabHost = (TabHost) findViewById(R.id.tabhost);

		// Trims 5 px from the top and bottom padding of the tab host.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), (mTabHost
				.getPaddingTop() - 5), mTabHost.getPaddingRight(), (mTabHost
				.getPaddingBottom() - 5));

		// setup() must run before addTab, because the tabs are created from views already in the
		// layout.
		mTabHost.setup();

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(TAB1)
				.setContent(R.id.infos_common_list));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(TAB2)
				.setContent(R.id.infos_traffic_list));
		mTabHost.setCurrentTab(0);

		// tab 背景图
		mTabWidget = mTabHost.getTabWidget();

		mTabWidget.setBackgroundResource(R.drawable.bg_menu2);
		// Marks the selected tab with the focus background and gives every tab a fixed 60 px
		// height, 150 px width and white 15-size text.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View view = mTabWidget.getChildAt(i);
			if (mTabHost.getCurrentTab() == i) {
				// 设置focus状态的背景图
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.menu2_focus));
			} else {
				// 设置非focus状态的背景图
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_menu2));
			}

			mTabWidget.getChildAt(i).getLayoutParams().height = 60;

			int childWidth = (GlobalUtils.getInstance().getScreenWidth() / 3);
			mTabWidget.getChildAt(i).getLayoutParams().width = 150;
																	

			TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(15);
			tv.setTextColor(getResources().getColor(R.color.white));
		}

		// Reapplies the focus and normal backgrounds each time the tab changes, so only the
		// current tab shows menu2_focus.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					View view = mTabWidget.getChildAt(i);
					if (mTabHost.getCurrentTab() == i) {
						// 设置focus状态的背景图
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.menu2_focus));
					} else {
						// 设置非focus状态的背景图
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_menu2));
					}
				}
			}
		});

		// Binds the lists and adapters before any request is sent, so the handlers always have an
		// adapter to notify.
		addInfoListListener();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.DATE, c.get(Calendar.DATE));
		// 默认结束时间为：当天
		endDate = formatter.format(c.getTime());
		
		// Calendar is lenient, so a day below 1 rolls back into the previous month: 10 March in a
		// non-leap year becomes 23 February.
		c.set(Calendar.DATE, c.get(Calendar.DATE) - 15);
		// 默认开始时间为：半月
		startDate = formatter.format(c.getTime());

		// A null product list stops the load and shows a toast; otherwise both tabs are requested.
		selectProduct(DataCache.getInstance().getCurrentFindproductlistResp());

	}

	public void addInfoListListener() {

		// 公共出行
		infos_common_list = (CornerListView) findViewById(R.id.infos_common_list);
		// The position indexes notifyCommonDatas directly, so the list must stay in step with what
		// the adapter shows; the chosen map goes through DataCache to ShowTrafficinfo.
		infos_common_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Map<String, Object> item = notifyCommonDatas.get(position);

				DataCache.getInstance().setCurrentTrafficInfo(item);

				IntentUtil.switchIntent(TrafficInfoList.this,
						ShowTrafficinfo.class);

			}

		});

		// 交通信息
		infos_traffic_list = (CornerListView) findViewById(R.id.infos_traffic_list);
		infos_traffic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Map<String, Object> item = notifyTrafficDatas.get(position);

				DataCache.getInstance().setCurrentTrafficInfo(item);

				IntentUtil.switchIntent(TrafficInfoList.this,
						ShowTrafficinfo.class);

			}

		});

		// Runs after both list views are found, since it sets adapters on them.
		putInfoListItem();
	}

	/**
	 * The raw list holds response objects; each is cast to TrafficinfoResp and appended, so the
	 * caller must clear the list first to avoid duplicates.
	 */
	public void initInfosCommon(List datas) {
		for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
			TrafficinfoResp vo = (TrafficinfoResp) iterator.next();
			loadItemCommon(vo);
		}
	}

	// 加载单个view
	public void loadItemCommon(TrafficinfoResp vo) {
		// Each row map keeps the full response under "obj" for the detail screen, and its "title"
		// joins the title and publish time with a newline.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("obj", vo);
		map.put("title", vo.getTitle() + "\n" + vo.getPublishtime());
		map.put("publishtime", vo.getPublishtime());
		map.put("publishman", vo.getPublishman());
		notifyCommonDatas.add(map);

	}

	/**
	 * Same as initInfosCommon, but fills the second tab's list.
	 */
	public void initInfosTraffic(List datas) {
		for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
			TrafficinfoResp vo = (TrafficinfoResp) iterator.next();
			loadItemTraffic(vo);
		}
	}

	// 加载单个view
	public void loadItemTraffic(TrafficinfoResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("obj", vo);
		map.put("title", vo.getTitle() + "\n" + vo.getPublishtime());
		map.put("publishtime", vo.getPublishtime());
		map.put("publishman", vo.getPublishman());
		notifyTrafficDatas.add(map);

	}

	/**
	 * Both adapters wrap the field lists themselves, not copies, so notifyDataSetChanged after a
	 * clear and refill is enough to redraw.
	 */
	private void putInfoListItem() {

		commonAdapter = new InfoCommonAdapter(this, notifyCommonDatas,
				R.layout.a_activity_trafficinfo_item_r, new String[] { "title",
						"publishtime" },
				new int[] { R.id.ItemTitle, R.id.ItemText });

		infos_common_list.setAdapter(commonAdapter);

		trafficAdapter = new InfoTrafficAdapter(this, notifyTrafficDatas,
				R.layout.a_activity_trafficinfo_item_r, new String[] { "title",
						"publishtime" },
				new int[] { R.id.ItemTitle, R.id.ItemText });

		infos_traffic_list.setAdapter(trafficAdapter);

	}

	/**
	 * Builds a text dump of one response's fields and writes it to the debug log under TAG.
	 */
	public void showResponeXML(TrafficinfoResp vo) {

		String responeXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<response" + "func=\"trafficinfo " + "\"" + "status=" + "\""
				+ 200 + "\"" + ">\n" + "\t<item \n" + "\t trafficinfoseqid="
				+ vo.getTrafficinfoseqid() + "\n" + "\t type="
				+ vo.getType() + "\n" + "\t itle="
				+ vo.getTitle() + "\n" + "\t note="
				+ vo.getNote() + "\n" + "\t imageurls="
				+ vo.getImageurls() + "\n" + "\t publishman="
				+ vo.getPublishman() + "\n" + "\t publishtime="
				+ vo.getPublishtime()

				+ "/>\n" + "</respone>";

		Log.d(TAG, "---NotifyListCommon---" + responeXml);
	}

	public void selectProduct(FindproductlistResp fr) {

		if (fr == null) {
			Toast.makeText(mContex, "没有获取到城市信息！", Toast.LENGTH_SHORT).show();
		} else {
			analyseMobileclientcfg();
		}
	}

	/**
	 * 按模块配置请求两个标签页的资讯数据
	 */
	private void analyseMobileclientcfg() {

		// Shows a non-cancelable progress dialog; the response handlers dismiss it.
		progressDialog.setMessage("正在获取数据.请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Each configuration entry is a map with "title" and "typeid"; an entry matching a tab
		// label sends one request for that tab, and any other title is ignored.
		for (Iterator iterator = AppStaticData.mobileclientcfgs_four.iterator(); iterator
				.hasNext();) {
			HashMap<String, Object> moduleHashMap = (HashMap<String, Object>) iterator
					.next();
			if (TAB1.equals(moduleHashMap.get("title"))) {
				typeId = (Integer) moduleHashMap.get("typeid");
				initsInfosCommonDatas();

			} else if (TAB2.equals(moduleHashMap.get("title"))) {
				typeId = (Integer) moduleHashMap.get("typeid");
				initsInfosTrafficDatas();
			} 
		}

		// After 5 seconds, a background thread posts a message with what 4386 to myHandler,
		// whether or not the responses have arrived.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 4386;

				myHandler.sendMessage(msg);

			}
		}).start();

	}

	private void initsInfosCommonDatas() {

		User user = getApp().getLoginUser();

		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		// Runs when the queued task finishes; the progress dialog is dismissed first, whatever the
		// outcome.
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				switch (this.getHttpRespStatus()) {

				// 200 HTTP请求成功
				case 200:
					// The list is replaced only when both the HTTP status and the response's own
					// status are 200; otherwise only a log line is written and the old rows stay.
					switch (this.getXmlRespStatus()) {
					case 200:
						// xml中包含datas
						Vector<Resp> datas = this.getDatas();
						Log.d(TAG, "---NotifyListCommon---gsdatas"
								+ (datas == null ? 0 : datas.size()));

						// Cleared even when no data comes back, so an empty result empties the
						// tab.
						notifyCommonDatas.clear();
						// 解析返回的vo
						if (datas != null && !datas.isEmpty()) {

							initInfosCommon(datas);

						}

						commonAdapter.notifyDataSetChanged();
						break;
					default:
						Log.d(TAG, "http---200,xml---!200！");
					}
					break;
				default:
					Log.d(TAG, "http---!200！");
				}
			}
		};

		Task task = new Task();

		task.setCmd(HttpCmd.trafficinfo.getValue());

		TrafficinfoReq vo = new TrafficinfoReq();

		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());

		vo.setAccessUrl(baseinfo.getMobileUrl());
		currentId = getString(R.string.default_app_id);
		// The app id is sent with hyphens turned into underscores and an APPID_ prefix, so "a-b"
		// becomes "APPID_a_b".
		String appid = currentId.replace("-", "_");
		vo.setAppid("APPID_" + appid);

		// The current date range and typeId are copied into the request here, so later changes do
		// not affect this request.
		vo.setEnddate(endDate);
		vo.setStartdate(startDate);
		vo.setTypeid(typeId);

		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());

		task.setHandler(messageHandler);

		// The task goes on the shared HttpServices queue; the HTTP call and the callback to
		// messageHandler happen later, not inside this method.
		HttpServices.getInstance().tasksQueues.put(task);

	}

	private void initsInfosTrafficDatas() {

		User user = getApp().getLoginUser();

		final GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Unlike the first tab's handler, this one dismisses the dialog inside each status
				// branch; the result is the same, since both branches dismiss it.
				switch (this.getHttpRespStatus()) {

				// 200 HTTP请求成功
				case 200:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					switch (this.getXmlRespStatus()) {
					case 200:
						// xml中包含datas
						Vector<Resp> datas = this.getDatas();
						Log.d(TAG, "---NotifyListCommon---gsdatas"
								+ (datas == null ? 0 : datas.size()));

						// Cleared before refilling so a reload replaces the tab's rows instead of
						// appending.
						notifyTrafficDatas.clear();
						// 解析返回的vo
						if (datas != null && !datas.isEmpty()) {

							initInfosTraffic(datas);

						}

						trafficAdapter.notifyDataSetChanged();
						break;
					default:
						Log.d(TAG, "http---200,xml---!200！");
					}
					break;
				default:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Log.d(TAG, "http---!200！");
				}
			}
		};

		Task task = new Task();

		task.setCmd(HttpCmd.trafficinfo.getValue());

		TrafficinfoReq vo = new TrafficinfoReq();

		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());

		vo.setAccessUrl(baseinfo.getMobileUrl());
		currentId = getString(R.string.default_app_id);
		String appid = currentId.replace("-", "_");
		vo.setAppid("APPID_" + appid);

		vo.setEnddate(endDate);
		vo.setStartdate(startDate);
		vo.setTypeid(typeId);

		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());

		task.setHandler(messageHandler);

		HttpServices.getInstance().tasksQueues.put(task);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed and handled like the top-left button; other keys go to the
		// superclass.
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			topLeftClickHandler();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void topLeftClickHandler() {
		// The activity finishes only when it was opened from HomePage; in every case the bottom
		// menu switches to its first tab.
		if (HomePage.class.getName().equals(from))
			finish();
		BottomMenuHomePage.mTabHost.setCurrentTab(0);
	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topRightClickHandler() {
		// The top-right button, given the time icon in onCreate, opens the date range pickers.
		this.setDateLimit();
	}

	/**
	 * 设置信息起止日期
	 */
	public void setDateLimit() {
		// Both pickers start on today's date, not on the current range.
		Calendar c = Calendar.getInstance();
		// 设置结束时间
		DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// monthOfYear from DatePicker is zero-based, so 1 is added. Months 0..8 get a
				// leading zero: monthOfYear 2 becomes "-03-", and 10 becomes "-11-". Days 1..9 get
				// one too, so the date reads yyyy-MM-dd like the default range.
				if (monthOfYear <= 8) {
					endDate = String.valueOf(year) + "-0"
							+ (monthOfYear + 1) + (dayOfMonth <= 9 ? "-0" : "-") + dayOfMonth;
				} else {
					endDate = String.valueOf(year) + "-" + (monthOfYear + 1)
							+ (dayOfMonth <= 9 ? "-0" : "-") + dayOfMonth;
				}
				Log.d(TAG, "---TrafficInfoList---" + startDate + "---"
						+ endDate);
				// Only choosing an end date reloads, so the start date must be picked first; the
				// reload uses whatever startDate holds at that moment.
				analyseMobileclientcfg();
			}
		};
		// The end dialog is shown first, and the start dialog shown after it sits above it.
		DatePickerDialog endDateDialog = new DatePickerDialog(this, endDateSetListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		endDateDialog.setTitle("设置资讯-终止-日期");
		endDateDialog.show();

		// 设置开始时间
		DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// Same zero-padded yyyy-MM-dd formatting as the end date, but no reload is
				// triggered here.
				if (monthOfYear <= 8) {
					startDate = String.valueOf(year) + "-0" + (monthOfYear + 1)
							+ (dayOfMonth <= 9 ? "-0" : "-") + dayOfMonth;
				} else {
					startDate = String.valueOf(year) + "-" + (monthOfYear + 1)
							+ (dayOfMonth <= 9 ? "-0" : "-") + dayOfMonth;
				}
			}
		};
		DatePickerDialog startDateDialog = new DatePickerDialog(this, startDateSetListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		startDateDialog.setTitle("设置资讯-开始-日期");
		startDateDialog.show();

	}

	/**
	 * Draws each row from notifyCommonDatas itself rather than through SimpleAdapter's key-to-view
	 * binding; the from and to arrays are only passed to the superclass.
	 */
	class InfoCommonAdapter extends SimpleAdapter {

		public InfoCommonAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row view when there is one, and inflates the row layout only for
			// a new one.
			if (convertView == null) {

				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = li.inflate(
						R.layout.a_activity_trafficinfo_item_r, null);

			}

			TextView title = (TextView) convertView
					.findViewById(R.id.ItemTitle);

			// The "title" value already includes the publish time after a newline, and the second
			// text view shows it again.
			title.setText((String) notifyCommonDatas.get(position).get("title"));

			TextView time = (TextView) convertView.findViewById(R.id.ItemText);

			time.setText((String) notifyCommonDatas.get(position).get(
					"publishtime"));

			return convertView;
		}

	}

	/**
	 * Same row drawing as InfoCommonAdapter, but read from notifyTrafficDatas.
	 */
	class InfoTrafficAdapter extends SimpleAdapter {

		public InfoTrafficAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = li.inflate(
						R.layout.a_activity_trafficinfo_item_r, null);

			}

			TextView title = (TextView) convertView
					.findViewById(R.id.ItemTitle);

			// The position must be valid in notifyTrafficDatas, which holds as long as every
			// change to the list is followed by notifyDataSetChanged.
			title.setText((String) notifyTrafficDatas.get(position)
					.get("title"));

			TextView time = (TextView) convertView.findViewById(R.id.ItemText);

			time.setText((String) notifyTrafficDatas.get(position).get(
					"publishtime"));

			return convertView;
		}

	}

}
