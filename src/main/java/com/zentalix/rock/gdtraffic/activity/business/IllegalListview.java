/*
 * Shows one list screen in two modes chosen by the "type" extra: violation locations for a car, or
 * that car's orders fetched by status. In location mode the rows come from the "location" array,
 * and the car's numbers are written to a local cache table. In order mode the rows and the extras
 * bundle are rebuilt from each checkorder response, and a tap on a row hands that order's four
 * responses to IllegalInfo. On the pending-payment tab the row button sends a cancelorder request;
 * on success it drops the row and shifts the bundle entries that follow it. The list is refreshed
 * only by giving it a new TextImageAdapter over the shared listItem rows.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.CancelorderReq;
import com.zentalix.zb.http.vo.CancelorderResp;
import com.zentalix.zb.http.vo.CheckorderRep;
import com.zentalix.zb.http.vo.CheckorderResp;
import com.zentalix.zb.http.vo.IllegalinfoReq;
import com.zentalix.zb.http.vo.OrderidinfoResp;
import com.zentalix.zb.http.vo.OrderstatusResp;
import com.zentalix.zb.http.vo.PricedetailResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class IllegalListview extends SuperTopTitleActivity{
	Bundle bundle;
	ListView list;
	String type;//查询的类型,是违章查询还是订单查询
	TextView illegal_tips;//违章提示
	RadioGroup orderType;//订单状态的选择按钮
	RadioButton waitOrder;//待付款订单的单选按钮
	TextView popplace;
	/**
	 * Id of the last selected order tab; the row button cancels only while this equals
	 * R.id.waitOrder.
	 */
	int radioType;
	private String carnumber;
	private String carcode;
	private String enginenumber;
	String [] location;
	int key=0;
	/**
	 * Prefix of the cache table names; with IllegalinfoReq the table is T_CACHE_ILLEGALINFOREQ.
	 */
	public static final String TABLE_NAME_PREFIX = "T_CACHE_";
	/**
	 * Backing rows for TextImageAdapter, one map per row with keys ItemImage1, Address and
	 * ItemImage2, plus orderInfo and nvm_orderId in order mode; the row index doubles as the order
	 * index p used in the bundle keys.
	 */
	ArrayList<HashMap<String, Object>>listItem = new ArrayList<HashMap<String, Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_illegal_listview);
		list = (ListView) findViewById(R.id.illegalinfo);
		orderType = (RadioGroup) findViewById(R.id.orderType);
		waitOrder = (RadioButton)findViewById(R.id.waitOrder);
		illegal_tips = (TextView)findViewById(R.id.illegal_tips);
		
		list.setDivider(null);
		// The extras are kept and later mutated: in order mode each order p occupies four keys,
		// Pricedetail(4p), Orderstatus(4p+1), Checkorder(4p+2) and Orderidinfo(4p+3).
		bundle=IllegalListview.this.getIntent().getExtras();
		carnumber = bundle.getString("carnumber");
		enginenumber = bundle.getString("enginenumber");
		carcode = bundle.getString("carcode");
		type = bundle.getString("type");
		// Any type other than the two handled leaves listItem empty, so the list shows no rows.
		if(type.equals("checkIllegal")){
			super.initConfig("违章地点", true, "", false, "");
			location = bundle.getStringArray("location");
			illegal_tips.setVisibility(View.VISIBLE);
			orderType.setVisibility(View.GONE);
			for(int i=0; i<location.length;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();  
				map.put("ItemImage1", R.drawable.record);// 图像资源的ID  
				map.put("Address", location[i]);
				map.put("ItemImage2", R.drawable.icon_more);
				listItem.add(map);
			}
			
			//在本地缓存表中记录该车辆的信息：已存在则更新，否则插入
			String tablename = IllegalinfoReq.class.getSimpleName().toUpperCase();
			// Finds the cached row for this car by plate number, so that each car keeps at most
			// one row.
			Map<String, Object> map = DBUtil.bopDB(this).queryOne("SELECT * FROM " +TABLE_NAME_PREFIX+ tablename + " WHERE CARNUMBER = ? ", new String[]{carnumber});
			// When the car is cached, its row gets the current code, engine number and last-used
			// time; otherwise a new row is inserted with the same values plus the plate.
			if(map !=null && !map.isEmpty()){
				ContentValues cv = new ContentValues();
				cv.put("carcode", carcode);
				cv.put("enginenumber", enginenumber);
				cv.put("lasttime", DateUtil.getFormatString(new Date()));
				String where =" carnumber = ?  ";
				String[] whereValue ={carnumber};
				DBUtil.bopDB(this).update(TABLE_NAME_PREFIX + tablename, cv, where, whereValue);
				
			}else{
				Log.i("data", "map is empty.");
				ContentValues cv = new ContentValues();
				cv.put("carnumber", carnumber);
				cv.put("carcode", carcode);
				cv.put("enginenumber", enginenumber);
				cv.put("lasttime", DateUtil.getFormatString(new Date()));
				DBUtil.bopDB(this).insert(TABLE_NAME_PREFIX+tablename, cv);
			}
		}else if(type.equals("checkOrders")){
			super.initConfig("订单查询", true, "", false, "");
			illegal_tips.setVisibility(View.GONE);
			orderType.setVisibility(View.VISIBLE);
			// The count subtracts the four string extras (carnumber, enginenumber, carcode, type)
			// and divides by four keys per order; e.g. a bundle of 12 entries gives (12-4)/4 = 2
			// orders.
			for(int i=0 ;i<(bundle.size()-4)/4;i++){
				// For order i, the title comes from key 4i+2 and the ids from key 4i+3, e.g.
				// Checkorder6 and Orderidinfo7 for i = 1.
				CheckorderResp checkorderresp =(CheckorderResp) bundle.getSerializable("Checkorder"+(i*4+2));
				OrderidinfoResp  oid = (OrderidinfoResp)bundle.getSerializable("Orderidinfo"+(i*4+3));
				HashMap<String, Object> map = new HashMap<String, Object>();  
				map.put("ItemImage1", R.drawable.record);// 图像资源的ID  
				map.put("Address", checkorderresp.getOrder_title());
				// Pending-payment rows get a delete icon and enable cancelling; other tabs get an
				// arrow.
				if(waitOrder.isChecked()){
					map.put("ItemImage2", R.drawable.delete);
					this.radioType=R.id.waitOrder;
				}else{
					map.put("ItemImage2", R.drawable.icon_more);
				}
				map.put("orderInfo", oid.getCxy_orderid());
				map.put("nvm_orderId", oid.getNvm_orderid());
				listItem.add(map);
			}
	}
		// The adapter reads listItem live, so it must be set after the rows above are filled.
		list.setAdapter(new TextImageAdapter(list.getContext()));
		initListener();
	}

	public void initListener(){
		orderType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId){
				// The rows are emptied before the request, so the new tab's list is built only
				// from its response; the list is given a new adapter at once, so it never lays
				// out rows that are gone.
				listItem.clear();
				list.setAdapter(new TextImageAdapter(list.getContext()));
				//订单状态：1 待支付，3 已下单，5 全部订单
				if(checkedId == R.id.waitOrder){
					checkOrder(carnumber,carcode,enginenumber,"1");
				}else if(checkedId == R.id.ordered){
					checkOrder(carnumber,carcode,enginenumber,"3");
				}else if(checkedId == R.id.allOrder){
					checkOrder(carnumber,carcode,enginenumber,"5");
				}
				// Set after the request is queued; the response arrives later on the handler,
				// which reads the tab state when it runs.
				radioType = checkedId;
			}
		});
		
	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent,View view,int position,long id){
			
			// Location mode forwards every extra plus the tapped index, so IllegalInfo can pick
			// the matching entry itself.
			if(type.equals("checkIllegal")){
				Bundle bund=new Bundle();
				bund.putAll(bundle);
				bund.putInt("key", position);
				IntentUtil.switchIntent(IllegalListview.this, IllegalInfo.class, bund);
			}else if(type.equals("checkOrders")){
				// Reads the tapped order's four responses from keys 4p to 4p+3; e.g. position 2
				// uses Pricedetail8, Orderstatus9, Checkorder10 and Orderidinfo11.
				CheckorderResp orderinfo=(CheckorderResp) bundle.getSerializable("Checkorder"+( (position*4) +2));
				OrderstatusResp orderstatus =(OrderstatusResp) bundle.getSerializable("Orderstatus"+( (position*4) +1));
				PricedetailResp pricedetail = (PricedetailResp) bundle.getSerializable("Pricedetail"+((position*4)));
				OrderidinfoResp orderidinfo=(OrderidinfoResp) bundle.getSerializable("Orderidinfo"+((position*4)+3));
				String cxy_orderid = orderidinfo.getCxy_orderid();
				Bundle bund=new Bundle();
				bund.putSerializable("Pricedetail", pricedetail);
				bund.putSerializable("Orderinfo", orderinfo);
				bund.putSerializable("Orderstatus", orderstatus);
				bund.putString("cxy_orderid", cxy_orderid);
				bund.putString("carnumber", carnumber);
				bund.putString("carcode", carcode);
				bund.putString("enginenumber", enginenumber);
				bund.putInt("key", position);
				bund.putString("type", "checkOrders");
				IntentUtil.switchIntent(IllegalListview.this, IllegalInfo.class, bund);
			}
		}});
	}
	public void topTitleClickHandler() {	}
	
	public void topLeftClickHandler() {
		IllegalListview.this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes any open progress dialog first, then finishes exactly like the top-left
		// button; other keys fall through.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(progressDialog.isShowing())progressDialog.dismiss();
			topLeftClickHandler();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void topRightClickHandler() {}
	
	/**
	 * Queues an asynchronous checkorder request with the login credentials and the given status
	 * code; the handler below rebuilds rows and bundle entries from the response.
	 */
	public void checkOrder(String carnumber,String carcode,String enginenumber,String orderstatus){
		progressDialog.setMessage("正在提交数据.请稍候...");
		MessageHandler messageHandler = new MessageHandler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Status 200 with an empty data vector and any other status both end in the "no
				// result" tip.
				if (this.getXmlRespStatus() == 200) {
					if(progressDialog.isShowing())progressDialog.dismiss();
					Vector<Resp> tmp=getDatas();
					if(tmp.size()>=1)
					{
						HashMap<String, Object> map=null;
						// Each response is stored under its own vector index i, so the key scheme
						// 4p+k holds only when the server returns, per order, price detail,
						// status, order and id info in that order.
						for(int i=0;i<tmp.size();i++){
							if(tmp.get(i).getClass().getName().equals(OrderstatusResp.class.getName())) {
								OrderstatusResp resp = (OrderstatusResp) tmp.get(i);
								bundle.putSerializable("Orderstatus"+i, resp);
							}else if(tmp.get(i).getClass().getName().equals(PricedetailResp.class.getName())){
								PricedetailResp resp = (PricedetailResp) tmp.get(i);
								bundle.putSerializable("Pricedetail"+i, resp);
							}else if(tmp.get(i).getClass().getName().equals(CheckorderResp.class.getName())){
								CheckorderResp resp = (CheckorderResp) tmp.get(i);
								bundle.putSerializable("Checkorder"+i, resp);
								// A row is started at each order response but added to listItem
								// only when the following id-info response fills in its ids.
								map = new HashMap<String, Object>();  
								map.put("ItemImage1", R.drawable.record);// 图像资源的ID  
								map.put("Address", resp.getOrder_title());
								if(waitOrder.isChecked()){
									map.put("ItemImage2", R.drawable.delete);
									radioType=R.id.waitOrder;
								}else{
									map.put("ItemImage2", R.drawable.icon_more);
								}
							}else if(tmp.get(i).getClass().getName().equals(OrderidinfoResp.class.getName())){
								OrderidinfoResp resp = (OrderidinfoResp) tmp.get(i);
								bundle.putSerializable("Orderidinfo"+i, resp);
								map.put("orderInfo", resp.getCxy_orderid());
								map.put("nvm_orderId", resp.getNvm_orderid());
								listItem.add(map);
							}
						}
					}
					else{
						showToolTipText("未查找到结果！");
					}				
					// A new adapter makes the list redraw from the rebuilt listItem, including
					// when nothing was found.
					list.setAdapter(new TextImageAdapter(list.getContext()));
				} else {
					if(progressDialog.isShowing())progressDialog.dismiss();
					showToolTipText("未查找到结果！");
				}	
			}
		};
		Task task = new Task();
		// The request is handled off the UI thread by HttpServices' task queue; the handler
		// receives the parsed responses.
		task.setCmd(HttpCmd.checkorder.getValue());
		CheckorderRep vo = new CheckorderRep();
		vo.setUsername(getApp().getLoginUser().getUsername());
		vo.setPassword(getApp().getLoginUser().getPassword());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		vo.setCarnumber(carnumber);
		vo.setCarcode(carcode);
		vo.setCarengine(enginenumber);
		vo.setOrderstatus(orderstatus);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		progressDialog.show();
	}
	
	
	private class TextImageAdapter extends BaseAdapter{
		public TextImageAdapter(Context context)
		{
			mInflater=LayoutInflater.from(context);
		}
		/**
		 * The row count is read from listItem on every call, which is why changing listItem and
		 * then setting a new adapter is enough to refresh.
		 */
		public int getCount()
		{
			return listItem.size();
		}

		public Object getItem(int position)
		{
			return null;
		}
		public long getItemId(int position)
		{
			return 0;
		}

		private View popView;
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			popView = convertView;
			ViewHolder holder;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.a_activity_illegal_layout, null);
				holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
				holder.info = (Button)convertView.findViewById(R.id.info_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setImageResource((Integer) listItem.get(position).get("ItemImage1"));
			holder.title.setText((String) listItem.get(position).get("Address"));
			holder.info.setBackgroundResource((Integer)listItem.get(position).get("ItemImage2"));
			// A focusable button inside a ListView row would take clicks away from the row, and
			// the list's item click listener would no longer fire.
			holder.info.setFocusable(false);//不获取焦点.
			//监听项图中info的点击实现
			popplace = holder.title;
			// A new listener is set on every bind, so the captured position always matches the row
			// being shown, even for recycled views.
			holder.info.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// The button acts only in order mode on the pending-payment tab; elsewhere a
					// click does nothing.
					if(!type.equals("checkIllegal")){
						if(type.equals("checkOrders") && radioType == R.id.waitOrder){
							progressDialog.setMessage("正在提交数据.请稍候...");
							MessageHandler message = new MessageHandler() {
								
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if(this.getXmlRespStatus() == 200)
									{
										Vector<Resp> tmp=getDatas();
										if(progressDialog.isShowing())progressDialog.dismiss();
										if(tmp.size()>=1){
											CancelorderResp resp = (CancelorderResp) tmp.get(0);
											showToolTipText(resp.getErrorMsg());
											// Success is taken to be a reply message that begins
											// with "取消"; any other message is only shown as a tip.
											if(resp.getErrorMsg().indexOf("取消") == 0){
												listItem.remove(position);
												// The orders after it move up a row, so their bundle
												// entries move up one order (four keys) too.
												for(int p=position;p<listItem.size();p++){
													bundle.putSerializable("Pricedetail"+(p*4), bundle.getSerializable("Pricedetail"+(p*4+4)));
													bundle.putSerializable("Orderstatus"+(p*4+1), bundle.getSerializable("Orderstatus"+(p*4+5)));
													bundle.putSerializable("Checkorder"+(p*4+2), bundle.getSerializable("Checkorder"+(p*4+6)));
													bundle.putSerializable("Orderidinfo"+(p*4+3), bundle.getSerializable("Orderidinfo"+(p*4+7)));
												}
												list.setAdapter(new TextImageAdapter(list.getContext()));
											}
										}								
									} else {
										if(progressDialog.isShowing())progressDialog.dismiss();
										showToolTipText("操作失败，请重试！");
									}
								}
								};
							Task task = new Task();
							task.setCmd(HttpCmd.cancelorder.getValue());
							CancelorderReq vo = new CancelorderReq() ;
							vo.setUsername(getApp().getLoginUser().getUsername());
							vo.setPassword(getApp().getLoginUser().getPassword());
							vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
							// Both order ids are taken from the row map, which was filled from the
							// Orderidinfo response for this position.
							vo.setCxy_orderId((String) listItem.get(position).get("orderInfo"));
							vo.setNvm_orderId((String) listItem.get(position).get("nvm_orderId"));
							task.setReqVo(vo);
							task.setHttpClient(HttpClient.getInstance());
							task.setHandler(message);
							HttpServices.getInstance().tasksQueues.put(task);
							progressDialog.show();
						}
					}
				}});
			return convertView;
		}
		private LayoutInflater mInflater;	
	}
	/**
	 * Caches one row's image, title and action button so getView can rebind without looking them
	 * up again.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public Button info;
	}	
}
