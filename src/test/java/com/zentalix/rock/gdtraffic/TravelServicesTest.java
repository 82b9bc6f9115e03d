/*
 * Robolectric tests of the travel services page and the screens it opens: gas stations and parking
 * lots on a map and in area-grouped lists, taxi companies, and their detail screens with call
 * buttons. Each test starts from TestHost.home(), reaches the travel page through the home module
 * labelled 服务, waits for its progress dialog to close, then clicks rows and follows the started
 * activities. Map checks turn latitude and longitude into GeoPoint micro-degrees and compare the
 * projected pixel with the map's centre. Locations come through the shadow LocationManager. Calls
 * are checked from the intent started after the confirm dialog's positive button. tearDown clears
 * the static city-switch flag after every test.
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.follow;
import static com.zentalix.rock.gdtraffic.TestHost.nextStarted;
import static com.zentalix.rock.gdtraffic.TestHost.toast;
import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.IllegalQueryPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.activity.TravelServicePage;
import com.zentalix.rock.gdtraffic.activity.business.BMapGetGasStationList;
import com.zentalix.rock.gdtraffic.activity.business.BMapGetParkinglotList;
import com.zentalix.rock.gdtraffic.activity.business.CallTaxiInfoList;
import com.zentalix.rock.gdtraffic.activity.business.GetGasStationList;
import com.zentalix.rock.gdtraffic.activity.business.GetParkinglotList;
import com.zentalix.rock.gdtraffic.activity.business.ShowCallTaxiInfo;
import com.zentalix.rock.gdtraffic.activity.business.ShowGasstationInfo;
import com.zentalix.rock.gdtraffic.activity.business.ShowParkinglotInfo;
import com.zentalix.rock.gdtraffic.vo.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelServicesTest {

	@After
	public void tearDown() {
		// The city switch leaves this flag set for the whole run; later map screens would reload.
		AppStaticData.isChangeCity = false;
	}

	@Before
	public void setUp() {
		TestHost.up();
		// Granted before any screen starts, so the map screens may receive the GPS locations that
		// fix() sends.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** From the start: the home module "服务" (1004) opens the travel page, which loads the city's data. */
	private TravelServicePage travel() {
		HomePage home = (HomePage) TestHost.tab(TestHost.home());
		// The module is found by its label rather than by a fixed tile; if no tile matches,
		// nothing is clicked and follow times out.
		for (int id : new int[] { R.id.home_btn1, R.id.home_btn2, R.id.home_btn3, R.id.home_btn4,
				R.id.home_btn5, R.id.home_btn6 }) {
			// The label is child 1 of the tile's parent, which must be a TextView for label's cast
			// to succeed.
			if ("服务".equals(label((ViewGroup) home.findViewById(id).getParent(), 1))) {
				home.findViewById(id).performClick();
			}
		}
		TravelServicePage page = follow(TravelServicePage.class);
		// Polls the page's progressDialog field directly; the city's data is taken as loaded once
		// the dialog no longer shows.
		waitUntil("the travel data", () -> !page.progressDialog.isShowing());
		return page;
	}

	/** Opens the travel page's row (0 gas, 1 parking, 2 taxi, 3 violations). */
	private static void row(TravelServicePage page, int position) {
		click((ListView) page.findViewById(R.id.travel_service_list), position);
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Looks the id up from the content view and passes it on to the View overload.
		return text(activity.findViewById(android.R.id.content), id);
	}

	private static String label(ViewGroup parent, int child) {
		return ((TextView) parent.getChildAt(child)).getText().toString();
	}

	private static GeoPoint at(double latitude, double longitude) {
		// Degrees times 1E6, truncated toward zero: at(24.2870, 116.1170) gives about (24287000,
		// 116117000), possibly one lower, because the floating-point product can fall just under
		// the whole number.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	private static void assertCentre(MapView map, GeoPoint point) {
		Point pixel = map.getProjection().toPixels(point, null);
		// Half the width and height use integer division, so the 1-pixel tolerance also covers odd
		// sizes and the truncation in at().
		assertTrue("centred on " + point, Math.abs(pixel.x - map.getWidth() / 2) <= 1
				&& Math.abs(pixel.y - map.getHeight() / 2) <= 1);
	}

	/** A tap (down + up) just above the point, inside a marker standing on it. */
	private static void tap(MapView map, GeoPoint point) {
		Point pixel = map.getProjection().toPixels(point, null);
		long now = SystemClock.uptimeMillis();
		// Down and up share the same instant and place, so the map takes them as a tap rather than
		// a drag or long press.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel.x, pixel.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pixel.x, pixel.y - 5, 0));
	}

	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		// Idling lets the main looper hand the location to listeners before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the dialog showing and returns the call it started. */
	private static Intent confirmCall(String message) {
		// The message must match exactly, including the number in brackets.
		assertEquals(message, TestHost.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so that the click's handler runs and queues the intent it starts.
		shadowOf(Looper.getMainLooper()).idle();
		// ACTION_CALL shows that the call is placed directly rather than through ACTION_DIAL.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call;
	}

	/** What a view draws, as Robolectric's canvas describes it. */
	private static String drawn(View view) {
		// The bitmap takes the view's laid-out size; createBitmap throws on a zero width or
		// height, so the view must already be laid out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Robolectric's canvas records draw calls as text, so two renderings differ when what was
		// drawn differs.
		return shadowOf(canvas).getDescription();
	}

	private static ExpandableListView expanded(Activity list) {
		ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.group_list_expandableListView);
		// All groups are expanded so that flat positions count every child.
		for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
			groups.expandGroup(i);
		}
		return groups;
	}

	/** Clicks a child of an expanded list: its flat position counts the groups and children above it. */
	private static void clickChild(ExpandableListView groups, int flatPosition) {
		// With every group expanded, flat position 0 is group 0 and position 1 is its first child;
		// the view passed is null.
		groups.performItemClick(null, flatPosition, flatPosition);
	}

	@Test
	public void travelServicePageLoadsTheCityDataAndListsItsServices() {
		TravelServicePage page = travel();
		// The loaded data is read back from the shared DataCache: three stations and two parking
		// lots.
		assertEquals(3, DataCache.getInstance().getGasstations().getDatas().size());
		assertEquals(2, DataCache.getInstance().getParkinglots().getDatas().size());
		ListView list = (ListView) page.findViewById(R.id.travel_service_list);
		String[] titles = { "加油站", "停车场", "的士号召", "违章查询" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.ItemTitle));
		}
		// Row 3 opens the violation query and puts the travel page's class name in the "from"
		// extra.
		row(page, 3);
		assertEquals(TravelServicePage.class.getName(), nextStarted(IllegalQueryPage.class).getStringExtra("from"));
		// Opened again, the page reuses the city's data instead of loading it anew.
		assertFalse(Robolectric.buildActivity(TravelServicePage.class).setup().get().progressDialog.isShowing());
	}

	@Test
	public void gasStationMapShowsTheStationsAndOpensOne() {
		row(travel(), 0);
		BMapGetGasStationList map = follow(BMapGetGasStationList.class);
		assertEquals("梅州市", text(map, R.id.top_title_text));
		MapView view = (MapView) map.findViewById(R.id.bmap_view);
		// Overlay 0 holds three items, one per station, including the station that has no
		// position.
		assertEquals(3, ((ItemizedOverlay<?>) view.getOverlays().get(0)).size());
		// The first station has no position (-1): the map centres on the first one that has.
		assertCentre(view, at(24.2870, 116.1170));

		// Tapping the marker shows the static popup with the short name.
		tap(view, at(24.2650, 116.0820));
		assertEquals(View.VISIBLE, BMapGetGasStationList.mPopView.getVisibility());
		assertEquals("中石油梅县站", text(BMapGetGasStationList.mPopView, R.id.pop_name));
		BMapGetGasStationList.mPopView.performClick();

		ShowGasstationInfo info = follow(ShowGasstationInfo.class);
		// The detail screen's title holds the full name, unlike the popup's short name.
		assertEquals("中石油梅县新城加油站", text(info, R.id.text_title));
		assertEquals("梅县区", text(info, R.id.text_area));
		assertEquals("中国石油", text(info, R.id.text_company));
		assertEquals("92#汽油 7.50元/升\r\n95#汽油 8.01元/升", text(info, R.id.text_description));
		// The detail map centres on the station it shows.
		assertCentre((MapView) info.findViewById(R.id.bmap_view), at(24.2650, 116.0820));
		info.findViewById(R.id.btn_gasstation_phone).performClick();
		assertEquals("tel:0753-2566002", confirmCall("是否呼叫加油站电话(0753-2566002)?").getDataString());
	}

	@Test
	public void gasStationMapButtonsWork() {
		row(travel(), 0);
		BMapGetGasStationList map = follow(BMapGetGasStationList.class);
		MapView view = (MapView) map.findViewById(R.id.bmap_view);
		map.findViewById(R.id.position_btn).performClick();
		// Before any location has arrived, the position button toasts the failure message.
		assertEquals("定位失败！原因：可能网络不顺畅，请确认网络运行的顺畅性！", toast());

		// The first fix moves the map to the user; "my position" goes back there after a move.
		fix(24.3000, 116.1000);
		assertCentre(view, at(24.3000, 116.1000));
		// Moves the map away, so that the position button has a move to undo.
		view.getController().animateTo(at(24.2650, 116.0820));
		map.findViewById(R.id.position_btn).performClick();
		assertCentre(view, at(24.3000, 116.1000));

		// The congestion button turns live traffic on with a toast and routine_btn turns it off;
		// the two drawings must differ.
		map.findViewById(R.id.congestion_btn).performClick();
		assertEquals("正在加载实时路况，需要数秒钟，请耐心等候……", toast());
		String withTraffic = drawn(view);
		map.findViewById(R.id.routine_btn).performClick();
		assertNotEquals("live traffic off", withTraffic, drawn(view));

		map.findViewById(R.id.top_title_text).performClick();
		// The title opens the city switch, passing the map's class name as "from".
		assertEquals(BMapGetGasStationList.class.getName(), nextStarted(SwicthCityPage.class).getStringExtra("from"));
		map.findViewById(R.id.top_right).performClick();
		// top_right switches from the map to the list of the same stations.
		follow(GetGasStationList.class);
	}

	@Test
	public void gasMapCitySwitchReloadsTheMapForTheNewCity() {
		row(travel(), 0);
		// Built through a controller instead of follow, so the same instance can be paused and
		// resumed after the city changes.
		ActivityController<BMapGetGasStationList> map = Robolectric.buildActivity(BMapGetGasStationList.class,
				nextStarted(BMapGetGasStationList.class)).setup();
		map.get().findViewById(R.id.top_title_text).performClick();
		SwicthCityPage cities = follow(SwicthCityPage.class);
		// Row 1 of the city list is picked, and the positive button of the confirm dialog applies
		// it.
		click((ListView) cities.findViewById(R.id.city_list), 1);
		TestHost.dialogMessage();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the city switch", cities::isFinishing);
		// On resume the map is expected to show 广州市 in its title and have no markers for the new
		// city.
		map.pause().resume();
		assertEquals("广州市", text(map.get(), R.id.top_title_text));
		MapView view = (MapView) map.get().findViewById(R.id.bmap_view);
		assertEquals(0, ((ItemizedOverlay<?>) view.getOverlays().get(0)).size());
	}

	@Test
	public void positionModeCityKeepsTheMapOnTheCity() {
		TravelServicePage page = travel();
		page.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE).edit()
				.putBoolean(AppStaticData.IS_POSITION_CITY, true).commit();
		row(page, 0);
		MapView view = (MapView) follow(BMapGetGasStationList.class).findViewById(R.id.bmap_view);
		// With IS_POSITION_CITY on, a location does not move the map, which stays centred on the
		// first station that has a position.
		fix(24.3000, 116.1000);
		assertCentre(view, at(24.2870, 116.1170));
	}

	@Test
	public void gasStationListGroupsByAreaAndOpensAStation() {
		row(travel(), 0);
		follow(BMapGetGasStationList.class).findViewById(R.id.top_right).performClick();
		ExpandableListView groups = expanded(follow(GetGasStationList.class));
		// A station without area is grouped under ""; an area with spaces around it under the trimmed area.
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("", groups.getExpandableListAdapter().getGroup(0));
		assertEquals("中石化彬芳站", groups.getExpandableListAdapter().getChild(0, 0));
		assertEquals("梅江区", groups.getExpandableListAdapter().getGroup(1));
		assertEquals("中石化江南站", groups.getExpandableListAdapter().getChild(1, 0));
		assertEquals("中石油梅县站", groups.getExpandableListAdapter().getChild(2, 0));

		// Flat position 1 is the first child of group 0, the station without an area.
		clickChild(groups, 1);
		// A station without position or phone: no marker, the map stays put, no call button.
		ShowGasstationInfo info = follow(ShowGasstationInfo.class);
		assertEquals("中石化彬芳站", text(info, R.id.text_name));
		// The call button is hidden with INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.btn_gasstation_phone).getVisibility());
		MapView view = (MapView) info.findViewById(R.id.bmap_view);
		assertEquals(0, ((ItemizedOverlay<?>) view.getOverlays().get(0)).size());
		// With no marker the map keeps the centre asserted here.
		assertCentre(view, at(24.305802, 116.126642));
	}

	@Test
	public void parkingLotMapListAndDetails() {
		row(travel(), 1);
		BMapGetParkinglotList map = follow(BMapGetParkinglotList.class);
		MapView view = (MapView) map.findViewById(R.id.bmap_view);
		assertEquals(2, ((ItemizedOverlay<?>) view.getOverlays().get(0)).size());
		// The parking map centres on the first lot and shows one marker for each of the two lots.
		assertCentre(view, at(24.2590, 116.0950));
		tap(view, at(24.2930, 116.1210));
		// The parking popup is reached through pop_name's parent rather than through a static
		// field as for gas stations.
		View popup = (View) map.findViewById(R.id.pop_name).getParent();
		assertEquals("文化公园地下停车场", text(popup, R.id.pop_name));
		popup.performClick();
		ShowParkinglotInfo info = follow(ShowParkinglotInfo.class);
		assertEquals("地下", text(info, R.id.text_type));
		assertEquals("梅州市梅江区文化路2号", text(info, R.id.text_address));
		assertEquals("车位 180个\r\n小车 6元/小时", text(info, R.id.text_description));
		assertCentre((MapView) info.findViewById(R.id.bmap_view), at(24.2930, 116.1210));
		info.findViewById(R.id.btn_parking_phone).performClick();
		assertEquals("tel:0753-2233004", confirmCall("是否呼叫停车场电话(0753-2233004)?").getDataString());

		// The map screen is still alive after the detail screen, so its top_right opens the
		// grouped list.
		map.findViewById(R.id.top_right).performClick();
		ExpandableListView groups = expanded(follow(GetParkinglotList.class));
		assertEquals("梅县区", groups.getExpandableListAdapter().getGroup(0));
		// The second lot has no area: its group is "".
		assertEquals("", groups.getExpandableListAdapter().getGroup(1));
		// Flat position 1 is the first child of group 0.
		clickChild(groups, 1);
		assertEquals("客天下停车场", text(follow(ShowParkinglotInfo.class), R.id.text_name));
	}

	@Test
	public void taxiListCallsACompanyOrShowsItsDetails() {
		row(travel(), 2);
		CallTaxiInfoList taxis = follow(CallTaxiInfoList.class);
		ListView list = (ListView) taxis.findViewById(R.id.my_gas_list);
		// Only waits for an adapter to be set; the count of three is checked right after.
		waitUntil("the taxi companies", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// A row shows the company name and its phone number on two lines.
		assertEquals("梅州市客都出租车公司\n0753-2196196", text(list.getAdapter().getView(0, null, list), R.id.ItemTitle));

		click(list, 0);
		// The first click on a company shows a dialog whose positive button places the call.
		assertEquals("tel:0753-2196196", confirmCall("是否呼叫(梅州市客都出租车公司),电话(0753-2196196)?").getDataString());

		click(list, 0);
		// The same row clicked again; this time the neutral button opens the details instead of
		// calling.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShowCallTaxiInfo details = follow(ShowCallTaxiInfo.class);
		assertEquals("梅州市客都出租车公司", text(details, R.id.text_title));
		assertEquals("2013-05-20 09:30:00", text(details, R.id.text_time));
		assertEquals("128", text(details, R.id.text_count));
		assertEquals("24小时电召，市区起步价6元", text(details, R.id.text_content));
		// The complaint line's button asks before calling the complaint number.
		details.findViewById(R.id.btn_tousu_phone).performClick();
		assertEquals("tel:0753-2222315", confirmCall("是否呼叫投诉电话(0753-2222315)?").getDataString());

		// A note without tags is shown whole; no complaint line, no button for it.
		click(list, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		details = follow(ShowCallTaxiInfo.class);
		assertEquals("市区起步价6元", text(details, R.id.text_content));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.btn_tousu_phone).getVisibility());

		// A note of tags alone shows no text.
		click(list, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(follow(ShowCallTaxiInfo.class), R.id.text_content));
	}

	@Test
	public void cityWithoutDataShowsTheScreensMessages() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE).edit()
				.putString("DEFULT_CIYT_TEST", "广州").commit();
		TravelServicePage page = travel();
		// The cached gas station reply names 广州, yet the travel page is expected to toast a
		// failure.
		assertEquals("广州", DataCache.getInstance().getGasstations().getProduct().getCity());
		assertEquals("获取数据失败！", toast());
		row(page, 0);
		// With no stations, row 0 toasts instead of opening the map.
		assertEquals("获取数据失败！请检查网络连通性！", toast());
		row(page, 1);
		// The parking row still opens its map, and its list toasts that there is no data.
		follow(BMapGetParkinglotList.class).findViewById(R.id.top_right).performClick();
		follow(GetParkinglotList.class);
		assertEquals("没有数据", toast());
		row(page, 2);
		follow(CallTaxiInfoList.class);
		// The taxi reply arrives later, so the outer wait polls toast() until the latest toast is
		// the no-data text.
		waitUntil("the taxi reply", () -> "没有加载到数据.".equals(toast()));
	}
}
