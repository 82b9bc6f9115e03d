/*
 * Shows a dropdown of previously logged-in accounts directly under the account field of the
 * HNSupereyeWSYacount screen. The constructor copies the activity's stored login rows into
 * itemList, turning each row into a map with ItemAccount and ItemPassword. showPopWindows then
 * sizes and anchors the popup and binds itemList through MySimpleAdapter. Tapping a row fills the
 * account and password fields and closes the popup. The delete icon removes the account from the
 * WSY_USERS table and from both lists at the same index, then shrinks the popup or dismisses it.
 */
package com.zentalix.rock.gdtraffic.subview;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYacount;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MapUtil;
import com.zentalix.zb.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoPWindownWSYUserlogin {
	/**
	 * Caps the number of rows the popup height allows for; when more accounts are stored, the
	 * height stays at this many rows and the rest are reached by scrolling the ListView.
	 */
	public static int save_user_count = 5; // 最近使用用户最多显示5个头像

	PopupWindow popWindown;// 弹出框
	ListView userListView;

	List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();

	HNSupereyeWSYacount activity;

	/**
	 * Holds the activity's login list; initAccountList reads it once, in order, so index i of
	 * itemList refers to the same account as index i here.
	 */
	List dbLoginedUserList;

	public PoPWindownWSYUserlogin(HNSupereyeWSYacount activity) {
		this.activity = activity;
		dbLoginedUserList = activity.getDbLoginedUserList();

		initAccountList();// 获取该用户登陆过的用户数据
	}

	public void showPopWindows() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.pop_show_userlogin, null);
		view.setBackgroundResource(R.drawable.xml_rounded_corners_view);

		final EditText parentView = (EditText) activity
				.findViewById(R.id.EditText_account);

		// With no stored accounts the method returns before creating the popup, so popWindown
		// stays null.
		if (itemList == null || itemList.size() == 0) {
			return;
		}

		int visibleCount = itemList.size() > save_user_count ? save_user_count
				: itemList.size();

		  // The popup takes the account field's width, so the field must already be laid out;
		  // before layout getWidth returns 0.
		  int popWidth =   parentView.getWidth();
		  
		  /////////////////根据列表长度确定高度
		  Integer[] values = (Integer[])PhoneUtil.getDisplayMetrics(activity)[2];
		  int density = values[0];
		  
		  LogUtil.info(getClass(), "density:"+density);
			
		  // Height is 42 units per visible row, scaled by density/160, plus 24 for the rounded
		  // frame; for example, 3 rows at density 240 give 3*42*1.5 = 189, plus 24 = 213 pixels.
		  int popHeight = (int)(visibleCount * 42 * (density/160.0)) + 24;//根据圆角图获取边框
		  
		  
		   Log.i(getClass().getName(), "parentView.getWidth():" + parentView.getWidth()) ;
		  popWindown = new PopupWindow(view, popWidth,popHeight, true);

		
		
		popWindown.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.xml_rounded_corners_pop));

		// 添加列表点击事件
		userListView = (ListView) view.findViewById(R.id.userlogin_list);

		addItemListListener(userListView);

		MySimpleAdapter adapter = new MySimpleAdapter(activity, itemList,
				R.layout.pop_show_userlogin_item, new String[] { "ItemAccount" },
				new int[] { R.id.ItemTextAccount });

		userListView.setAdapter(adapter);
		// 获取坐标
		int[] location = new int[2];
		parentView.getLocationInWindow(location);

		// The popup is placed at the field's window position shifted down by the field's height,
		// so the list opens directly beneath the account input.
		popWindown.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0],
				location[1] + parentView.getHeight());
	}

	/**
	 * 获取该用户登陆过的列表数据
	 */
	public void initAccountList() {
		// Rows are appended in list order, which keeps the index correspondence that the delete
		// handler depends on.
		for (Object temp : dbLoginedUserList) {
			Map<String, Object> single = (Map<String, Object>) temp;
			Map<String, String> itemMap = new HashMap<String, String>();
			itemMap.put("ItemAccount", MapUtil.getString(single, "ACCOUNT"));
			itemMap.put("ItemPassword", MapUtil.getString(single, "PASSWORD"));
			itemList.add(itemMap);
		}
	}

	/**
	 * 自定义 适配器 显示登录过的账号和删除按钮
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

			// Recycled rows skip inflation; every child view is rebound below, so a reused row
			// always shows the current item's data.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pop_show_userlogin_item, null);
			}
			TextView ItemTextAccount = (TextView) convertView
					.findViewById(R.id.ItemTextAccount);
			ImageView ItemDeleteImage = (ImageView) convertView
					.findViewById(R.id.ItemDeleteImage);

			ImageView ItemHeadImage = (ImageView) convertView
					.findViewById(R.id.ItemHeadImage);

			ItemTextAccount.setText(itemList.get(position).get("ItemAccount"));
			ItemDeleteImage.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.delete));
			ItemHeadImage.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.user));

			// 删除该账号
			ItemDeleteImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// position is fixed when the row is bound; notifyDataSetChanged after a
					// removal rebinds the rows, so later clicks use the shifted indexes.
					String account = itemList.get(position).get("ItemAccount");
					LogUtil.info(getClass(), "delete account :" + account);

					DBUtil.bopDB(activity).execSql(
							"DELETE FROM WSY_USERS where ACCOUNT = ? ",
							new String[] { account });

					// Both lists are trimmed at the same index because itemList was built in the
					// order of the activity's list.
					itemList.remove(position);
					activity.getDbLoginedUserList().remove(position);

					LogUtil.info(getClass(),
							"Username_edit account :"
									+ activity.getEditText_account().getText().toString().trim());

					// Clears both inputs when the deleted account is the one currently typed, so
					// its password is not left in the field.
					if (account.equals(activity.getEditText_account().getText().toString().trim())) {

						activity.getEditText_account().setText("");
						activity.getEditText_pwd().setText("");
					}

					if (activity.getDbLoginedUserList().size() == 0) {

						activity.getEditText_account().setText("");
						activity.getEditText_pwd().setText("");
					}
					// Recomputes the height with the same formula as showPopWindows, and update()
					// applies it to the open window; once the list is empty, the popup is closed
					// instead.
					if(itemList != null &&  itemList.size() != 0 ){
						int visibleCount = itemList.size() > save_user_count ? save_user_count
								: itemList.size();
						/////////////////根据列表长度确定高度
						Integer[] values = (Integer[])PhoneUtil.getDisplayMetrics(activity)[2];
						int density = values[0];
						int popHeight = (int)(visibleCount * 42 * (density/160.0)) + 24;//根据圆角图获取边框
						popWindown.setHeight(popHeight);
						notifyDataSetChanged();
						popWindown.update();
					}else {
						//如果此时集合为空就关闭弹出框
						if (popWindown.isShowing()) {
							popWindown.dismiss();
						}
					}
				}
			});
			return convertView;
		}
	}

	public void addItemListListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The password saved with the row is copied into the password field together with
				// the account.
				Map<String, String> map = itemList.get(position);
				String pwd = map.get("ItemPassword");
				String account = map.get("ItemAccount");
				// 给用户名输入框赋值
				activity.getEditText_account().setText(account);
				activity.getEditText_pwd().setText(pwd);
				popWindown.dismiss();
			}
		});
	}

}
