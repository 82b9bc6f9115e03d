/*
 * Shows one driving licence record or one traffic violation record as label and value rows.
 * onCreate passes the intent extras to initInfos, which picks the record kind from the "from"
 * extra and appends each row through loadIteminfos. putInfoListItem then binds the filled list to
 * the CornerListView. Both the back key and the top left button close the screen.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.LicenseQueryPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.subview.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one traffic violation record, or one driving licence record, as a list of label and
 * value rows.
 */
public class ShowIllegalInfo extends SuperTopTitleActivity {

	public static final String TAG = "my_tag";
	public static Context mContex;
	public String from;
	private CornerListView infos_illegal_list;
	private InfoIllegalAdapter illegalAdapter;
	/**
	 * Rows in display order; each map holds a "leftinfo" label and a "rightinfo" value, the keys
	 * the adapter maps to R.id.leftinfo and R.id.rightinfo.
	 */
	public List<HashMap<String, Object>> illegalInfoDatas = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");

		setContentView(R.layout.a_activity_show_illegal_info_r);
		super.initConfig("查询结果", true, "", false, "");

		Bundle bundle = this.getIntent().getExtras();
		initInfos(bundle);
		mContex = this;
		infos_illegal_list = (CornerListView) findViewById(R.id.infos_illegal_list);
		putInfoListItem();
	}

	// 呈现数据
	@SuppressWarnings("null")
	public void initInfos(Bundle bundle) {

		// Compared with LicenseQueryPage's class name; any other value, null included, takes the
		// violation branch.
		from = bundle.getString("from");
		// LicenseQueryPage hands on one licence record under its own names.
		if (LicenseQueryPage.class.getName().equals(from)) {
			loadIteminfos("姓名:", bundle.getString("LicenseName"));
			loadIteminfos("准驾车型:", bundle.getString("LicenseCarType"));
			loadIteminfos("换证日期:", bundle.getString("UpdateLicenseDate"));
			loadIteminfos("累积记分:", bundle.getString("Point"));
			loadIteminfos("驾驶证状态:", bundle.getString("LicenseStatus"));
			return;
		}
		// Violation extras are parallel arrays with one element per record, and "key" selects the
		// same index in each; with key 2, every row below comes from element 2 of its array.
		loadIteminfos("违章地点:", bundle.getStringArray("location")[bundle
				.getInt("key")]); // 违章地点
		loadIteminfos("违章时间:", bundle.getStringArray("time")[bundle.getInt("key")]); // 违章时间
		loadIteminfos("违章原因 :", bundle.getStringArray("reason")[bundle.getInt("key")]); // 违章原因
		// Int values become text through + "", so a fine of 200 shows as "200".
		loadIteminfos("违章罚款金额:", bundle.getIntArray("fine")[bundle.getInt("key")] + ""); // 违章罚款金额
		// Only status 1 counts as handled; 0 or any other value shows as unhandled.
		if (bundle.getIntArray("status")[bundle.getInt("key")] == 1) {
			loadIteminfos("违章是否已经处理:", "以处理"); // 违章是否以经处理
		} else {
			loadIteminfos("违章是否已经处理:", "未处理");
		}
		loadIteminfos("违章扣分:", bundle.getIntArray("degree")[bundle.getInt("key")] + ""); // 违章扣分
		loadIteminfos("滞纳金:", bundle.getIntArray("latefine")[bundle.getInt("key")]	+ ""); // 滞纳金金额
		loadIteminfos("违章代码 :", bundle.getStringArray("code")[bundle.getInt("key")]); // 违章代码
		loadIteminfos("违章项文书编号 :", bundle.getStringArray("archive")[bundle.getInt("key")]); // 违章文号
		// Empty telephone, handling address and category values are shown as "无" instead of a
		// blank row.
		if (bundle.getStringArray("telephone")[bundle.getInt("key")].equals("")) {
			loadIteminfos("联系电话:", "无");
		} else {
			loadIteminfos("联系电话:", bundle.getStringArray("telephone")[bundle.getInt("key")]); // 联系电话
		}
		if (bundle.getStringArray("excutelocation")[bundle.getInt("key")]
				.equals("")) {
			loadIteminfos("违章处理地址 :", "无"); // 处理地址
		} else {
			loadIteminfos("违章处理地址 :", bundle.getStringArray("excutelocation")[bundle
					.getInt("key")]); // 处理地址
		}
		if (bundle.getStringArray("category")[bundle.getInt("key")].equals("")) {
			loadIteminfos("违章分类类别:", "无");
		} else {
			loadIteminfos("违章分类类别:", bundle.getStringArray("category")[bundle.getInt("key")]);
		}
	}

	/**
	 * Each call appends one row, so the order of calls is the order on screen.
	 */
	public void loadIteminfos(String leftinfo, String rightinfo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("leftinfo", leftinfo);
		map.put("rightinfo", rightinfo);
		illegalInfoDatas.add(map);
	}

	/**
	 * Must run after initInfos so the adapter starts with every row already in the list.
	 */
	private void putInfoListItem() {
		illegalAdapter = new InfoIllegalAdapter(this, illegalInfoDatas,
				R.layout.a_activity_illegalinfo_item_r, new String[] {
						"leftinfo", "rightinfo" }, new int[] { R.id.leftinfo,
						R.id.rightinfo });
		infos_illegal_list.setAdapter(illegalAdapter);
	}

	class InfoIllegalAdapter extends SimpleAdapter {
		public InfoIllegalAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and the row layout is inflated only when none is
			// given; both texts are then read from illegalInfoDatas, the same list handed to
			// super.
			if (convertView == null) {
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mLayoutInflater.inflate(
						R.layout.a_activity_illegalinfo_item_r, null);
			}

			TextView ItemTitle = (TextView) convertView
					.findViewById(R.id.leftinfo);
			ItemTitle.setText((String) illegalInfoDatas.get(position).get(
					"leftinfo"));

			TextView ItemText = (TextView) convertView
					.findViewById(R.id.rightinfo);
			ItemText.setText((String) illegalInfoDatas.get(position).get(
					"rightinfo"));
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through topLeftClickHandler so both exits behave alike; returning true stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			topLeftClickHandler();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topRightClickHandler() {

	}

}
