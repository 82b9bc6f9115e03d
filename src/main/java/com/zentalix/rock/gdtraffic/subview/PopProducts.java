/*
 * Presents product choices in a centered modal popup, with a radio button on each row, and returns
 * the confirmed product through PopCallback. The constructor wraps each FindproductlistResp in a
 * map holding the object, its display text and a selected flag preset from DataCache.
 * showPopWindows inflates the layout, binds the adapter and wires the buttons. Row clicks and
 * radio toggles both go through radioButtonSelect, which leaves at most one flag true and redraws
 * the list. The OK button dismisses the popup and then passes the first flagged product to the
 * callback.
 */
package com.zentalix.rock.gdtraffic.subview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopProducts {

	

	PopupWindow popWindown;
	ListView productListView;
	MySimpleAdapter adapter;
	
	/**
	 * Every entry is cast to FindproductlistResp, so any other element type fails in the
	 * constructor.
	 */
	List productDatas;// 产品数据
	/**
	 * Each map carries obj, ItemText and selected; the OK button reads the selected flag, not the
	 * ListView's own choice state.
	 */
	List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	SuperActivity activity;
	PopCallback callback;
	int parentResource;
	
	View popView;
	
	public PopProducts(SuperActivity activity,List productDatas,PopCallback callback,int parentResource) {
		this.activity = activity;
		this.productDatas = productDatas;
		// A null or empty list only shows a notice; the constructor still completes, leaving
		// itemList empty.
		if (productDatas == null || productDatas.isEmpty()) {
			activity.showToolTipText("没有获取到产品信息");
		}
		for (int i = 0; productDatas != null && i < productDatas.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			FindproductlistResp fr = (FindproductlistResp) productDatas.get(i);
			map.put("obj", fr);// 产品对象,用于点击确定后回调
			map.put("ItemText", fr.getName() + "(" + fr.getCode() + ")");
			FindproductlistResp selectedProduct = null;
			// ConfigPage preselects the default product; any other screen preselects the current
			// one.
			if(this.activity instanceof ConfigPage ){
				// 配置页面展示默认的
				selectedProduct = DataCache.getInstance().getDefautFindproductlistResp();
			}else{
				// fragment页面展示当前的
				selectedProduct = DataCache.getInstance().getCurrentFindproductlistResp();
			}
			// Rows match on city, not on product identity, so every product sharing the cached
			// product's city starts flagged and OK takes the first of them; the cached product's
			// getCity must not be null.
			if(selectedProduct!=null && selectedProduct.getCity().equals(fr.getCity())){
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
		LayoutInflater inflater = activity.getLayoutInflater();
		popView = inflater.inflate(R.layout.pop_products_select, null);
		popView.setBackgroundResource(R.drawable.pop_frame_bg);

		// parentResource must name a view in the activity's current layout; it serves only as the
		// anchor, since the popup is centered with zero offsets.
		View parentView = activity.findViewById(parentResource);
		popWindown = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT, true);

		productListView = (ListView) popView.findViewById(R.id.products_select);
		productListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new MySimpleAdapter(activity, itemList,
				R.layout.pop_products_select_item, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		productListView.setAdapter(adapter);
		addItemListListener(productListView);

		// 获取坐标
		int[] location = new int[2];
		parentView.getLocationInWindow(location);
		popWindown.showAtLocation(parentView, Gravity.CENTER , 0, 0);
		// The buttons are looked up in popView, so this must run after popView has been inflated
		// above.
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
				FindproductlistResp product = null;
				boolean hasSelect = false;
				for (int i = 0; i < itemList.size(); i++) {
					Map<String, Object> map = itemList.get(i);
					// The Boolean cast relies on every row having a selected entry, which the
					// constructor always sets.
					if((Boolean) map.get("selected")){
						product = (FindproductlistResp) map.get("obj");
						hasSelect = true;
						break;
					}
				}
				// Dismissing first means the callback runs with the popup already closed.
				if(hasSelect){
					popWindown.dismiss();
					callback.callback(product);
				}else{
					activity.showToolTipText("请选择一项");
				}
			}
		});
	}

	
	public void addItemListListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				radioButtonSelect(position);
			}
		});
	}

	/**
	 * Clearing every flag before setting one keeps the selection single; position must lie within
	 * itemList.
	 */
	public void radioButtonSelect(int position) {
		LogUtil.info(getClass(), "选择:"+position);
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> map = itemList.get(i);
			map.put("selected",false);
		}
		Map<String, Object> map = itemList.get(position);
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
			// A fresh row is inflated on every call, so setChecked below runs while the new
			// RadioButton has no listener yet, and binding never triggers radioButtonSelect.
			convertView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.pop_products_select_item, null);
			TextView itemText = (TextView) convertView
					.findViewById(R.id.ItemText);
			Map<String, Object> map = itemList
					.get(position);
			FindproductlistResp fr = (FindproductlistResp) map.get("obj");
			itemText.setText(fr.getName() + "(" + fr.getCode() + ")");
			RadioButton rb = (RadioButton) convertView.findViewById(R.id.rdb_item_right);
			if((Boolean)map.get("selected")){
				rb.setChecked(true);
			}else{
				rb.setChecked(false);
			}
			// A user toggle goes through radioButtonSelect, whose notifyDataSetChanged rebuilds
			// every row, this one included.
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					radioButtonSelect(position);
				}
			});
			itemText.setTextColor(activity.getResources().getColor(R.color.black));
			return convertView;
		}
	}

}
