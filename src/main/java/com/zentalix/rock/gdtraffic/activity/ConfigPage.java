/*
 * Builds a settings screen of three rounded lists (system, user, software), each backed by a list
 * of maps that hold a sort key, an icon, a title and a ConfigAction to run on tap. onCreate reads
 * the current app id and binds the views, then attaches click listeners. It lets initConfigs fill
 * the three lists and wire the exit button, then sorts each list by its order key and binds it to
 * a SimpleAdapter. Most actions open another page through IntentUtil, and two open radio dialogs
 * that write a boolean into settings. getAppUrlByAppId fetches base info for an app id, retries
 * once on a second access address, and on success stores the id and mobile URL and restarts the
 * home page.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.zentalix.rock.gdtraffic.abs.ConfigAction;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.cfg.ConfigAppId;
import com.zentalix.rock.gdtraffic.activity.cfg.ConfigMusicAndVibrator;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.util.ListViewUtil;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.defaulted.constant.COMMON_CONSTANT;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 系统配置页面
 */
public class ConfigPage extends SuperTopTitleActivity { 
	/**
	 * Each row map uses the keys ItemOrder (a numeric string), ItemImage (a drawable id),
	 * ItemTitle and action (a ConfigAction). The adapter reads the first three and the click
	 * listener reads the action.
	 */
	public List<HashMap<String, Object>> configSystemDatas = new ArrayList<HashMap<String, Object>>(); 
	public List<HashMap<String, Object>> configUserDatas = new ArrayList<HashMap<String, Object>>(); 
	public List<HashMap<String, Object>> configSoftwareDatas = new ArrayList<HashMap<String, Object>>();
	CornerListView configSystemList;
	CornerListView configUserList;
	CornerListView configSoftwareList; 
	Button exit_btn;
	/**
	 * Filled by the response handler in getAppUrlByAppId from the single GetbaseinfoResp it
	 * receives.
	 */
	GetbaseinfoResp appUrl;
	/**
	 * currentId comes from the K_APP_ID setting, or from default_app_id when that setting is
	 * unset. initConfigs uses it to decide whether the app-id row is shown.
	 */
	private String currentId,default_app_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_config_page_r);
		super.initConfig("系统配置", true, "", false, "");

		// Must be read before currentId, which uses it as its fallback. Both must be set before
		// initConfigs runs.
		default_app_id=getString(R.string.default_app_id);
		
		currentId=settings.getString("K_APP_ID", default_app_id);
		
		configSystemList = (CornerListView) findViewById(R.id.config_system);
		configUserList = (CornerListView) findViewById(R.id.config_user);
		configSoftwareList = (CornerListView) findViewById(R.id.config_software);
		// Must be bound before initConfigs, which sets this button's click listener.
		exit_btn = (Button) findViewById(R.id.exit_btn);
		exit_btn.setText("退出" + getApp().getHomePageText());

		// The listeners look up the list only when a row is clicked. Attaching them before the
		// lists are filled and sorted therefore still finds the sorted rows.
		addProductListListener(configSystemList, configSystemDatas);
		addProductListListener(configUserList, configUserDatas);
		addProductListListener(configSoftwareList, configSoftwareDatas);

		// Rows must exist before putProductListItem sorts and binds them. Binding empty lists
		// would show nothing.
		initConfigs();
		putProductListItem(configSystemList, configSystemDatas);
		putProductListItem(configUserList, configUserDatas);
		putProductListItem(configSoftwareList, configSoftwareDatas);

	}
	/**
	 * 产品列表点击加监听
	 * @param listView
	 * @param datas
	 */
	public void addProductListListener(ListView listView, final List<HashMap<String, Object>> datas) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into datas. This lines up with the visible
				// rows because the adapter is built from this same list after it was sorted in
				// place. A row without an action would fail here with a NullPointerException.
				ConfigAction action = (ConfigAction) datas.get(position).get("action");
				action.doAction();
			}
		});
	}

	/**
	 * 设置产品列表的属性
	 * 
	 * @param listView
	 * @param datas
	 */
	private void putProductListItem(ListView listView, List<HashMap<String, Object>> datas) { 
		// Sorts in place by the integer value of ItemOrder. If the key is missing or not numeric,
		// parseInt throws. Example: the system list may hold orders 1, 2, 4, 5 when row 3 is
		// absent, and they stay in that ascending order. Equal orders compare as 0, and the stable
		// sort keeps their insertion order.
		Collections.sort(datas, new Comparator<HashMap<String, Object>>() {
			public int compare(final HashMap<String, Object> c1, final HashMap<String, Object> c2) {
				int result = 0;
				// 按照ItemOrder排序
				if (c1 == null)
					result = -1;
				else if (c2 == null)
					result = 1;
				else {
					int order = Integer.parseInt((String) c1.get("ItemOrder"));
					int order2 = Integer.parseInt((String) c2.get("ItemOrder"));
					result = (order > order2 ? 1 : (order == order2 ? 0 : -1));
				}
				return result;
			}
		});

		// Only ItemImage and ItemTitle are shown, mapped to the row's image and text views. The
		// other keys stay in the maps for the click listener.
		SimpleAdapter adapter = new SimpleAdapter(this, datas, R.layout.a_activity_config_page_item_r, new String[] {
				"ItemImage", "ItemTitle" }, new int[] { R.id.ItemImage, R.id.ItemTitle });
		listView.setAdapter(adapter);
		// Called after setAdapter so the adapter's rows are available.
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}

	// 初始化使用信息
	public void initConfigs() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemOrder", "1");
		map.put("ItemImage", R.drawable.icon_city);
		try {
			String defaultCity;
			// Prefers the logged-in user's city. If that is null, it falls back to the city in the
			// cached default product-list response.
			defaultCity=getApp().getLoginUser().getCity();
			if(defaultCity==null){ 
				defaultCity=DataCache.getInstance().getDefautFindproductlistResp().getCity();
			}
			map.put("ItemTitle", "切换默认城市(" + defaultCity + ")");
		} catch (Exception e) {
			map.put("ItemTitle", "切换默认城市");
		}
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("from", ConfigPage.class.getName());
				// Passes this class name as "from" so the city page can tell where it was opened
				// from.
				IntentUtil.switchIntent(ConfigPage.this, SwicthCityPage.class, bundle);
			}
		});
		configSystemDatas.add(map);
		// ---------------------------------
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "2");
		map.put("ItemImage", R.drawable.icon_about);
		map.put("ItemTitle", "声音与震动配置");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() { 
				IntentUtil.switchIntent(ConfigPage.this, ConfigMusicAndVibrator.class );
			}
		});
		configSystemDatas.add(map);
		// ---------------------------------
		//如果是默认的应用标识则不允许更换application_id
		if(!"YOUR_APP_ID".equalsIgnoreCase(currentId)){
			map = new HashMap<String, Object>();
			map.put("ItemOrder", "3");
			map.put("ItemImage", R.drawable.icon_discuss);
			map.put("ItemTitle", "切换应用标识");
			map.put("action", new ConfigAction() {
				@Override
				public void doAction() {
					// When the COMMON_VERSION string resource equals "YES" (ignoring case), only a
					// tooltip is shown and no page is opened.
					if (getResources().getString(R.string.COMMON_VERSION).equalsIgnoreCase("YES")) {
						showToolTipText("通用版本暂未提供此功能.如需更换.请清空数据重新启动.");
					} else {
						IntentUtil.switchIntent(ConfigPage.this, ConfigAppId.class);
					}
		
				}
			});
			configSystemDatas.add(map);
		}
		//--------------------------------------------
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "4");
		map.put("ItemTitle", "视频流承载模式");
		map.put("ItemImage", R.drawable.icon_priority); 
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				View dialogView = getLayoutInflater().inflate(
						R.layout.dailog_stream_over_switch, null);
				final RadioButton tcp=(RadioButton) dialogView.findViewById(R.id.radioTcp);
				RadioButton udp=(RadioButton) dialogView.findViewById(R.id.radioUdp);
				
				// An unset RTP_OVER_TCP reads as false, so the UDP option is preselected the first
				// time.
				boolean overTcp=settings.getBoolean("RTP_OVER_TCP", false);
				if(overTcp){
					tcp.setChecked(true);
					udp.setChecked(false);
				}else{
					tcp.setChecked(false);
					udp.setChecked(true);
				}
				
				DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only for the positive button. Cancel passes no listener and leaves
						// the setting as it was. commit writes synchronously.
						if(tcp.isChecked()){
							
							settings.edit().putBoolean("RTP_OVER_TCP", true).commit();
						}else{
							settings.edit().putBoolean("RTP_OVER_TCP", false).commit();
						}
		
						
					}
				};
				new AlertDialog.Builder(ConfigPage.this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("切换承载模式").setView(dialogView)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).show();
			}  
		});
		configSystemDatas.add(map); 
		//----------------------------------------
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "5");
		map.put("ItemTitle", "定位模式");
		map.put("ItemImage", R.drawable.icon_score);
		map.put("ItemValue", "");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {

				View dialogView = getLayoutInflater().inflate(
						R.layout.dailog_position_switch, null);
				final RadioButton city=(RadioButton) dialogView.findViewById(R.id.radio_city);
				RadioButton myself=(RadioButton) dialogView.findViewById(R.id.radio_myself);
				
				// An unset IS_POSITION_CITY reads as false, so the "myself" option is preselected.
				boolean positionCity=settings.getBoolean(AppStaticData.IS_POSITION_CITY, false);
				if(positionCity){
					city.setChecked(true);
					myself.setChecked(false);
				}else{
					city.setChecked(false);
					myself.setChecked(true);
				}
				
				DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saves the city choice only on confirm, in the same way as the
						// stream-mode dialog.
						if(city.isChecked()){
							
							settings.edit().putBoolean(AppStaticData.IS_POSITION_CITY, true).commit();
						}else{
							settings.edit().putBoolean(AppStaticData.IS_POSITION_CITY, false).commit();
						}
		
						
					}
				};
				new AlertDialog.Builder(ConfigPage.this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("切换定位模式").setView(dialogView)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).show();

			}
		});
		configSystemDatas.add(map);
		// +++++++++++++++++++++++++++++++++++
		map = new HashMap<String, Object>();
		// Numbering starts again at 1 because each of the three lists is sorted on its own.
		map.put("ItemOrder", "1");
		map.put("ItemImage", R.drawable.icon_username);
		// Unlike the city row, this read is not inside a try. A missing login user here would fail
		// the whole initConfigs call.
		String username = getApp().getLoginUser().getUsername();
		map.put("ItemTitle", "切换登陆用户(" + username + ")");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				// Nothing happens until the user confirms. Confirming opens LoginPage with "from"
				// set to HomePage's class name and plays the logout sound.
				showConfirmDialog("切换登陆用户", "你确定要切换登陆用户吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putString("from", HomePage.class.getName());
						IntentUtil.switchIntent(ConfigPage.this, LoginPage.class, bundle);
						MusicManeger.getInstance().play(R.raw.logout, 0);
					}
				});
			}
		});
		configUserDatas.add(map); 
		// ---------------------------------
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "2");
		map.put("ItemImage", R.drawable.icon_editpw2);
		map.put("ItemTitle", "修改用户密码");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("from", ConfigPage.class.getName());
				IntentUtil.switchIntent(ConfigPage.this, EditPwd.class, bundle);

			}
		});
		configUserDatas.add(map);
		// ---------------------------------
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "3");
		map.put("ItemImage", R.drawable.icon_getpw);
		map.put("ItemTitle", "忘记帐号密码");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("from", ConfigPage.class.getName());
				IntentUtil.switchIntent(ConfigPage.this, FindPwd.class, bundle);
			}
		});
		configUserDatas.add(map);
		// ---------------------------------
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "1");
		map.put("ItemImage", R.drawable.icon_about);
		map.put("ItemTitle", "关于本软件");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				IntentUtil.switchIntent(ConfigPage.this, AboutPage.class);

			}
		});
		configSoftwareDatas.add(map);
		// ---------------------------------
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "2");
		map.put("ItemImage", R.drawable.icon_help);
		map.put("ItemTitle", "软件帮助信息");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				Bundle bundle = new Bundle();
				bundle.putString("from", ConfigPage.class.getName());
				IntentUtil.switchIntent(ConfigPage.this, HelpPage.class);
			}
		});
		configSoftwareDatas.add(map);
		// ---------------------------------
		// "推荐我们";
		map = new HashMap<String, Object>();
		map.put("ItemOrder", "3");
		map.put("ItemImage", R.drawable.icon_recommend);
		map.put("ItemTitle", "推荐给好友");
		map.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				// A smsto URI with no recipient lets the SMS app ask for one. The message body
				// comes from the modulesms string resource.
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("sms_body", getApp().getString(R.string.modulesms));
				// 重建缓存文件
				try {
					DataCache.getInstance().deleteCacheFile();
					DataCache.getInstance().createCacheFile();
					DataCache.getInstance().writeToFile();
				} catch (Exception e) { 
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		configSoftwareDatas.add(map);

		// Confirming exit switches to ExitPage through the helper that clears the cached activity
		// stack.
		exit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IntentUtil.switchIntentClearAllActivityCache(ConfigPage.this, ExitPage.class);
					}
				};
				showConfirmDialog("退出", "你确定要退出程序吗?", listener);
			}
		});
	}
	/**
	 * 根据给定的appId获取数据接口地址.
	 *
	 * @param appid
	 */
	private void getAppUrlByAppId(final String appid) {
		// Reset on every call so the fallback retry in the handler can fire once for this request.
		COMMON_CONSTANT.USE_IP=false;
		progressDialog.setMessage("正在应用标识的数据接口路径.请稍等....");
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog opened at the end of this method is dismissed before any
				// status is examined.
				super.handleMessage(msg);
				progressDialog.dismiss();
				// Success needs HTTP 200, then XML status 200, then exactly one data element. Any
				// other XML status or data count shows the same "not found" alert.
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						if (getDatas().size() == 1) {
							appUrl = (GetbaseinfoResp) getDatas().get(0); 
							Log.i("getAppUrlByAppId","appUrl:"+appUrl.getMobileUrl());
							if (appUrl != null) {
								// Persists the new app id together with its mobile URL, so later
								// reads of K_APP_ID and K_MOBILE_URL agree.
								settings.edit().
								         putString("K_APP_ID", appid)
								         .putString("K_MOBILE_URL", appUrl.getMobileUrl()).commit();
								info("K_APP_URL:" + settings.getString("K_MOBILE_URL", "")); 
								
								// The app id is copied onto the response before it becomes the
								// application's base info.
								appUrl.setAppid(appid);
								getApp().setBaseinfo(appUrl);
								String fromWhere = null;
								try {
									fromWhere = getIntent().getExtras().getString("from"); 
								} catch (Exception e) {
									e.printStackTrace();
								} 
								showConfirmDialog("设置成功","成功设置为["+ appUrl.getApplicationName()+"].是否重新加载新的数据?",
										new DialogInterface.OnClickListener() {
												 
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent();
												intent.setClass(ConfigPage.this, BottomMenuHomePage.class);
												
												Bundle bundle=new Bundle();
												bundle.putString("from", ConfigPage.class.getName());
												intent.putExtras(bundle);
												
												// CLEAR_TOP removes any activities above an existing
												// home page instance, so the reload starts from the
												// home page.
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												
												LogUtil.info(getClass(), "getApp().getLoginUser().getUsername():"+getApp().getLoginUser().getUsername());
												
												LogUtil.info(getClass(), "" +settings.getString("DEFULT_CIYT_"+getApp().getLoginUser().getUsername(), "")); 
												
												// The per-user default-city key is blanked and then
												// removed. Together with resetting DataCache and
												// clearing the user's city below, this keeps city
												// data from the previous app id from being reused.
												settings.edit().putString("DEFULT_CIYT_"+getApp().getLoginUser().getUsername(), "").commit();
												settings.edit().remove("DEFULT_CIYT_"+getApp().getLoginUser().getUsername()).commit();

												LogUtil.info(getClass(), "" +settings.getString("DEFULT_CIYT_"+getApp().getLoginUser().getUsername(), ""));
												 
												//需要清除默认的缓存
								        		DataCache.getInstance().reset();
								        		//需要清除默认的用户缓存中的城市代号
												getApp().getLoginUser().setCity("");
												
												startActivity(intent);
												// Finishing this page after starting the home page
												// keeps the stale settings screen off the back
												// stack.
												ConfigPage.this.finish();
											}
										});
							}
						} else {
							showAlertDialog("对不起,没有找到对应的应用标识");
						}
						break;
					default:
						showAlertDialog("对不起,没有找到对应的应用标识");
						break;
					}
					break;
				default:
					// On the first non-200 HTTP status, USE_IP flips to true and the same request
					// is resent to a second access address.
					if(!COMMON_CONSTANT.USE_IP){
						COMMON_CONSTANT.USE_IP=true; 
						Task task = new Task(); 
						task.setCmd(HttpCmd.getbaseinfo.getValue()); 
						
						GetbaseinfoReq vo = new GetbaseinfoReq();
						vo.setUsername(getApp().getLoginUser().getUsername());
						vo.setPassword(getApp().getLoginUser().getPassword());
						vo.setSystemid(appid); 
						vo.setAccessUrl("http://203.0.113.10:8080/baseservice.do");
						
						task.setReqVo(vo); 
						task.setHttpClient(HttpClient.getInstance());
						// The retry reuses this handler. Its response arrives here with USE_IP
						// already true, so a second failure goes to handleHttpNot200 instead of
						// retrying again.
						task.setHandler(this); 
						HttpServices.getInstance().execTaskByOneThread(task);
						
					}else{
						// 处理非200请求的消息
						handleHttpNot200(getHttpRespStatus());
					}
					break;
				}
			}
		};
		// Builds the request from the logged-in user's credentials and the given app id as the
		// system id.
		Task task = new Task(); 
		task.setCmd(HttpCmd.getbaseinfo.getValue());
		GetbaseinfoReq vo = new GetbaseinfoReq();
		vo.setUsername(getApp().getLoginUser().getUsername());
		vo.setPassword(getApp().getLoginUser().getPassword());
		vo.setSystemid(appid); 
		vo.setAccessUrl("http://service.example:8080/baseservice.do");
		
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// The first attempt is put on the shared task queue, while the retry runs through
		// execTaskByOneThread. Both deliver the result to messageHandler.
		HttpServices.getInstance().tasksQueues.put(task);
		// Shown after queueing. The handler dismisses it on every outcome.
		progressDialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 处理键盘事件，重写该方法捕捉返回键事件，此处返回到首页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and switches the bottom tab host to its first tab, so this activity is
		// not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BottomMenuHomePage.mTabHost.setCurrentTab(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void topLeftClickHandler() {
		// The top-left button does the same as back: it switches to the first tab.
		BottomMenuHomePage.mTabHost.setCurrentTab(0);
	}
	/**
	 * Intentionally no action, since initConfig set no right-side control.
	 */
	@Override
	public void topRightClickHandler() {   
	}

	/**
	 * Tapping the title does nothing on this page.
	 */
	@Override
	public void topTitleClickHandler() {
	}
}
