/*
 * Drives the bus query screens under Robolectric: transfer search between two places, line search
 * with line detail, and the entry from common travel. Tests reach TrafficQueryPage through the
 * home tile and the query-type list, where row 0 is transfer and row 1 is line search. Place
 * fields are filled by typing, waiting for the candidate list and clicking the wanted row. A
 * transfer query then starts RouteDetailPage, whose plan rows are read through their adapter
 * views. Every result is read only after TestHost.waitUntil has seen it.
 */
package com.zentalix.rock.gdtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.CommonTravelPage;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.TrafficQueryTypePage;
import com.zentalix.rock.gdtraffic.activity.business.BuslineDetailPage;
import com.zentalix.rock.gdtraffic.activity.business.RouteDetailPage;
import com.zentalix.rock.gdtraffic.activity.business.TrafficQueryPage;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.FindproductlistResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Bus lines and transfer routes, searched through the map SDK's MKSearch. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

	@Before
	public void setUp() {
		TestHost.up();
	}

	/** Home module "公交" (home_btn3), then the row of TrafficQueryTypePage: 0 换乘查询, 1 线路查询. */
	private static TrafficQueryPage queryPage(int row) {
		return queryPage((HomePage) TestHost.tab(TestHost.home()), row);
	}

	private static TrafficQueryPage queryPage(HomePage home, int row) {
		View tile = home.findViewById(R.id.home_btn3);
		// Clicking before the tile has a listener would do nothing, so the wait comes first.
		TestHost.waitUntil("the home modules", tile::hasOnClickListeners);
		tile.performClick();
		TrafficQueryTypePage types = TestHost.follow(TrafficQueryTypePage.class);
		clickRow(types.findViewById(R.id.common_list), row);
		return TestHost.follow(TrafficQueryPage.class);
	}

	private static List<String> rows(ListView list, int text) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built from the adapter with no recycled view, so rows off screen
			// are read too.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(text)).getText().toString());
		}
		return texts;
	}

	/** Waits for the toast (the map SDK's licence refusal may show one of its own first). */
	private static void toastShows(String text) {
		TestHost.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void clickRow(ListView list, int position) {
		// Passes a row view built by the adapter as the clicked view, along with position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Types into a place field and picks the candidate of that name from the list under it. */
	private static void pickPlace(Activity page, int field, String typed, String place) {
		EditText edit = page.findViewById(field);
		// The field gets focus before typing because the candidate list follows the focused field,
		// as the no-wait test shows.
		edit.requestFocus();
		edit.setText(typed);
		ListView stations = page.findViewById(R.id.lv_station_list);
		TestHost.waitUntil(place, () -> rows(stations, R.id.ItemTitle).contains(place));
		// The candidate is clicked by its index; the pick searches again, so the second wait lasts
		// until that result lists the place too.
		clickRow(stations, rows(stations, R.id.ItemTitle).indexOf(place));
		TestHost.waitUntil(place + " searched", () -> rows(stations, R.id.ItemTitle).contains(place));
	}

	@Test
	public void transferRoute() {
		TrafficQueryPage page = queryPage(0);
		pickPlace(page, R.id.edit_path_start, "梅州", "梅州汽车总站");
		pickPlace(page, R.id.edit_path_end, "江南", "江南新城");
		page.findViewById(R.id.btn_transfer_query).performClick();
		// The started intent is taken before any page is built, so its extras can be checked
		// first.
		Intent opened = TestHost.nextStarted(RouteDetailPage.class);
		assertEquals("梅州汽车总站", opened.getStringExtra("path_start"));
		assertEquals("江南新城", opened.getStringExtra("path_end"));

		// The route page is built from that same intent to see the plans the search returns.
		RouteDetailPage routes = Robolectric.buildActivity(RouteDetailPage.class, opened).setup().get();
		ListView plans = routes.findViewById(R.id.lv_routeitem_list);
		TestHost.waitUntil("the plans", () -> plans.getAdapter().getCount() > 0);
		// A plan row reads: line, boarding stop, stop count, alighting stop.
		assertEquals("[1路(梅州火车站-江南新城)从\"梅州汽车总站站\"->上车->3站->至\"江南新城站\"下车]",
				rows(plans, R.id.ItemTitle).toString());
	}

	/** A start answered after the user has moved on to the end field still fills the start. */
	@Test
	public void transferRouteTypedWithoutWaiting() {
		TrafficQueryPage page = queryPage(0);
		EditText start = page.findViewById(R.id.edit_path_start);
		start.requestFocus();
		start.setText("梅州汽车总站");
		EditText end = page.findViewById(R.id.edit_path_end);
		end.requestFocus();
		end.setText("江南新城");
		ListView stations = page.findViewById(R.id.lv_station_list);
		TestHost.waitUntil("the end's places", () -> rows(stations, R.id.ItemTitle).contains("江南新城"));
		// Only the end's candidates are listed: the place first, then the line that serves it.
		assertEquals("[江南新城, 1路(梅州火车站-江南新城)]", rows(stations, R.id.ItemTitle).toString());
		page.findViewById(R.id.btn_transfer_query).performClick();
		Intent opened = TestHost.nextStarted(RouteDetailPage.class);
		assertEquals("梅州汽车总站", opened.getStringExtra("path_start"));
		assertEquals("江南新城", opened.getStringExtra("path_end"));
	}

	/** With no city on the device product, the searches use the signed-in user's city. */
	@Test
	public void placeSearchWithoutProductCity() {
		DataCache.getInstance().getDevices().getDatas().clear();
		HomePage home = (HomePage) TestHost.tab(TestHost.home());
		FindproductlistResp product = DataCache.getInstance().getDevices().getProduct();
		// The product is swapped only after home has loaded, and the finally restores it so later
		// tests find the shared DataCache as before.
		DataCache.getInstance().getDevices().setProduct(new FindproductlistResp());
		try {
			pickPlace(queryPage(home, 0), R.id.edit_path_start, "梅州", "梅州汽车总站");
		} finally {
			DataCache.getInstance().getDevices().setProduct(product);
		}
	}

	@Test
	public void emptyPlaceBlocksTransfer() {
		TrafficQueryPage page = queryPage(0);
		// The start field has the focus from the start; moving to the end field searches its empty text.
		page.findViewById(R.id.edit_path_end).requestFocus();
		// The empty search for the end field answers with the no-result toast, and the query is
		// then refused.
		toastShows("抱歉，未找到结果");
		page.findViewById(R.id.btn_transfer_query).performClick();
		toastShows("请确认输入的地点是否正确！或者另外输入一个地点！");
		// getNextStartedActivity is null when the transfer click started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A plan that changes lines is one row: its first line whole, then the line it changes to. */
	@Test
	public void transferRouteWithChange() {
		TrafficQueryPage page = queryPage(0);
		pickPlace(page, R.id.edit_path_start, "嘉应", "嘉应学院");
		pickPlace(page, R.id.edit_path_end, "客天", "客天下");
		page.findViewById(R.id.btn_transfer_query).performClick();
		RouteDetailPage routes = TestHost.follow(RouteDetailPage.class);
		ListView plans = routes.findViewById(R.id.lv_routeitem_list);
		TestHost.waitUntil("the plans", () -> plans.getAdapter().getCount() > 0);
		// The row holds the first line in full, then the change with its own boarding stop, stop
		// count and alighting stop.
		assertEquals("[6路(嘉应学院-东山)从\"嘉应学院站\"->上车->3站->至\"东山站\"下车；转3路从\"东山\"上车->2站->至\"客天下\"下车)]",
				rows(plans, R.id.ItemTitle).toString());
	}

	@Test
	public void routeWithoutPlanCloses() {
		TrafficQueryPage page = queryPage(0);
		pickPlace(page, R.id.edit_path_start, "千佛", "千佛塔公园");
		pickPlace(page, R.id.edit_path_end, "东山", "东山");
		page.findViewById(R.id.btn_transfer_query).performClick();
		RouteDetailPage routes = TestHost.follow(RouteDetailPage.class);
		toastShows("抱歉，未找到结果");
		// With no plan, the route page shows the no-result toast and finishes itself.
		assertTrue(routes.isFinishing());
	}

	@Test
	public void lineQuery() {
		TrafficQueryPage page = queryPage(1);
		((EditText) page.findViewById(R.id.edit_line)).setText("6路");
		page.findViewById(R.id.btn_line_query).performClick();
		ListView lines = page.findViewById(R.id.lv_busline_list);
		TestHost.waitUntil("the lines", () -> lines.getAdapter().getCount() > 0);
		assertEquals("[6路(嘉应学院-东山)]", rows(lines, R.id.ItemTitle).toString());

		clickRow(lines, 0);
		BuslineDetailPage detail = TestHost.follow(BuslineDetailPage.class);
		TextView info = detail.findViewById(R.id.tv_busline_info);
		// The info text is empty until the line detail arrives, so its length signals when to read
		// it.
		TestHost.waitUntil("the line", () -> info.getText().length() > 0);
		assertEquals("6路(嘉应学院-东山)\n始发站：嘉应学院\n终点站：东山\n早班车时间：06:00\n末班车时间：22:00",
				info.getText().toString());
		// Stop rows read through item_name give position and name.
		assertEquals("[1 嘉应学院, 2 人民广场, 3 梅州汽车总站, 4 东山]",
				rows(detail.findViewById(R.id.lv_infoitem_list), R.id.item_name).toString());
	}

	@Test
	public void lineDetailOfALineTheSearchNoLongerFinds() {
		TestHost.home();
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), BuslineDetailPage.class);
		// Opened directly with a uid the search does not know; the page must show the no-result
		// toast and not leave its progress dialog up.
		opened.putExtra("from", TrafficQueryPage.class.getName());
		opened.putExtra("uid", "mz-l99");
		BuslineDetailPage detail = Robolectric.buildActivity(BuslineDetailPage.class, opened).setup().get();
		toastShows("抱歉，未找到结果");
		// progressDialog is read as a field of the page.
		assertFalse(detail.progressDialog.isShowing());
	}

	@Test
	public void lineQueryMessages() {
		TrafficQueryPage page = queryPage(1);
		page.findViewById(R.id.btn_line_query).performClick();
		toastShows("请输入线路！");
		((EditText) page.findViewById(R.id.edit_line)).setText("99路");
		page.findViewById(R.id.btn_line_query).performClick();
		toastShows("抱歉，未找到结果");
	}

	@Test
	public void commonTravelOpensBusQuery() {
		// CommonTravelPage starts with no from extra; its bus row must pass its own class name as
		// from.
		Intent outside = new Intent(RuntimeEnvironment.getApplication(), CommonTravelPage.class);
		CommonTravelPage page = Robolectric.buildActivity(CommonTravelPage.class, outside).setup().get();
		ListView list = page.findViewById(R.id.common_travel_list);
		assertEquals("[公交查询, 火车订票]", rows(list, R.id.ItemTitle).toString());
		clickRow(list, 0);
		Intent opened = TestHost.nextStarted(TrafficQueryTypePage.class);
		assertEquals(CommonTravelPage.class.getName(), opened.getStringExtra("from"));
	}
}
