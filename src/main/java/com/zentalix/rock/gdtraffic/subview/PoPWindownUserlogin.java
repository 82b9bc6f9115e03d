/*
 * Shows saved entries in a PopupWindow below an input field of either LoginPage or
 * IllegalQueryPage, branching on the activity's exact class name. For LoginPage the rows are
 * accounts with passwords from USERLOGIN. For IllegalQueryPage they are car numbers with their car
 * code and engine number from the cached illegal-info table. The constructor builds itemList, and
 * showPopWindows sizes and shows the list. A row click fills the page's fields and closes the
 * popup, and the delete icon removes the entry at one index from itemList, from the page's list
 * and from the database.
 */
package com.zentalix.rock.gdtraffic.subview;

import android.app.Activity;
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

import com.zentalix.rock.gdtraffic.activity.IllegalQueryPage;
import com.zentalix.rock.gdtraffic.activity.LoginPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.zb.http.vo.IllegalinfoReq;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MapUtil;
import com.zentalix.zb.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 气泡式弹出登录历史用户视图
 */
public class PoPWindownUserlogin {

	/**
	 * Caps only the popup's height at 3 rows; further entries are reached by scrolling.
	 */
	public static int save_user_count = 3;//保存用户上限
	Activity activity;
	PopupWindow popWindown;
	List<Map<String,String>> itemList = new ArrayList<Map<String,String>>();
	List dbLoginedUserList;
	ListView userListView;
	/**
	 * Picked per page in showPopWindows; it stays unset when the activity is neither LoginPage nor
	 * IllegalQueryPage.
	 */
	EditText parentView;
	View view;
	
	/**
	 * The row keys must match the page: ACCOUNT and PASSWORD for LoginPage, carnumber, carcode and
	 * enginenumber for IllegalQueryPage.
	 */
	public PoPWindownUserlogin(Activity activity, List<Map<String, Object>> dbLoginedUserList) {
		this.activity = activity;
		this.dbLoginedUserList = dbLoginedUserList;
		initAccountList();
	}

	public void showPopWindows(){
		
		// 加载弹出布局
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		view = layoutInflater.inflate(R.layout.pop_show_userlogin, null);
		view.setBackgroundResource(R.drawable.xml_rounded_corners_view);	//View的背景着色
		
		// The comparison uses exact class names, so a subclass of either page matches neither
		// branch.
		if(activity.getClass().getName().equals(LoginPage.class.getName())){
			parentView = (EditText) activity.findViewById(R.id.login_edit_account);
		}else if(activity.getClass().getName().equals(IllegalQueryPage.class.getName())){
			parentView = (EditText) activity.findViewById(R.id.edit_carnumber);
		}
		// With nothing to list, no popup is created; this check also comes before parentView is
		// used.
		if(itemList ==null || itemList.size() == 0)return;
		
		int showItem = 0;//默认显示
		if(itemList.size() > save_user_count){
			showItem = save_user_count;
		}else{
			showItem = itemList.size();
		}
		
		// The popup takes the field's width, so the field must already be laid out, or the width
		// is 0.
		int width = parentView.getWidth();
		
		int density = ((Integer[]) PhoneUtil.getDisplayMetrics(activity)[2])[0];
		
		LogUtil.info(getClass(),"density:"+density);
		// Each row is 42 scaled by density/160, plus 24 added once. For example, 2 rows at density
		// 320 give 2*42*2.0 = 168, plus 24 = 192 px.
		int height = (int) (showItem * 42 * (density/160.0))+24;
		Log.i(this.getClass().getName(),"parentView.getWidth():"+parentView.getWidth());
		// 创建PopupWindow实例
		popWindown = new PopupWindow(view, width,height, true);
		
		popWindown.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.xml_rounded_corners_pop));
		
		userListView = (ListView) view
				.findViewById(R.id.userlogin_list);
		
		// The listener reads itemList by position, which matches the rows because the adapter
		// below is backed by the same itemList.
		addItemListListener(userListView);
		
		userListView.setAdapter(new MySimpleAdapter(activity,itemList,
				R.layout.pop_show_userlogin_item, 
				new String[]{"ItemAccount"},
				new int[]{R.id.ItemTextAccount}));
		
		int[] location = new int[2];
		parentView.getLocationInWindow(location);
		// Opens the popup just below the field, at the field's window x and its y plus the field's
		// height.
		popWindown.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0], location[1]+parentView.getHeight());
	}

	
	public void initAccountList(){
		// Both branches put the displayed text under ItemAccount, so the adapter and the click
		// handler read a single key; the other keys differ per page. Any other activity leaves
		// itemList empty, and showPopWindows then returns early.
		if(activity.getClass().getName().equals(LoginPage.class.getName())){
			for (Object obj : dbLoginedUserList) {
				Map<String,Object> map = (Map<String, Object>) obj;
				Map<String,String> itemMap = new HashMap<String,String>();
				itemMap.put("ItemAccount", MapUtil.getString(map, "ACCOUNT"));
				itemMap.put("ItemPassword", MapUtil.getString(map, "PASSWORD"));
				itemList.add(itemMap);
			}
		}else if(activity.getClass().getName().equals(IllegalQueryPage.class.getName())){
			for (Object obj : dbLoginedUserList) {
				Map<String,Object> map = (Map<String, Object>) obj;
				Map<String,String> itemMap = new HashMap<String,String>();
				itemMap.put("ItemAccount", MapUtil.getString(map, "carnumber"));
				itemMap.put("carcode", MapUtil.getString(map, "carcode"));
				itemMap.put("enginenumber", MapUtil.getString(map, "enginenumber"));
				itemList.add(itemMap);
			}
		}
	}
	
	public void addItemListListener(final ListView userListView){
		//为listView增加行监听器
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				// The position indexes itemList directly, since the adapter shows that same list.
				Map<String,String> item = itemList.get(position);
				if(activity.getClass().getName().equals(LoginPage.class.getName())){
					LoginPage login = (LoginPage) activity;
					String password = item.get("ItemPassword");
					String account = item.get("ItemAccount");
					
					login.getUsername_edit().setText(account);
					login.getPassword_edit().setText(password);
				}else if(activity.getClass().getName().equals(IllegalQueryPage.class.getName())){
					IllegalQueryPage illegal = (IllegalQueryPage) activity;
					String carnumber = item.get("ItemAccount");
					String carcode = item.get("carcode");
					String enginenumber = item.get("enginenumber");
					illegal.getEdit_carnumber().setText(carnumber);
					// A car code takes precedence over an engine number. With neither, the
					// car-code label is shown with an empty field. The input type is always set to match
					// the label shown.
					if(!carcode.equals("")){
						illegal.getEdit_carcode().setText(carcode);
						illegal.getEdit_carCode_t().setText("车架号：");
						illegal.setInputType("carCode");
					}else if(!enginenumber.equals("")){
						illegal.getEdit_carcode().setText(enginenumber);
						illegal.getEdit_carCode_t().setText("发动机号：");
						illegal.setInputType("carEngineLen");
					}else{
						illegal.getEdit_carcode().setText("");
						illegal.getEdit_carCode_t().setText("车架号：");
						illegal.setInputType("carCode");
					}
				}
				
				
				// The popup closes on every row click, whichever branch ran.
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
			 // A recycled row view is reused, and all of its widgets, including the delete
			 // listener, are rebound for this position below.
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
						Map<String,String> item = itemList.get(position);
						if(activity.getClass().getName().equals(LoginPage.class.getName())){
							final String account = item.get("ItemAccount");
							LoginPage login = (LoginPage) activity;
							//db操作
							DBUtil.bopDB(activity).execSql("DELETE FROM USERLOGIN where ACCOUNT = ? ", new String[]{account});
							//集合操作
							itemList.remove(position);
							// Removes the same index from LoginPage's list to keep it aligned with
							// itemList.
							login.getDbLoginedUserList().remove(position);
							LogUtil.info(getClass(),"Username_edit account :"+login.getUsername_edit().getText().toString().trim());
							//清空视图中的数据
							if(account.equals(login.getUsername_edit().getText().toString()
									.trim())){
								
								login.getUsername_edit().setText("");
								login.getPassword_edit().setText("");
							}
							
							//list长度为空时,清空编辑框中的数据
							if(login.getDbLoginedUserList().size() == 0){
								
								login.getUsername_edit().setText("");
								login.getPassword_edit().setText("");
							}
						}else if(activity.getClass().getName().equals(IllegalQueryPage.class.getName())){
							final String carnumber = item.get("ItemAccount");
							IllegalQueryPage illegal = (IllegalQueryPage) activity;
							// The table name comes from the class's simple name in upper case,
							// giving T_CACHE_ILLEGALINFOREQ.
							String tablename = IllegalinfoReq.class.getSimpleName().toUpperCase();
							//db操作
							DBUtil.bopDB(activity).execSql("DELETE FROM T_CACHE_"+tablename+" where carnumber = ? ", new String[]{carnumber});
							//集合操作
							itemList.remove(position);
							// Removes the same index from the page's illegal-info list to keep it
							// aligned with itemList.
							illegal.getDbIllegalList().remove(position);
							//清空视图中的数据
							if(carnumber.equals(illegal.getEdit_carnumber().getText().toString()
									.trim())){
								
								// Clears only the car number and car code text; the label and
								// input type set when an entry was picked stay as they were.
								illegal.getEdit_carnumber().setText("");
								illegal.getEdit_carcode().setText("");
							}
							
							//list长度为空时,清空编辑框中的数据
							if(illegal.getDbIllegalList().size() == 0){
								
								// Once the page's list is empty, both fields are cleared whatever
								// they held.
								illegal.getEdit_carnumber().setText("");
								illegal.getEdit_carcode().setText("");
							}
						}
						
						//正常处理
						if(itemList ==null || itemList.size() == 0){
							//itemList 为空
							if(popWindown.isShowing()){
								popWindown.dismiss();
							}
						}else{
							// Uses the same sizing as showPopWindows, capped at save_user_count.
							// For example, 5 entries left give 3 rows and 2 left give 2, which at
							// density 160 is 2*42+24 = 108 px.
							int showItem = 0;//默认显示
							if(itemList.size() > save_user_count){
								showItem = save_user_count;
							}else{
								showItem = itemList.size();
							}
							
							int density = ((Integer[]) PhoneUtil.getDisplayMetrics(activity)[2])[0];
							
							int height = (int) (showItem * 42 * (density/160.0))+24;
							popWindown.setHeight(height);
							MySimpleAdapter.this.notifyDataSetChanged();
							// notifyDataSetChanged redraws the rows from the shrunken itemList,
							// and update() then applies the new height to the popup on screen.
							popWindown.update();
						}
						
					}
				});
			return convertView;
		}
	}



	
}
