package com.zentalix.rock.gdtraffic.activity.business;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.subview.QuickAlphabeticBar;
import com.zentalix.rock.gdtraffic.subview.other.SelectContactListAdapter;

/**
 * 选择短信接收人：列出手机联系人，勾选的联系人即加入 SendSms 的联系人列表，返回后由 SendSms 显示。
 * SendSms opens it with SendSms.COME.TAG set to LOCAL or CLOUD.
 */
public class SelectContactsListPage extends SuperTopTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_select_contacts_list_page_r);
		super.initConfig("选择联系人", true, "", true, "确定");

		ListView list = (ListView) findViewById(R.id.acbuwa_list);
		QuickAlphabeticBar alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		alphabeticBar.init(list, (TextView) findViewById(R.id.fast_position));
		list.setAdapter(new SelectContactListAdapter(this, ContactsListPage.readContacts(this), alphabeticBar));
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {
		finish();
	}

	@Override
	public void topTitleClickHandler() {
	}
}
