/*
 * Lists phone contacts with photo, name, number, a checkbox and a letter header that appears where
 * the first letter changes. Selection lives in static shared state: items holds one map per
 * contact (a UserlinkInfoResp plus a "selected" flag), itemSelected maps positions to booleans,
 * and SendSms.getLinkMans() gathers the chosen contacts. init must run before getView because it
 * sets the inflater, the list and items. It also builds the letter-to-first-position map for the
 * QuickAlphabeticBar. getView pairs items and list by position, so both must have the same size
 * and order.
 */
package com.zentalix.rock.gdtraffic.subview.other;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.SendSms;
import com.zentalix.rock.gdtraffic.subview.QuickAlphabeticBar;
import com.zentalix.rock.gdtraffic.vo.ContactBean;
import com.zentalix.zb.http.vo.UserlinkInfoResp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class SelectContactListAdapter extends BaseAdapter {
	/**
	 * Taken from SendSms when the class loads, so both classes share one map until setItemSelected
	 * replaces it.
	 */
	private static HashMap<Integer, Boolean>	itemSelected	= SendSms.getItemSelected();
	/**
	 * Static, so entries and their "selected" flags outlive any one adapter; entry i belongs to
	 * list entry i.
	 */
	public static List<HashMap<String, Object>>	items			= new ArrayList<HashMap<String, Object>>();
	private LayoutInflater						inflater;
	private List<ContactBean>					list;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Context ctx;

	public SelectContactListAdapter(Context context,
			List<ContactBean> list, QuickAlphabeticBar alpha) {
		init(context, list, alpha);
	}

	/**
	 * Returns the upper-cased first character of the trimmed sort key when it is a Latin letter,
	 * otherwise "#". For example, " zhang" gives "Z", and null, blank or "张" give "#".
	 */
	private String getAlpha(String str) {
		String sortStr;
		if (null == str) {
			sortStr = "#";
		} else if (str.trim().length() == 0) {
			sortStr = "#";
		} else {
			char head = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(head + "").matches()) {
				sortStr = (head + "").toUpperCase();
			} else {
				sortStr = "#";
			}
		}
		return sortStr;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 刪除数据
	public void remove(int index) {
		// Only list changes; items and itemSelected stay keyed by the old positions.
		list.remove(index);
	}

	/**
	 * ctx supplies the ContentResolver that getView uses to open contact photos.
	 */
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public static HashMap<Integer, Boolean> getItemSelected() {
		return itemSelected;
	}

	public static void setItemSelected(HashMap<Integer, Boolean> itemSelected) {
		SelectContactListAdapter.itemSelected = itemSelected;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		Log.d("my_tag", position + "---" + list.size());
		ContactBean contact = list.get(position);
		String name = contact.getDisplayName();
		String number = contact.getPhoneNum();

		// resp is captured final so the row's checkbox listener adds and removes this exact
		// contact object.
		final HashMap<String, Object> hashMap = items.get(position);
		final UserlinkInfoResp resp = (UserlinkInfoResp) hashMap.get("obj");

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.a_contact_list_item_r, null);

			holder.photo = (ImageView) convertView.findViewById(
					R.id.photo);

			holder.alpha = (TextView) convertView.findViewById(
					R.id.alpha);

			holder.name = (TextView) convertView.findViewById(
					R.id.name);
			holder.number = (TextView) convertView.findViewById(
					R.id.number);

			holder.isSelected = (CheckBox) convertView.findViewById(
					R.id.CheckBox_select);

			// The selection checkbox is made visible on every newly inflated row.
			holder.isSelected.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 复用的行需按当前位置重新设置选中状态和监听
		holder.isSelected.setOnCheckedChangeListener(null);
		holder.isSelected.setChecked(Boolean.TRUE.equals(getItemSelected().get(position)));
		holder.isSelected
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking adds resp to the SendSms link-man list and marks it selected;
						// unchecking removes it. Both branches update the item map and the
						// position map, so a reused row restores the right state. Rebinding does
						// not fire this listener, because it is detached while setChecked runs.
						if (isChecked == true) {
							SendSms.getLinkMans().add(resp);
							resp._setSelect(true);
						} else {
							SendSms.getLinkMans().remove(resp);
							resp._setSelect(false);
						}
						hashMap.put("selected", isChecked);
						getItemSelected().put(position, isChecked);
					}
				});

		// A tap anywhere on the row toggles the checkbox, which runs the listener above.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v
						.findViewById(R.id.CheckBox_select);
				checkBox.toggle();
			}
		});

		holder.name.setText(name);
		holder.number.setText(number);

		// A photo ID of 0 gets the default image. Otherwise the photo stream is opened by contact
		// ID, decoded and closed before the bitmap is shown.
		if (0l == contact.getPhotoId()) {
			holder.photo.setImageResource(R.drawable.blank); // 设置默认头像
		} else {
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contact
							.getContactId());
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(ctx
							.getContentResolver(), uri);

			Bitmap contactPhoto = BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			holder.photo.setImageBitmap(contactPhoto);
		}

		// The header shows only when this row's letter differs from the previous row's. Row 0
		// compares against " ", which getAlpha never returns, so it always shows a header. For
		// example, sort keys "An", "Bo", "Bi" show A, B and a hidden header.
		String currentStr = getAlpha(contact.getSortKey());
		String previousStr;
		if (position - 1 >= 0) {
			previousStr = getAlpha((list.get(position - 1)).getSortKey());
		} else {
			previousStr = " ";
		}

		if (!previousStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;

	}

	public void init(Context context, List<ContactBean> list,
			QuickAlphabeticBar alpha) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		// Selection data is built only while the AppStaticData flag is unset, so earlier picks
		// survive a new adapter. If the number of contacts changed since, items is built again so
		// that every row has its entry.
		if (!AppStaticData.isInitSelectContactDatas || items.size() != list.size()) {
			initSmsDatas(list);
		}

		// Rebuilds the letter index on every init, even when selection data is kept.
		int listSize = list.size();

		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[listSize];
		Log.d("my_tag", "---ContactHomeAdapter---" + listSize);
		// Only the first position of each letter is recorded; for example, letters A, A, B give
		// A→0 and B→2.
		for (int i = 0; i < listSize; i++) {
			// 当前首字母
			String name = getAlpha(list.get(i).getSortKey());

			if (!alphaIndexer.containsKey(name)) {
				alphaIndexer.put(name, i);
			}
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		// sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// Natural String order puts "#" before "A" through "Z".
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

		// The alphabet bar receives the letter-to-position map to scroll to a letter's first row.
		alpha.setAlphaIndexer(alphaIndexer);

	}

	/**
	 * The flag is set first, so later inits skip this rebuild while the contact count is
	 * unchanged. Each contact gets a new UserlinkInfoResp with its number and name and a false
	 * "selected" flag.
	 */
	public void initSmsDatas(List<ContactBean> list) {
		AppStaticData.isInitSelectContactDatas = true;
		items.clear();
		Iterator<ContactBean> it = list.iterator();
		while (it.hasNext()) {
			ContactBean cb = it.next();
			UserlinkInfoResp resp = new UserlinkInfoResp();
			resp.setMobiles(cb.getPhoneNum());
			resp.setUsername(cb.getDisplayName());

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("obj", resp);
			hashMap.put("selected", false);
			items.add(hashMap);
		}

		int count = list.size();

		// Resets positions 0 to count-1 to unselected; keys at count or above in the shared map
		// are left as they are.
		for (int i = 0; i < count; i++) {
			getItemSelected().put(i, false);
		}
	}

	/**
	 * Caches one row's views; reused rows read it back from the view tag.
	 */
	public final class ViewHolder {
		public ImageView	photo;
		public TextView		alpha;
		public TextView		name;
		public TextView		number;
		public CheckBox	isSelected;
	}
}
