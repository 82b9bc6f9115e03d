package com.zentalix.rock.gdtraffic.activity;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.activity.business.JXNCTrafficInfoList;

/**
 * The main screen: a bottom tab bar whose tabs host HomePage (0), JXNCTrafficInfoList (1),
 * ContactsAssistantPage (2) and ConfigPage (3) as child activities. Each tab intent carries the
 * extras this screen was started with, so the tabs read the same "from".
 */
public class BottomMenuHomePage extends SuperActivity {
	/** The tab host of the latest instance; the tab screens switch tabs through it. */
	public static TabHost mTabHost;

	private static final Class<?>[] TAB_CLASSES = { HomePage.class, JXNCTrafficInfoList.class,
			ContactsAssistantPage.class, ConfigPage.class };
	private static final String[] TAB_LABELS = { "首页", "资讯", "通讯", "配置" };
	private static final int[] TAB_IMAGES = { R.drawable.menu_01, R.drawable.menu_02, R.drawable.menu_03,
			R.drawable.menu_04 };
	private static final int[] TAB_IMAGES_FOCUS = { R.drawable.menu_01_focus, R.drawable.menu_02_focus,
			R.drawable.menu_03_focus, R.drawable.menu_04_focus };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main_hometabhost_m);

		mTabHost = (TabHost) findViewById(R.id.hometabs);
		mTabHost.setup(getLocalActivityManager());
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			Intent intent = new Intent(this, TAB_CLASSES[i]);
			intent.putExtras(getIntent());
			mTabHost.addTab(mTabHost.newTabSpec("tab" + i).setIndicator(createIndicator(i)).setContent(intent));
		}
		mTabHost.setCurrentTab(0);
	}

	/**
	 * 底部菜单项：图标（选中时换成 _focus 图）和文字
	 */
	private View createIndicator(int index) {
		View indicator = getLayoutInflater().inflate(R.layout.a_tab_widget_view_l, null);
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(TAB_IMAGES_FOCUS[index]));
		icon.addState(new int[0], getResources().getDrawable(TAB_IMAGES[index]));
		((ImageView) indicator.findViewById(R.id.main_activity_tab_image)).setImageDrawable(icon);
		((TextView) indicator.findViewById(R.id.main_activity_tab_text)).setText(TAB_LABELS[index]);
		return indicator;
	}
}
