/*
 * Shows a popup list of regions, each tied to a row of three traffic system ids, and hands the
 * user's choice to a PopCallback as a SystemId. The constructor builds itemList, one map per row,
 * and marks which row starts selected. showPopWindows inflates the popup, binds itemList through
 * MySimpleAdapter and wires the buttons. Tapping a row or its radio button goes through
 * radioButtonSelect, which leaves one row selected and opens an operator dialog; confirming that
 * dialog picks the id column, dismisses the popup and fires the callback, while the OK button
 * sends the first selected row with its column 1 id.
 */
package com.zentalix.rock.gdtraffic.subview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.rock.gdtraffic.vo.SystemId;
import com.zentalix.zb.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopSystemids {

	ListView systemidListView;

	View popView;
	PopupWindow popWindown;

	SuperActivity activity;
	/**
	 * Created in showPopWindows; radioButtonSelect calls notifyDataSetChanged on it, so no
	 * selection may happen before the popup has been shown.
	 */
	MySimpleAdapter adapter;

	// 存储系统ID列表项
	List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	PopCallback callback;

	/**
	 * View id looked up in the activity each time the popup is shown; the found view anchors
	 * showAtLocation.
	 */
	int parentResource;

	/**
	 * Column 0 is the display name and also the value compared with the saved K_APP_ID setting;
	 * columns 1, 2 and 3 are the ids returned for the radioUN, radioCM and radioCT operator
	 * choices.
	 */
	String[][] systemids = { // 中文名“北京”,UN:"BJUN-TRFC",移动:"CMBJ-TRFC",电信:"CTBJ-TRFC"
			{ "北京", "BJUN-TRFC", "CMBJ-TRFC", "CTBJ-TRFC" },
			{ "天津", "TJUN-TRFC", "CMTJ-TRFC", "CTTJ-TRFC" },
			{ "上海", "SHUN-TRFC", "CMSH-TRFC", "CTSH-TRFC" },
			{ "重庆", "CQUN-TRFC", "CMCQ-TRFC", "CTCQ-TRFC" },
			{ "香港", "XGUN-TRFC", "CMXG-TRFC", "CTXG-TRFC" },
			{ "澳门", "AMUN-TRFC", "CMAM-TRFC", "CTAM-TRFC" },
			{ "山东", "SDUN-TRFC", "CMSD-TRFC", "CTSD-TRFC" },
			{ "山西", "SXUN-TRFC", "CMSX-TRFC", "CTSX-TRFC" },
			{ "河南", "HENU-TRFC", "HENM-TRFC", "HENT-TRFC" },
			{ "河北", "HEBU-TRFC", "HEBM-TRFC", "HEBT-TRFC" },
			{ "湖南", "HNUN-TRFC", "CMHN-TRFC", "CTHN-TRFC" },
			{ "湖北", "HBUN-TRFC", "CMHB-TRFC", "CTHB-TRFC" },
			{ "广东", "GDUN-TRFC", "CMGD-TRFC", "CTGD-TRFC" },
			{ "广西", "GXUN-TRFC", "CMGX-TRFC", "CTGX-TRFC" },
			{ "黑龙江", "HLJ1-TRFC", "HLJ2-TRFC", "HLJ3-TRFC" },
			{ "辽宁", "LNUN-TRFC", "CMLN-TRFC", "CTLN-TRFC" },
			{ "浙江", "ZJUN-TRFC", "CMZJ-TRFC", "CTZJ-TRFC" },
			{ "安徽", "AHUN-TRFC", "CMAH-TRFC", "CTAH-TRFC" },
			{ "江苏", "JSUN-TRFC", "CMJS-TRFC", "CTJS-TRFC" },
			{ "福建", "FJUN-TRFC", "CMFJ-TRFC", "CTFJ-TRFC" },
			{ "甘肃", "GSUN-TRFC", "CMGS-TRFC", "CTGS-TRFC" },
			{ "江西", "JXUN-TRFC", "CMJX-TRFC", "CTJX-TRFC" },
			{ "云南", "YNUN-TRFC", "CMYN-TRFC", "CTYN-TRFC" },
			{ "贵州", "GZUN-TRFC", "CMGZ-TRFC", "CTGZ-TRFC" },
			{ "四川", "SCUN-TRFC", "CMSC-TRFC", "CTSC-TRFC" },
			{ "青海", "QHUN-TRFC", "CMQH-TRFC", "CTQH-TRFC" },
			{ "陕西", "SXIU-TRFC", "SXIM-TRFC", "SXIT-TRFC" },
			{ "吉林", "JLUN-TRFC", "CMJN-TRFC", "CTJN-TRFC" },
			{ "宁夏", "NXUN-TRFC", "CMNX-TRFC", "CTNX-TRFC" },
			{ "海南", "HINU-TRFC", "HINM-TRFC", "HINT-TRFC" },
			{ "西藏", "XZUN-TRFC", "CMXZ-TRFC", "CTXZ-TRFC" },
			{ "内蒙古", "NMG1-TRFC", "NMG2-TRFC", "NMG3-TRFC" },
			{ "新疆", "XJUN-TRFC", "CMXJ-TRFC", "CTXJ-TRFC" },
			{ "台湾", "TWUN-TRFC", "CMTW-TRFC", "CTTW-TRFC" }

	};

	/**
	 * Each map gets "obj" (the whole row), "ItemText" (the name) and a Boolean "selected". On the
	 * welcome page row 0 starts selected; elsewhere the row whose name equals the saved K_APP_ID
	 * string is selected, and if nothing is saved or no name matches, no row starts selected, so
	 * OK only shows the "请选择一项" hint until one is picked.
	 */
	public PopSystemids(SuperActivity activity, List notUseDatas,
			PopCallback callback, int parentResource) {
		this.activity = activity;
		if (this.systemids == null || this.systemids.length <= 0) {
			activity.showToolTipText("没有获取ID信息");
		}
		for (int i = 0; i < systemids.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String[] sysid = this.systemids[i];
			map.put("obj", sysid);
			// 欢迎页中第一个项目为默认选中
			if (activity instanceof WellcomePage) {
				if (i == 0) {
					map.put("selected", true);
				} else {
					map.put("selected", false);
				}
			} else {// 判断当前项目默认选中
				String savedId = activity.getApp().getSettings().getString(
						"K_APP_ID", "");
				if (sysid[0].equals(savedId)) {
					map.put("selected", true);
				} else {
					map.put("selected", false);
				}
			}
			map.put("ItemText", sysid[0]);
			itemList.add(map);
		}
		this.callback = callback;
		this.parentResource = parentResource;
		LogUtil.info(this.getClass(), "productDatas:" + this.systemids.length);
	}

	public void showPopWindows() {
		LayoutInflater inflater = activity.getLayoutInflater();
		popView = inflater.inflate(R.layout.pop_systemid_select, null);

		popView.setBackgroundResource(R.drawable.xml_rounded_corners_view);

		View parentView = activity.findViewById(parentResource);

		// The true focusable flag lets the popup take key and touch input while it is shown.
		popWindown = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		systemidListView = (ListView) popView.findViewById(R.id.systemid_select);
		systemidListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		adapter = new MySimpleAdapter(activity, itemList,
				R.layout.pop_systemid_select_item, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		systemidListView.setAdapter(adapter);
		addItemListListener(systemidListView);

		int[] location = new int[2];
		parentView.getLocationInWindow(location);
		// The popup is centered in the window; parentResource must resolve to a view in the
		// activity's layout, since parentView is dereferenced just above.
		popWindown.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		// The buttons are looked up in popView, so addButtonListener only works after popView has
		// been inflated here.
		addButtonListener();
	}

	// 添加按钮监听器
	public void addButtonListener() {
		Button close_btn = (Button) popView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On the welcome page the popup cannot be closed without a choice; the button only
				// shows a hint.
				if (activity instanceof WellcomePage) {
					activity.showToolTipText("请选择一项后按确定.谢谢!");
				} else {
					popWindown.dismiss();
				}
			}
		});

		Button ok_btn = (Button) popView.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean hasSelect = false;// 是否已经选中（单选类型)
				SystemId sid = null;
				// Only the first row marked selected is used. Without an operator chosen, its id is
				// the first one of the row (column 1, the radioUN choice).
				for (int i = 0; i < itemList.size(); i++) {
					Map<String, Object> map = itemList.get(i);
					// Every map holds a Boolean here, set by the constructor and kept by
					// radioButtonSelect, so the unboxing cast never meets null.
					boolean selected = (Boolean) map.get("selected");
					if (selected) {
						hasSelect = true;
						String[] sysid = (String[]) map.get("obj");
						sid = new SystemId(sysid[1], sysid[0]);
						sid.setOpeartors("中国联通");
						break;
					}
				}

				if (hasSelect) {
					popWindown.dismiss();
					callback.callback(sid);
				} else {
					activity.showToolTipText("请选择一项");
				}
			}
		});

	}

	// 列表元素事件
	public void addItemListListener(ListView systemidListView) {
		// 列表绑定监听器
		systemidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				radioButtonSelect(position);
			}
		});
	}

	/**
	 * 单选处理。即：列表中的一项被选中，其他项目全部变为非选中状态
	 * 
	 * @param position
	 */
	public void radioButtonSelect(int position) {
		LogUtil.info(this.getClass(), "选择:" + position);
		// Example: tapping position 2 sets every flag false, then only the 上海 row true; the
		// adapter redraws the visible rows from these flags, and the operator dialog for that row
		// opens.
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> map = itemList.get(i);
			map.put("selected", false);
		}
		Map<String, Object> map = itemList.get(position);
		map.put("selected", true);
		adapter.notifyDataSetChanged();
		// 选中系统ID后选择运营商
		showSelectOpeartors(position);
	}

	/**
	 * 显示可选的运营商
	 * 
	 * @param position
	 */
	public void showSelectOpeartors(int position) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View operatorsView = inflater.inflate(R.layout.dailog_select_operators,
				null);
		RadioButton radioUN = (RadioButton) operatorsView.findViewById(R.id.radioUN);
		RadioButton radioCM = (RadioButton) operatorsView.findViewById(R.id.radioCM);
		RadioButton radioCT = (RadioButton) operatorsView.findViewById(R.id.radioCT);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String id = "";
				String opeartors = "";
				// If no radio button is checked, id and opeartors stay empty strings and that
				// SystemId is still sent. Example: position 12 with radioCM checked gives id
				// systemids[12][2], CMGD-TRFC, with operator 中国移动.
				if (radioUN.isChecked()) {
					id = systemids[position][1];
					opeartors = "中国联通";
				} else if (radioCM.isChecked()) {
					id = systemids[position][2];
					opeartors = "中国移动";
				} else if (radioCT.isChecked()) {
					id = systemids[position][3];
					opeartors = "中国电信";
				}
				SystemId sid = new SystemId(id, systemids[position][0]);
				sid.setOpeartors(opeartors);
				// Confirming closes the popup before the callback runs; cancelling only closes the
				// dialog, so the popup stays open with the row still selected.
				popWindown.dismiss();
				callback.callback(sid);
			}
		};
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("选择" + systemids[position][0] + "的运营商").setView(operatorsView)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 显示城市选择对话框
	 * 
	 * @param position
	 */
	public void showSelectCityss(int position) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View citysPopView = inflater.inflate(R.layout.pop_systemid_select, null);
		citysPopView.setBackgroundResource(R.drawable.xml_rounded_corners_view);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String id = "";
				String opeartors = "";

				// The confirm handler sends the row's name with empty id and operator, then
				// dismisses popWindown, so it relies on showPopWindows having created the popup.
				SystemId sid = new SystemId(id, systemids[position][0]);
				sid.setOpeartors(opeartors);
				popWindown.dismiss();
				callback.callback(sid);
			}
		};
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("选择" + systemids[position][0] + "的运营商")
				.setView(citysPopView).setPositiveButton("确定", listener)
				.setNegativeButton("取消", null).show();
	}

	/**
	 * Draws each row from itemList directly, reading the "obj" name and "selected" flag rather
	 * than the from/to mapping given to SimpleAdapter.
	 */
	@SuppressWarnings("unchecked")
	class MySimpleAdapter extends SimpleAdapter {
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new item view is inflated on every call and convertView is not reused, so each
			// row's radio button starts with no listener attached.
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View currentView = inflater.inflate(
					R.layout.pop_systemid_select_item, null);
			TextView itemText = (TextView) currentView
					.findViewById(R.id.ItemText);

			Map<String, Object> map = itemList.get(position);
			String[] systemid = (String[]) map.get("obj");
			itemText.setText(systemid[0]);

			RadioButton radioButton = (RadioButton) currentView
					.findViewById(R.id.rdb_item_right);
			boolean selected = (Boolean) map.get("selected");
			if (selected) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}

			// The listener is attached only after setChecked, so setting the state while drawing
			// does not call radioButtonSelect and reopen the dialog on each redraw; a user check
			// on the radio goes through the same single-selection path as a row click.
			radioButton
					.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							radioButtonSelect(position);
						}
					});
			// 将颜色资源解析为实际颜色值
			itemText.setTextColor(activity.getResources().getColor(R.color.black));
			return currentView;
		}
	}

}
