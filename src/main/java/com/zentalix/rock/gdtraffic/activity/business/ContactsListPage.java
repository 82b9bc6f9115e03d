package com.zentalix.rock.gdtraffic.activity.business;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.subview.QuickAlphabeticBar;
import com.zentalix.rock.gdtraffic.vo.ContactBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 全部联系人：手机通讯录中有电话号码的联系人，按首字母分组，右侧字母索引条快速定位。
 */
public class ContactsListPage extends SuperTopTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_contacts_list_page_r);
		super.initConfig("全部联系人", true, "", false, "");

		List<ContactBean> contacts = readContacts(this);
		ListView list = (ListView) findViewById(R.id.acbuwa_list);
		QuickAlphabeticBar alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		alphabeticBar.init(list, (TextView) findViewById(R.id.fast_position));
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < contacts.size(); i++) {
			String alpha = getAlpha(contacts.get(i).getSortKey());
			if (!alphaIndexer.containsKey(alpha)) {
				alphaIndexer.put(alpha, i);
			}
		}
		alphabeticBar.setAlphaIndexer(alphaIndexer);
		list.setAdapter(new ContactsAdapter(contacts));
	}

	/**
	 * 读取手机通讯录：每个电话号码一项，按排序键的首字母（"#" 在前）再按排序键排序。
	 */
	public static List<ContactBean> readContacts(Context context) {
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur == null) {
			return contacts;
		}
		while (cur.moveToNext()) {
			long id = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
			String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			int photoColumn = cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
			long photoId = photoColumn < 0 || cur.isNull(photoColumn) ? 0 : cur.getLong(photoColumn);
			int sortColumn = cur.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY);
			String sortKey = sortColumn < 0 || cur.isNull(sortColumn) ? name : cur.getString(sortColumn);

			String phoneWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] phoneWhereParams = new String[] { String.valueOf(id), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
			Cursor phoneCur = cr.query(ContactsContract.Data.CONTENT_URI, null, phoneWhere, phoneWhereParams, null);
			if (phoneCur != null) {
				while (phoneCur.moveToNext()) {
					String number = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					contacts.add(new ContactBean(id, name, number, photoId, sortKey));
				}
				phoneCur.close();
			}
		}
		cur.close();
		Collections.sort(contacts, new Comparator<ContactBean>() {
			public int compare(ContactBean a, ContactBean b) {
				int byAlpha = getAlpha(a.getSortKey()).compareTo(getAlpha(b.getSortKey()));
				if (byAlpha != 0) {
					return byAlpha;
				}
				return String.valueOf(a.getSortKey()).compareToIgnoreCase(String.valueOf(b.getSortKey()));
			}
		});
		return contacts;
	}

	/**
	 * 排序键的首字母（大写），不是英文字母时为 "#"。
	 */
	static String getAlpha(String sortKey) {
		if (sortKey == null || sortKey.trim().length() == 0) {
			return "#";
		}
		char head = sortKey.trim().charAt(0);
		if ((head >= 'A' && head <= 'Z') || (head >= 'a' && head <= 'z')) {
			return String.valueOf(head).toUpperCase();
		}
		return "#";
	}

	private class ContactsAdapter extends BaseAdapter {
		private List<ContactBean> contacts;
		private LayoutInflater inflater = LayoutInflater.from(ContactsListPage.this);

		ContactsAdapter(List<ContactBean> contacts) {
			this.contacts = contacts;
		}

		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.a_contact_list_item_r, null);
			}
			ContactBean contact = contacts.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(contact.getDisplayName());
			((TextView) convertView.findViewById(R.id.number)).setText(contact.getPhoneNum());

			ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			InputStream input = null;
			if (0 != contact.getPhotoId()) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId());
				input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
			}
			if (input == null) {
				photo.setImageResource(R.drawable.blank);
			} else {
				photo.setImageBitmap(BitmapFactory.decodeStream(input));
			}

			// 与上一行首字母不同时显示字母标题
			TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
			String current = getAlpha(contact.getSortKey());
			if (position == 0 || !current.equals(getAlpha(contacts.get(position - 1).getSortKey()))) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setText(current);
			} else {
				alpha.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {
	}

	@Override
	public void topTitleClickHandler() {
	}
}
