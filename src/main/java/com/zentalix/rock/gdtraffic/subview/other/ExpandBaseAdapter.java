/*
 * Feeds an expandable list from the static GroupList.groupListDatas. Each group map gives its
 * header text under "ItemTitle" and its children under "CHILD_LIST", a list of maps holding
 * "ItemTitle", the "C_CB" checked flag and "group_type". Group headers are built fresh on each
 * call as a LinearLayout holding one styled TextView. Child rows are inflated once and then reused
 * through a ViewHolder tag. Every child checkbox gets the click listener passed to the constructor
 * and a "group,child" tag, so one listener can tell which row was clicked.
 */
package com.zentalix.rock.gdtraffic.subview.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.GroupList;

import java.util.HashMap;
import java.util.List;

public class ExpandBaseAdapter extends BaseExpandableListAdapter {
	private static final String	CHILD_LIST	= "CHILD_LIST";
	private static final String	C_CB		= "C_CB";
	private ViewHolder			childHolder;
	private Context context;

	/**
	 * Shared by every child checkbox; the listener reads the checkbox tag to find the row.
	 */
	private View.OnClickListener onclickListener;

	// 构造方法
	public ExpandBaseAdapter(Context context,
			List<HashMap<String, Object>> groupData, View.OnClickListener onclick) {
		this.context = context;
		onclickListener = onclick;
	}

	// getGroupView方法的作用是获得一个View对象，该view对象作为groupPosition指定的父项
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows never reuse convertView, so each call allocates a new layout and TextView.
		LinearLayout ll = new LinearLayout(this.context);
		// 设置linearLayout的方向
		ll.setOrientation(LinearLayout.HORIZONTAL);

		// 添加TextView组件
		TextView textView = getTextView();
		// 获取指定位置的名字
		textView.setText(getGroup(groupPosition).toString());
		ll.addView(textView);

		return ll;
	}

	// getGroupId方法的作用是获得指定位置的组ID，该组ID必须在组中是唯一的。结合hasStableIds，
	// 该方法的返回ID可以在native代码中用来获得与组相关联的数据
	public long getGroupId(int groupPosition) {
		// Group IDs are plain positions, so they are unique among groups but shift when a group is
		// inserted or removed before them.
		return groupPosition;
	}

	// getGroup方法的作用是获得指定位置的组数据
	public Object getGroup(int groupPosition) {
		// The header text is this value's toString(), so a group map with no "ItemTitle" makes
		// getGroupView throw NullPointerException.
		return GroupList.groupListDatas.get(groupPosition).get("ItemTitle");

	}

	// getGroupCount方法的作用是获得-组项的数量
	public int getGroupCount() {
		return GroupList.groupListDatas.size();
	}

	// getChildView方法的作用是获得一个view对象，该view对象作为groupPosition所指定组中的
	// childPosition指定的子view对象。
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// On first use the row layout is inflated and its three views are stored in a ViewHolder
		// tag, so reused rows only read the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.a_activity_group_list_childitem_r, null);
			childHolder = new ViewHolder();
			childHolder.cTitle = (TextView) convertView
					.findViewById(R.id.child_title);
			childHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.multiple_checkbox);
			childHolder.cImage = (ImageView) convertView
					.findViewById(R.id.child_image);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ViewHolder) convertView.getTag();
		}

		// Children of group 0 are always shown checked and their icon is left unchanged. Other
		// groups take the checked state from the child map's "C_CB" value.
		if (groupPosition == 0) {
			childHolder.checkBox.setChecked(true);
		} else {
			List<HashMap<String, Object>> childList = (List<HashMap<String, Object>>) GroupList.groupListDatas
					.get(groupPosition).get(CHILD_LIST);
			childHolder.checkBox.setChecked((Boolean) childList.get(
					childPosition).get(C_CB));
			// The gray camera icon is used only when "group_type" is nonzero and the user is a
			// test user. For example, group_type 2 with isTestUser false shows the normal icon. A
			// missing "group_type" throws NullPointerException when the value is unboxed.
			if ((Integer) (childList.get(childPosition).get("group_type")) != 0
					&& GroupList.isTestUser) {
				childHolder.cImage
						.setBackgroundResource(R.drawable.icon_camera_gray);
			} else {
				childHolder.cImage
						.setBackgroundResource(R.drawable.icon_camera);
			}

		}
		// The title comes from getChild, which reads the child map's "ItemTitle".
		childHolder.cTitle.setText((String) getChild(groupPosition, childPosition));
		// 多选框
		childHolder.checkBox.setOnClickListener(onclickListener);// 監聽checkbox

		// 传递groupPosition、childPosition到Listener中去
		childHolder.checkBox.setTag(groupPosition + "," + childPosition);

		return convertView;
	}

	// getTextView方法的作用是创建并返回一个TextView对象
	private TextView getTextView() {
		// Header rows are full width and 80 pixels high, with 60 pixels of left padding and 20sp
		// black text.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 80);
		TextView textView = new TextView(this.context);
		textView.setLayoutParams(lp);

		// 垂直居中、左对齐

		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		textView.setPadding(60, 0, 0, 0);
		textView.setTextSize(20);
		// 颜色
		textView.setTextColor(Color.rgb(0, 0, 0));

		return textView;
	}

	// getChildId方法的作用获得指定的组位置和子位置的子ID
	// 该组ID必须在组中是唯一的。必须考虑到组ID结合。
	// 该方法的返回ID可以在native代码中用来检索子相关联的数据
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs repeat across groups (child 0 of every group has ID 0), so only the group and
		// child pair identifies a row.
		return childPosition;
	}

	// getChild方法的作用是获得指定的组位置和子位置的子元素
	public Object getChild(int groupPosition, int childPosition) {
		// The "CHILD_LIST" value is cast unchecked to a list of maps; the returned element is that
		// child's "ItemTitle".
		List<HashMap<String, Object>> curDeviceListDatas = (List<HashMap<String, Object>>) GroupList.groupListDatas
				.get(groupPosition).get(CHILD_LIST);
		return curDeviceListDatas.get(childPosition).get("ItemTitle");
	}

	// getChildrenCount方法的作用是获得指定组中的子元素个数
	public int getChildrenCount(int groupPosition) {
		List<HashMap<String, Object>> curDeviceListDatas = (List<HashMap<String, Object>>) GroupList.groupListDatas
				.get(groupPosition).get(CHILD_LIST);
		return curDeviceListDatas.size();
	}

	// hasStableIds方法的作用是判断在组与子元素中的基本的改变是否会改变组和子元素的ID
	// 如果返回ture。则意味着相同的ID常常指的是相同的对象
	public boolean hasStableIds() {
		return true;
	}

	// isChildSelectable方法的作用是判断在指定的位置的子元素是否可以被选择
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive selection and click events.
		return true;
	}

	/**
	 * Caches the views of one inflated child row so reuse skips findViewById.
	 */
	static class ViewHolder {
		CheckBox	checkBox;
		TextView	cTitle;
		ImageView	cImage;
	}
}
