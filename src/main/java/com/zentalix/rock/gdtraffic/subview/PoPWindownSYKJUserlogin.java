/*
 * Shows the saved accounts in a PopupWindow below the activity's account field, so the user can
 * pick one to fill in the account and password fields or delete it. The constructor copies the
 * activity's stored user rows into itemList as account/password maps, and showPopWindows sizes the
 * popup from that list and shows it. itemList and the activity's list are kept index-aligned. A
 * row click reads itemList by position, and a delete removes that same position from both lists
 * and removes the matching SYKJ_USERS database row, then resizes or dismisses the popup.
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
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomConfigSupereyeKJAccount;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MapUtil;
import com.zentalix.zb.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoPWindownSYKJUserlogin {

	/**
	 * Caps only the popup's height in rows; entries beyond it stay in the adapter and are reached
	 * by scrolling.
	 */
	public static int save_user_count = 5;//保存用户上限
	GdUnicomConfigSupereyeKJAccount activity;
	PopupWindow popWindown;
	List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
	/**
	 * Read once in the constructor; each element is cast to a Map holding ACCOUNT and PASSWORD.
	 * Deletes go through activity.getDbLoginedUserList() rather than this field.
	 */
	List dbLoginedUserList;
	ListView userListView;

	public PoPWindownSYKJUserlogin(GdUnicomConfigSupereyeKJAccount activity) {
		super();
		this.activity = activity;
		
		// Must be set before initAccountList runs, because that loop iterates this list.
		dbLoginedUserList = activity.getDbLoginedUserList();
		initAccountList();
	}

	public void showPopWindows(){
		
		// 加载弹出布局
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.pop_show_userlogin, null);
		view.setBackgroundResource(R.drawable.xml_rounded_corners_view);	//View的背景着色
		
		EditText parentView = (EditText) activity.findViewById(R.id.EditText_account);
		
		// With no saved accounts the popup is never created and the inflated layout is dropped.
		if(itemList ==null || itemList.size() == 0)return;
		
		int showItem = 0;//默认显示
		// Row count for the height is the list size capped at save_user_count: 7 accounts give 5
		// rows, 2 accounts give 2.
		if(itemList.size() > save_user_count){
			showItem = save_user_count;
		}else{
			showItem = itemList.size();
		}
		
		// The popup takes the account field's width, so the field must already be laid out; before
		// layout getWidth() returns 0.
		int width = parentView.getWidth();
		
		int density = ((Integer[]) PhoneUtil.getDisplayMetrics(activity)[2])[0];
		
		LogUtil.info(getClass(),"density:"+density);
		// Each row is 42 scaled by density/160, plus 24 added once. For example, 3 rows at density
		// 240 give 3*42*1.5 = 189, plus 24 = 213 px.
		int height = (int) (showItem * 42 * (density/160.0))+24;
		Log.i(this.getClass().getName(),"parentView.getWidth():"+parentView.getWidth());
		// 创建PopupWindow实例
		popWindown = new PopupWindow(view, width,height, true);
		
		popWindown.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.xml_rounded_corners_pop));
		
		userListView = (ListView) view
				.findViewById(R.id.userlogin_list);
		
		// The click listener looks up itemList by position, which works because the adapter set
		// below is backed by the same itemList.
		addItemListListener(userListView);
		
		// The from/to mapping is passed to SimpleAdapter, but getView is overridden and binds
		// ItemTextAccount itself.
		userListView.setAdapter(new MySimpleAdapter(activity,itemList,
				R.layout.pop_show_userlogin_item, 
				new String[]{"ItemAccount"},
				new int[]{R.id.ItemTextAccount}));
		
		int[] location = new int[2];
		parentView.getLocationInWindow(location);
		// Puts the popup's top-left corner at the field's window position, moved down by the
		// field's height, so it opens just below the field.
		popWindown.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0], location[1]+parentView.getHeight());
	}

	
	public void initAccountList(){
	    // Appends without clearing first, so a second call would list every account twice.
	    for (Object obj : dbLoginedUserList) {
	    	Map<String,Object> map = (Map<String, Object>) obj;
	    	Map<String,String> itemMap = new HashMap<String,String>();
	    	itemMap.put("ItemAccount", MapUtil.getString(map, "ACCOUNT"));
	    	itemMap.put("ItemPassword", MapUtil.getString(map, "PASSWORD"));
	    	itemList.add(itemMap);
	    }
	}
	
	public void addItemListListener(final ListView userListView){
		//为listView增加行监听器
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				// Fills both edit fields from the picked entry and then closes the popup.
				Map<String,String> item = itemList.get(position);
				String password = item.get("ItemPassword");
				String account = item.get("ItemAccount");
			
				activity.getEditText_account().setText(account);
				activity.getEditText_pwd().setText(password);
				popWindown.dismiss();
			}
		});
	}
	
	
	/**
	 * 添加一个simpleAdapter辅助类
	 * 主要是用来删除相关记录的
	 */
	class MySimpleAdapter extends SimpleAdapter{

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		 @Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			 // A recycled row view is reused as it is. Every widget is rebound below, including a
			 // new delete listener for this position, so nothing from the row's earlier position
			 // remains.
			 if (convertView == null) {
				 convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_show_userlogin_item, null);
		     }
				TextView ItemTextAccount = (TextView)convertView.findViewById(R.id.ItemTextAccount);
				ImageView ItemDeleteImage = (ImageView)convertView.findViewById(R.id.ItemDeleteImage);
				ImageView ItemHeadImage =  (ImageView)convertView.findViewById(R.id.ItemHeadImage);
				ItemTextAccount.setText(itemList.get(position).get("ItemAccount"));
				ItemDeleteImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.delete));
				ItemHeadImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.user));
				
				ItemDeleteImage.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View paramView) {
						//删除相关记录 包含列表数据和数据库数据,视图中的数据
						final String account = itemList.get(position).get("ItemAccount");
						// The account is read before the removals below, because both lists lose
						// this position next.
						LogUtil.info(getClass(),"delete account :"+account);
						//db操作
						DBUtil.bopDB(activity).execSql("DELETE FROM SYKJ_USERS where ACCOUNT = ? ", new String[]{account});
						//集合操作
						itemList.remove(position);
						// Removes the same index from the activity's list to keep it aligned with
						// itemList; if only one shrank, later positions would point at the wrong
						// user.
						activity.getDbLoginedUserList().remove(position);
						LogUtil.info(getClass(),"Username_edit account :"+activity.getEditText_account().getText().toString().trim());
						//清空视图中的数据
						if(account.equals(activity.getEditText_account().getText().toString()
								.trim())){
							
							// Clears the fields only when they show the deleted account, compared
							// after trimming.
							activity.getEditText_account().setText("");
							activity.getEditText_pwd().setText("");
						}
						
						//list长度为空时,清空编辑框中的数据
						if(activity.getDbLoginedUserList().size() == 0){
							
							activity.getEditText_account().setText("");
							activity.getEditText_pwd().setText("");
						}//正常处理
						
						// An empty list closes the popup. Otherwise the height is recomputed with
						// the showPopWindows formula: 6 accounts left still give 5 rows, 4 left
						// give 4.
						if(itemList ==null || itemList.size() == 0){
							//itemList 为空
							if(popWindown.isShowing()){
								popWindown.dismiss();
							}
						}else{
							int showItem = 0;//默认显示
							if(itemList.size() > save_user_count){
								showItem = save_user_count;
							}else{
								showItem = itemList.size();
							}
							
							int density = ((Integer[]) PhoneUtil.getDisplayMetrics(activity)[2])[0];
							
							int height = (int) (showItem * 42 * (density/160.0))+24;
							popWindown.setHeight(height);
							// notifyDataSetChanged redraws the rows from the shrunken itemList,
							// and update() then applies the new height to the popup already on
							// screen.
							MySimpleAdapter.this.notifyDataSetChanged();
							popWindown.update();
						}
						
					}
				});
			return convertView;
		}
	}
}
