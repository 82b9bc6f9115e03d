/*
 * Robolectric tests of the traffic news lists, the notice screen and the driving restriction
 * lists, each reached from the main screen that TestHost.home() opens. A test clicks a home module
 * or a bottom tab and waits on the main looper until the list adapters hold the number of rows the
 * back-end replies with. It then checks the row texts, clicks a row and follows the started
 * activity to check its fields and WebViews. Expected dates are computed back from today, because
 * the rows show dates a set number of days back. Tests that change the singleton DataCache restore
 * it in a finally block.
 */
package com.zentalix.rock.gdtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.JXNCTrafficInfoList;
import com.zentalix.rock.gdtraffic.activity.business.LimitRoadInfoList;
import com.zentalix.rock.gdtraffic.activity.business.ShowLimitroadinfo;
import com.zentalix.rock.gdtraffic.activity.business.ShowTrafficinfo;
import com.zentalix.rock.gdtraffic.activity.business.TrafficInfoList;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.FindproductlistResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Traffic news (TrafficInfoList, JXNCTrafficInfoList, ShowTrafficinfo) and driving restrictions. */
@RunWith(RobolectricTestRunner.class)
public class TrafficNewsTest {

	@Before
	public void setUp() {
		// Every test needs the back-end up and the main looper cleared before it opens any screen.
		TestHost.up();
	}

	private static HomePage homeTab() {
		// The main screen is an ActivityGroup whose current tab at opening is the home page, as
		// the cast requires.
		return (HomePage) TestHost.tab(TestHost.home());
	}

	/** Clicks a home module (home_btn1..6) once the home tab has its modules, and follows it. */
	private static <T extends Activity> T module(HomePage home, int button, Class<T> opened) {
		View tile = home.findViewById(button);
		// A tile can exist before it has a listener; an earlier click would start nothing, and
		// follow would time out.
		TestHost.waitUntil("the home modules", tile::hasOnClickListeners);
		tile.performClick();
		return TestHost.follow(opened);
	}

	/** The texts of a list's rows (ItemTitle of each row view). */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Rows are built through the adapter rather than read from the list's children, so rows
		// outside the laid-out area count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row's text is the title, a newline, then the publish date and time, as the
			// expected strings below show.
			texts.add(((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
		}
		return texts;
	}

	private static ListView waitForRows(Activity screen, int list, int count) {
		ListView view = screen.findViewById(list);
		// Waits for an exact count, so a list that grows past count times out; a count of 0 passes
		// once an adapter with no rows is set.
		TestHost.waitUntil("rows", () -> view.getAdapter() != null && view.getAdapter().getCount() == count);
		return view;
	}

	private static void clickRow(ListView list, int position) {
		// performItemClick calls the list's OnItemClickListener with a freshly built row view,
		// passing position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Calendar.add rolls across month and year bounds, so daysAgo(2) on 1 March gives the last day
	 * of February in yyyy-MM-dd form.
	 */
	private static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	private static void pick(DatePickerDialog dialog, int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		// updateDate takes a zero-based month, which Calendar.MONTH already is.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Only the positive button hands the chosen date to the app's listener.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the toast (the map SDK's licence refusal may show one of its own first). */
	private static void toastShows(String text) {
		// Compares the latest toast's text on every poll, so an earlier toast with other text does
		// not end the wait.
		TestHost.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void back(Activity screen) {
		// Calls onKeyDown directly rather than dispatching the event, so only the activity's own
		// BACK handling runs.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newsListsOpenANotice() {
		TrafficInfoList news = module(homeTab(), R.id.home_btn2, TrafficInfoList.class);
		TabHost tabs = news.findViewById(R.id.tabhost);
		// The first top tab's title is expected to be drawn in white.
		assertEquals(Color.WHITE, ((TextView) tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
				.getCurrentTextColor());
		// The common and traffic lists fill separately, so each waits for its own row count.
		ListView common = waitForRows(news, R.id.infos_common_list, 1);
		ListView traffic = waitForRows(news, R.id.infos_traffic_list, 2);
		// Each expected row pairs a title with a date 2, 5 or 10 days back and a time.
		assertEquals("[春运期间梅州火车站加开临时班车\n" + daysAgo(2) + " 08:30]", rows(common).toString());
		assertEquals("[梅江桥夜间封闭施工\n" + daysAgo(5) + " 18:00, 江南路口信号灯改造完成\n" + daysAgo(10) + " 10:15]",
				rows(traffic).toString());

		clickRow(common, 0);
		ShowTrafficinfo notice = TestHost.follow(ShowTrafficinfo.class);
		assertEquals("资讯详情", text(notice, R.id.top_title_text));
		assertEquals("春运期间梅州火车站加开临时班车", text(notice, R.id.text_title));
		assertEquals(daysAgo(2) + " 08:30", text(notice, R.id.text_publish_time));
		assertEquals("梅州市交通运输局", text(notice, R.id.text_publishman));
		WebView image = notice.findViewById(R.id.webview);
		assertEquals("http://img.service.example/news/9001.png", shadowOf(image).getLastLoadedUrl());
		WebView body = notice.findViewById(R.id.webviewtrffictext);
		// The body WebView turns visible only once the body arrives, so its loaded data is checked
		// after this wait.
		TestHost.waitUntil("the notice's body", () -> body.getVisibility() == View.VISIBLE);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("每日加开至广州的临时班车4趟"));

		// BACK goes to the list, not to the notice, and the list is expected to finish.
		back(news);
		assertTrue(news.isFinishing());
	}

	@Test
	public void noticeWithoutBodySaysNoData() {
		TrafficInfoList news = module(homeTab(), R.id.home_btn2, TrafficInfoList.class);
		// The first traffic row is the notice that comes without a body; its screen is expected to
		// toast and hide the body view.
		clickRow(waitForRows(news, R.id.infos_traffic_list, 2), 0);
		ShowTrafficinfo notice = TestHost.follow(ShowTrafficinfo.class);
		assertEquals("梅江桥夜间封闭施工", text(notice, R.id.text_title));
		toastShows("没有加载到数据.");
		assertEquals(View.GONE, notice.findViewById(R.id.webviewtrffictext).getVisibility());
	}

	@Test
	public void newsDateRangeReloads() {
		TrafficInfoList news = module(homeTab(), R.id.home_btn2, TrafficInfoList.class);
		waitForRows(news, R.id.infos_common_list, 1);
		// top_right shows two date pickers: the last one shown sets the start date and the one
		// before it the end date.
		news.findViewById(R.id.top_right).performClick();
		List<Dialog> pickers = ShadowDialog.getShownDialogs();
		DatePickerDialog end = (DatePickerDialog) pickers.get(pickers.size() - 2);
		DatePickerDialog start = (DatePickerDialog) pickers.get(pickers.size() - 1);
		// Start becomes 40 days back and end 20 days back, each confirmed with its own positive
		// button.
		pick(start, 40);
		pick(end, 20);
		ListView common = waitForRows(news, R.id.infos_common_list, 1);
		// The common list still has one row after the reload, so the wait checks that the title
		// has changed.
		TestHost.waitUntil("the new range", () -> rows(common).get(0).startsWith("梅州汽车总站调整发车时间"));
		// In the new range the traffic list is expected to have no rows.
		waitForRows(news, R.id.infos_traffic_list, 0);
	}

	@Test
	public void newsTabLoadsAndShowsMicroblog() {
		BottomMenuHomePage main = TestHost.home();
		// Tab 1 of the bottom tab host shows the news list inside the main screen, so it is read
		// with TestHost.tab rather than followed.
		BottomMenuHomePage.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		JXNCTrafficInfoList news = (JXNCTrafficInfoList) TestHost.tab(main);
		ListView common = waitForRows(news, R.id.infos_common_list, 1);
		// In this tab version the traffic list is expected to have one row, not the two that the
		// home module's list shows.
		ListView traffic = waitForRows(news, R.id.infos_traffic_list, 1);
		assertEquals("[梅江桥夜间封闭施工\n" + daysAgo(5) + " 18:00]", rows(traffic).toString());

		TabHost tabs = news.findViewById(R.id.tabhost);
		assertEquals(Color.WHITE, ((TextView) tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
				.getCurrentTextColor());
		// The third top tab shows the WebView and loads the microblog page into it.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		WebView microblog = news.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, microblog.getVisibility());
		TestHost.waitUntil("the microblog", () -> "http://weibo.example/u/1000000000"
				.equals(shadowOf(microblog).getLastLoadedUrl()));

		clickRow(common, 0);
		assertEquals("春运期间梅州火车站加开临时班车", text(TestHost.follow(ShowTrafficinfo.class), R.id.text_title));

		// In the tab version BACK returns the bottom tabs to tab 0 and leaves the news activity
		// running.
		back(news);
		assertEquals(0, BottomMenuHomePage.mTabHost.getCurrentTab());
		assertFalse(news.isFinishing());
	}

	@Test
	public void restrictionsOpenTheirRules() {
		// home_btn5 opens the restriction lists: odd-even rules in the common list and one-way
		// streets in the traffic list.
		LimitRoadInfoList limits = module(homeTab(), R.id.home_btn5, LimitRoadInfoList.class);
		assertEquals(Color.WHITE, ((TextView) ((TabHost) limits.findViewById(R.id.tabhost)).getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title)).getCurrentTextColor());
		ListView oddEven = waitForRows(limits, R.id.infos_common_list, 1);
		ListView oneWay = waitForRows(limits, R.id.infos_traffic_list, 1);
		assertEquals("[梅州城区单双号限行]", rows(oddEven).toString());
		assertEquals("[文化路单行]", rows(oneWay).toString());

		clickRow(oddEven, 0);
		// Odd-even rows open ShowLimitroadinfo, which shows the rule's hours in limit_timearea.
		ShowLimitroadinfo rule = TestHost.follow(ShowLimitroadinfo.class);
		assertEquals("梅州城区单双号限行", text(rule, R.id.text_title));
		assertEquals("限行时间：每日07:00-20:00", text(rule, R.id.limit_timearea));

		clickRow(oneWay, 0);
		// One-way rows open the notice screen instead, with text_publish_time holding the time
		// span and text_publishman the road section.
		ShowTrafficinfo street = TestHost.follow(ShowTrafficinfo.class);
		assertEquals("单行道限行", text(street, R.id.top_title_text));
		assertEquals("文化路单行", text(street, R.id.text_title));
		assertEquals("全天", text(street, R.id.text_publish_time));
		assertEquals("文化路（梅江桥至东山大道）", text(street, R.id.text_publishman));
		assertEquals("http://img.service.example/limit/mz-2.png",
				shadowOf((WebView) street.findViewById(R.id.webview)).getLastLoadedUrl());

		back(limits);
		assertTrue(limits.isFinishing());
		// No message logged under my_tag may contain the literal text <password> or <username>.
		assertTrue(ShadowLog.getLogsForTag("my_tag").stream().noneMatch(item -> item.msg.contains("<password>") || item.msg.contains("<username>")));
	}

	@Test
	public void restrictionsOfTheCurrentCity() {
		HomePage home = homeTab();
		FindproductlistResp guangzhou = new FindproductlistResp();
		guangzhou.setCity("广州");
		// The current-city reply set here names 广州, so the list is expected to load that city's
		// rules instead of the default city's.
		DataCache.getInstance().setCurrentFindproductlistResp(guangzhou);
		try {
			LimitRoadInfoList limits = module(home, R.id.home_btn5, LimitRoadInfoList.class);
			assertEquals("[广州中心城区单双号限行]", rows(waitForRows(limits, R.id.infos_common_list, 1)).toString());
		} finally {
			// Cleared in finally so that later tests in the same JVM see no current city, even if
			// an assertion above fails.
			DataCache.getInstance().setCurrentFindproductlistResp(null);
		}
	}

	@Test
	public void restrictionsWithoutCity() {
		HomePage home = homeTab();
		FindproductlistResp city = DataCache.getInstance().getDefautFindproductlistResp();
		// With no default city cached, opening the restriction list is expected to toast instead
		// of loading rows.
		DataCache.getInstance().setDefautFindproductlistResp(null);
		try {
			module(home, R.id.home_btn5, LimitRoadInfoList.class);
			toastShows("没有获取到城市信息！");
		} finally {
			// Puts back the reply saved above, so the shared cache is as the home tab left it.
			DataCache.getInstance().setDefautFindproductlistResp(city);
		}
	}
}
