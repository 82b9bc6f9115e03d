package com.zentalix.rock.gdtraffic.subview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.activity.ConfigPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopProducts {

	

	PopupWindow popWindown;
	ListView a_list;
	MySimpleAdapter adapter;
	
	List productDatas;// 产品数据
	List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	SuperActivity activity;
	PopCallback callback;
	int parentResource;
	
	View popView;
	
	public PopProducts(SuperActivity activity,List productDatas,PopCallback callback,int parentResource) {
		this.activity = activity;
		this.productDatas = productDatas;
		if (productDatas == null || productDatas.isEmpty()) {
			activity.showToolTipText("没有获取到产品信息");
		}
		for (int i = 0; productDatas != null && i < productDatas.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			FindproductlistResp fr = (FindproductlistResp) productDatas.get(i);
			map.put("obj", fr);// 产品对象,用于点击确定后回调
			map.put("ItemText", fr.getName() + "(" + fr.getCode() + ")");
			FindproductlistResp frsep = null;
			if(this.activity instanceof ConfigPage ){
				// 配置页面展示默认的
				frsep = DataCache.getInstance().getDefautFindproductlistResp();
			}else{
				// fragment页面展示当前的
				frsep = DataCache.getInstance().getCurrentFindproductlistResp();
			}
			if(frsep!=null && frsep.getCity().equals(fr.getCity())){
				map.put("selected",true);
			}else{
				map.put("selected",false);
			}
			itemList.add(map);
		}
		this.callback = callback;
		this.parentResource = parentResource;
		LogUtil.info(getClass(), "productDatas:"+(productDatas == null ? 0 : productDatas.size()));
	}

	public void showPopWindows() {
		WindowManager wm = (WindowManager) activity.getWindowManager();
		wm.getDefaultDisplay();
		LayoutInflater inflater = activity.getLayoutInflater();
		popView = inflater.inflate(R.layout.pop_products_select, null);
		popView.setBackgroundResource(R.drawable.pop_frame_bg);

		View parentView = activity.findViewById(parentResource);
		Integer w =  ((Integer[])PhoneUtil.getDisplayMetrics(activity)[2])[0];
		Integer h = ((Integer[])PhoneUtil.getDisplayMetrics(activity)[0])[1];
		Integer p_w = ((Integer[])PhoneUtil.getDisplayMetrics(activity)[0])[0];
		
		PhoneUtil.getDisplayMetricsObject(activity);

		popWindown = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT, true);

		a_list = (ListView) popView.findViewById(R.id.products_select);
		a_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new MySimpleAdapter(activity, itemList,
				R.layout.pop_products_select_item, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		a_list.setAdapter(adapter);
		addItemListListener(a_list);

		// 获取坐标
		int[] location = new int[2];
		parentView.getLocationInWindow(location);
		popWindown.showAtLocation(parentView, Gravity.CENTER , 0, 0);
		addButtonListener();
	}
	
	
	public void addButtonListener(){

		Button  close_btn = (Button)popView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindown.dismiss();
			}
		});
		
		Button  ok_btn = (Button)popView.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
				FindproductlistResp mr = null;
				boolean sel = false;
				for (int i = 0; i < itemList.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) itemList.get(i);
					if((Boolean) map.get("selected")){
						mr = (FindproductlistResp) map.get("obj");
						sel = true;
						break;
					}
				}
				if(sel){
					popWindown.dismiss();
					callback.callback(mr);
				}else{
					activity.showToolTipText("请选择一项");
				}
			}
		});
	}

	
	public void addItemListListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int position, long paramLong) {
				radioButtonSelect(position);
			}
		});
	}

	public void radioButtonSelect(int position) {
		LogUtil.info(getClass(), "选择:"+position);
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> map = (Map<String, Object>) itemList.get(i);
			map.put("selected",false);
		}
		Map<String, Object> map = (Map<String, Object>) itemList.get(position);
		map.put("selected",true);
		adapter.notifyDataSetChanged();
	}
	
	

	/**
	 * 自定义 适配器 显示产品名称和单选按钮
	 * 
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.pop_products_select_item, null);
			TextView ItemTextAccount = (TextView) convertView
					.findViewById(R.id.ItemText);
			Map<String, Object> map = (Map<String, Object>) itemList
					.get(position);
			FindproductlistResp fr = (FindproductlistResp) map.get("obj");
			ItemTextAccount.setText(fr.getName() + "(" + fr.getCode() + ")");
			RadioButton rb = (RadioButton) convertView.findViewById(R.id.rdb_item_right);
			if((Boolean)map.get("selected")){
				rb.setChecked(true);
			}else{
				rb.setChecked(false);
			}
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton paramCompoundButton,
						boolean paramBoolean) {
					radioButtonSelect(position);
				}
			});
			ItemTextAccount.setTextColor(activity.getResources().getColor(R.color.black));
			return convertView;
		}
	}

}
