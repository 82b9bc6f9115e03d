/*
 * Android screen that asks the server for the current city's road restriction records and shows
 * them in two tabbed lists. onCreate calls selectProduct, which shows a progress dialog and queues
 * an HTTP task from initsInfosDatas. The task's handler later passes the parsed records to
 * matchInfosDatas, which sorts them into commonDatas and otherLimitInfoDatas by their type text
 * and binds both adapters through putInfoListItem. A tap on a row stores that row's map in
 * DataCache and opens a detail screen. The back key goes to topLeftClickHandler, which either
 * finishes or asks to exit, depending on the "from" extra.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.ExitPage;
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
import com.zentalix.zb.http.vo.LimitroadinfoReq;
import com.zentalix.zb.http.vo.LimitroadinfoResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 限行信息
 */
public class LimitRoadInfoList extends SuperTopTitleActivity{

    public int typeId;
    public String from;

    private TabHost mTabHost;
    private TabWidget mTabWidget;

	public final static String TAG = "my_tag";

	private CornerListView infos_common_list;
    private CornerListView infos_traffic_list;

    /**
     * Static so that the Toast calls in selectProduct and in the response handler can use it. It
     * is assigned in onCreate before selectProduct runs.
     */
    public static Context mContex;
	
	//限行号数据
    public List<HashMap<String, Object>> commonDatas = new ArrayList<HashMap<String,Object>>();
	//单行道限行数据
	public List<HashMap<String, Object>> otherLimitInfoDatas = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * These strings serve both as the tab labels and as the keys that matchInfosDatas compares
	 * against each record's type, so changing the label text also changes which records appear.
	 */
	private String TAB1 = "单双号限行";
	private String TAB2 = "单行道限行";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_trafficinfo_lth);

        super.initConfig("限行信息", true, "", false, "");

        Bundle b = getIntent().getExtras();
        try {
            // If the intent has no extras, b is null and the exception is caught here. from then
            // stays null, so the back key brings up the exit confirmation instead of finishing.
            from = b.getString("from"); //看看是哪里调用的
        }catch (Exception e){

        }

        // This must come before selectProduct, because that method's Toast for a missing city uses
        // mContex.
        mContex = this;

        // The request starts before the tabs and list listeners exist. putInfoListItem uses the
        // list fields that addInfoListListener assigns at the end of onCreate, so the reply has to
        // be handled after onCreate returns.
        selectProduct(DataCache.getInstance().getCurrentFindproductlistResp());

		mTabHost = (TabHost)findViewById(R.id.tabhost);

		// Takes 5 px off the top and bottom padding of the tab host.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop()-5, 
				mTabHost.getPaddingRight(), mTabHost.getPaddingBottom()-5);
			
		mTabHost.setup();
			
		mTabHost.addTab(mTabHost.newTabSpec("tab1")
					.setIndicator(TAB1)
					.setContent(R.id.infos_common_list));
			
		mTabHost.addTab(mTabHost.newTabSpec("tab2")
					.setIndicator(TAB2)
					.setContent(R.id.infos_traffic_list));
			
		mTabHost.setCurrentTab(0);
			
		//修改tabwidget的属性，需要在addTab后 不可以在添加tab前，否则不起作用
		mTabWidget = mTabHost.getTabWidget();
		mTabWidget.setBackgroundColor(getResources().getColor(R.color.transparent01));
		 
		// After setCurrentTab(0), tab 0 gets the focused background and tab 1 the normal one.
		// Every tab indicator is given a fixed height of 60 and a width of 150, plus white 15-size
		// title text.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View view = mTabWidget.getChildAt(i);
			if (mTabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.menu2_focus));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_menu2));
			}
			//设置tab高度
			mTabWidget.getChildAt(i).getLayoutParams().height = 60;
		
			int width = GlobalUtils.getInstance().getScreenWidth() / 3;
			//每个tab宽度
			mTabWidget.getChildAt(i).getLayoutParams().width = 150;
			
			TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
			//修改字体大小
			tv.setTextSize(15);
			//修改字体颜色
			tv.setTextColor(getResources().getColor(R.color.white));
		}
					
		// Only the backgrounds are set again when the tab changes. The sizes and text styling from
		// onCreate stay as they are.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					View view = mTabWidget.getChildAt(i);
					if (mTabHost.getCurrentTab() == i) {
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu2_focus));
					} else {
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_menu2));
					}
				}

			}
		});
			
		//初始化listener
		addInfoListListener();
	}
	
	/**
	 * 初始化需要绑定的列表监听
	 */
	public void addInfoListListener(){
		infos_common_list = (CornerListView)findViewById(R.id.infos_common_list);
		// position indexes commonDatas directly. This matches the rows on screen because the
		// adapter was built on the same list object.
		infos_common_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         @Override
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	 Log.i("data", "position1:"+position);
	        	 Map<String, Object> item = commonDatas.get(position);
	        	 DataCache.getInstance().setCurrentLimitRoadInfo(item);
	        	 IntentUtil.switchIntent(LimitRoadInfoList.this, ShowLimitroadinfo.class);
	         }
	 	});
		
		infos_traffic_list = (CornerListView)findViewById(R.id.infos_traffic_list);
		infos_traffic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         @Override
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	 Log.i("data", "position2:"+position);
	        	 Map<String, Object> item = otherLimitInfoDatas.get(position);
	        	 DataCache.getInstance().setCurrentTrafficInfo(item);
	        	 
	        	 Log.i("data", "item:"+item.get("title"));
	        	 IntentUtil.switchIntent(LimitRoadInfoList.this, ShowTrafficinfo.class);
	         }
	 	});
	}
	
	/**
	 * 绑定到页面
	 */
	private void putInfoListItem(){
		 // Both adapters are given the same list objects that the click listeners and their own
		 // getView methods read. The from/to arrays go to SimpleAdapter, but getView fills the two
		 // TextViews itself.
		 InfoCommonAdapter infoCommonAdapter = new InfoCommonAdapter(this,
				   commonDatas,// 数据来源
		           R.layout.a_activity_limitroadinfo_item_r,//ListItem的XML实现
		           //动态数组与ListItem对应的子项        
		           new String[] {"title", "time_area"},
		           //ListItem的XML文件里面的两个TextView ID
		           new int[] {R.id.ItemTitle, R.id.ItemText}
		    );
		 infos_common_list.setAdapter(infoCommonAdapter);
		 
		 LimitRoadInfoAdapter limitRoadInfoAdapter = new LimitRoadInfoAdapter(this,
				 otherLimitInfoDatas,// 数据来源
		           R.layout.a_activity_limitroadinfo_item_r,//ListItem的XML实现
		           //动态数组与ListItem对应的子项        
		           new String[] {"title", "time_area"},
		           //ListItem的XML文件里面的两个TextView ID
		           new int[] {R.id.ItemTitle, R.id.ItemText}
		    );
		 infos_traffic_list.setAdapter(limitRoadInfoAdapter);
	}

	 /** 
     * 显示
     */ 
    public void showResponeXML(LimitroadinfoResp vo)
    {
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getTitle());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getType());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getArea());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getCartype());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getImageurl());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getNewurl());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getOrderon());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getTimearea());
    	Log.d(TAG, "---LimitRoadInfoList--"+vo.getNote());
    }
	
	 
	/**
	 * When fr is null, only a toast is shown and no request is made. Otherwise a cancelable
	 * progress dialog opens and the request is queued. initsInfosDatas reads the city from
	 * DataCache again rather than from fr.
	 */
	public void selectProduct(FindproductlistResp fr){
		if(fr==null){
			Toast.makeText(mContex, "没有获取到城市信息！", Toast.LENGTH_SHORT).show();

		}else{
			 progressDialog.setMessage("正在获取数据.请稍等...");
		 	 progressDialog.setCancelable(true);
		 	 progressDialog.show();
			initsInfosDatas();
		}
		
	}
	
	 /**
	 * 请求限行信息数据
	 */
	private void initsInfosDatas(){
		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		
		final MessageHandler handler = new MessageHandler() {
		     @Override
		     public void handleMessage(Message msg) {
		     	super.handleMessage(msg);
		     	
		     	// The dialog is dismissed before any status check, so it closes on success, on an
		     	// empty result and on either error path.
		     	if(progressDialog.isShowing()){
		     		progressDialog.dismiss();
		     	}
		     	
			    // The status is checked at two levels: first the HTTP status, then the status
			    // carried in the XML body. Records are parsed only when both are 200.
			    switch (getHttpRespStatus()) {
				     case 200: {
				     	switch (getXmlRespStatus()) {
				     		case 200:
				     			Vector<Resp> datas = getDatas();
								Log.d(TAG, "---NotifyListCommon---gsdatas"+datas.size());
								// On an empty result the method returns after a toast, and the
								// previously bound lists stay as they were.
								if(datas == null ||  datas.isEmpty())
								{
									Toast.makeText(mContex, "没有加载到数据.", Toast.LENGTH_SHORT).show();
									return;
								}
								matchInfosDatas(datas);
				     			
				     			break;

				     		//XML----!200
				     		default:
				     			Log.d(TAG,"http---200,xml---!200！");
				     			 handleXmlNot200(getXmlRespStatus());
				     			break;
				     		}
				     	}
				     	break;
	
				     default: {
				     	Log.d(TAG,"http---!200！");
				     	//不是200
		     			handleHttpNot200(getHttpRespStatus());
				     	break;
				     }
			     }
			}
	    };
	    
	    // The task carries the command, a request holding the login credentials, the access URL
	    // taken from base info, and the city. Once it is put on the shared queue, the outcome
	    // comes back only through handler.
	    Task task = new Task();
	    task.setCmd(HttpCmd.limitroadinfo.getValue());
	    
        LimitroadinfoReq vo = new LimitroadinfoReq();
        vo.setPassword(user.getPassword());
        vo.setUsername(user.getUsername());
        vo.setAccessUrl(baseinfo.getMobileUrl());
        String city = DataCache.getInstance().getCurrentFindproductlistResp().getCity();
        vo.setCity(city);
		// The regex uses a backreference to drop each username or password element before logging.
		// For example, "<username>a</username><city>x</city>" is logged as "<city>x</city>".
		Log.d(TAG, "---NotifyListCommon---"+vo.getReqXml().replaceAll("<(username|password)>[^<]*</\\1>", ""));
		task.setReqVo(vo);
	    
	    task.setHttpClient(HttpClient.getInstance());
	    
	    task.setHandler(handler);
	    
	    HttpServices.getInstance().tasksQueues.put(task);
	}
	
	/**
	 * 解析加载到的数据
	 */
	public void  matchInfosDatas(List datas){
		// Clearing both lists first means a repeated reply replaces the rows instead of adding to
		// them.
		commonDatas.clear();
		otherLimitInfoDatas.clear();

		for(Iterator iter = datas.iterator(); iter.hasNext();){
			// Every element must be a LimitroadinfoResp; any other type makes this cast throw
			// ClassCastException.
			LimitroadinfoResp vo = (LimitroadinfoResp)iter.next();
			showResponeXML(vo);
			
			// The comparison ignores case. Records whose type matches neither tab label, or whose
			// type is null, are dropped without notice.
			if(TAB1.equalsIgnoreCase(vo.getType())){
				loadItemCommon(vo);
			}else if(TAB2.equalsIgnoreCase(vo.getType())){
				loadItemTraffic(vo);
			}
		}
		//绑定数据
		putInfoListItem();
	}
	
	/**
	 * 加载单双号限行信息
	 */
	public void loadItemCommon(LimitroadinfoResp vo){
		 // The "obj" entry keeps the whole record, and the whole map is what a click hands to
		 // DataCache. "title" and "time_area" are the two values the adapters display.
		 HashMap<String, Object> item = new HashMap<String, Object>();
		 item.put("obj",vo);
		 
		 item.put("title",vo.getTitle());
		 item.put("time_area",vo.getTimearea());
		 showResponeXML(vo);
		 
		 commonDatas.add(item);
	}
	
	/**
	 * 加载单行道限行信息信息
	 */
	public void loadItemTraffic(LimitroadinfoResp vo){
		 // Same map layout as loadItemCommon, so ShowTrafficinfo receives the same keys as
		 // ShowLimitroadinfo.
		 HashMap<String, Object> item = new HashMap<String, Object>();
		 item.put("obj",vo);
		 item.put("title",vo.getTitle());
		 Log.i("data", "title"+vo.getTitle());
		 item.put("time_area",vo.getTimearea());
		 otherLimitInfoDatas.add(item);
	}
	
	 /**
  	 * 回退键监听
  	 */
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back consumes the event, so the default back behaviour never runs.
		// Every other key goes to the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			topLeftClickHandler();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
  	
  	
  	 /**
  	  * 标题监听实现 
  	  */
  	//标题点击
  	public void topTitleClickHandler(){
  		
  	}
    
  	//左按钮点击
  	public void topLeftClickHandler(){
		// Only when the caller passed HomePage's class name does this close just this screen. Any
		// other value, including null, asks for confirmation, and confirming switches to ExitPage
		// through switchIntentClearAllActivityCache.
		if (HomePage.class.getName().equals(from)) {
			finish();
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					IntentUtil.switchIntentClearAllActivityCache(LimitRoadInfoList.this, ExitPage.class);
				}
			};
			
	    	showConfirmDialog("退出", "你确定要退出程序吗?", listener);
		}
  	}
    
  	//右按钮点击
  	public void topRightClickHandler(){
  		
  	}
	
  	/**
  	 * getView reuses convertView when one is given and otherwise inflates the row layout. It then
  	 * reads title and time_area from commonDatas by position and casts each value to String.
  	 */
  	class InfoCommonAdapter extends SimpleAdapter {  
  		  
  	    public InfoCommonAdapter(Context context,List<? extends Map<String, ?>> data,  
  	            int resource, String[] from, int[] to) {  
  	        super(context, data, resource, from, to);  
  	    }  
  	      
  	    @Override 
  	    public View getView(int position, View convertView, ViewGroup parent) {  
  	        if(convertView == null)  
  	        	convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.a_activity_limitroadinfo_item_r, null);
  	           
  	        TextView ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);  
  	        ItemTitle.setText((String)commonDatas.get(position).get("title"));
  	    	TextView ItemText = (TextView)convertView.findViewById(R.id.ItemText);  
    	    ItemText.setText((String)commonDatas.get(position).get("time_area"));  
  	        return convertView;  
  	    }  
  	  
  	}
  	
  	/**
  	 * Works like InfoCommonAdapter but reads otherLimitInfoDatas, so each adapter must stay paired
  	 * with its own list for positions to line up.
  	 */
  	class LimitRoadInfoAdapter extends SimpleAdapter {  
  		  
  	    public LimitRoadInfoAdapter(Context context,List<? extends Map<String, ?>> data,  
  	            int resource, String[] from, int[] to) {  
  	        super(context, data, resource, from, to);  
  	    }  
  	      
  	    @Override 
  	    public View getView(int position, View convertView, ViewGroup parent) {  
  	        if(convertView == null)  
  	        	convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.a_activity_limitroadinfo_item_r, null);
  	           
  	        TextView ItemTitle = (TextView)convertView.findViewById(R.id.ItemTitle);  
  	        ItemTitle.setText((String)otherLimitInfoDatas.get(position).get("title"));
  	    	TextView ItemText = (TextView)convertView.findViewById(R.id.ItemText);  
    	    ItemText.setText((String)otherLimitInfoDatas.get(position).get("time_area"));  
  	        return convertView;  
  	    }  
  	  
  	}
}
