/*
 * Drives the travel-service pages for traffic violations, their orders and licence lookups under
 * Robolectric. queryPage builds the travel page once per test and clicks its fourth row to reach
 * the query page. Later calls reuse that travel page, so car history saved by one query shows up
 * on the next page. The query page starts IllegalListview, in either violation or order mode, and
 * list rows lead to IllegalInfo and from there to payment or a phone call. Helpers read list rows
 * back as strings or drawable ids, so the checks compare whole lists. Stub data is read and
 * changed through BackendServer.start().
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.follow;
import static com.zentalix.rock.gdtraffic.TestHost.nextStarted;
import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.IllegalQueryPage;
import com.zentalix.rock.gdtraffic.activity.LicenseQueryPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.activity.ShowWebPage;
import com.zentalix.rock.gdtraffic.activity.TravelServicePage;
import com.zentalix.rock.gdtraffic.activity.business.IllegalInfo;
import com.zentalix.rock.gdtraffic.activity.business.IllegalListview;
import com.zentalix.rock.gdtraffic.activity.business.ShowIllegalInfo;
import com.zentalix.rock.gdtraffic.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

/** Traffic violations, their orders and driving licences (issue 14). */
@RunWith(RobolectricTestRunner.class)
public class ViolationsTest {

	/**
	 * Built on the first queryPage call of a test and kept, so each later query page is opened
	 * from the same travel page; JUnit makes a new test instance per test, so this starts null
	 * every time.
	 */
	private TravelServicePage travel;

	@Before
	public void setUp() {
		// The returned server is not kept; tests that need the stub call BackendServer.start()
		// instead.
		TestHost.up();
	}

	/** From the start, the travel page as HomePage's "服务" opens it, then its row "违章查询". */
	private IllegalQueryPage queryPage() {
		if (travel == null) {
			TestHost.home();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelServicePage.class);
			intent.putExtra("from", HomePage.class.getName());
			travel = Robolectric.buildActivity(TravelServicePage.class, intent).setup().get();
			// Drains every activity the travel page started during setup, so the follow after the
			// row click gets the query page and not one of those.
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
		}
		ListView services = (ListView) travel.findViewById(R.id.travel_service_list);
		// Position 3 is the fourth row, the violation query, and the page it starts is built by
		// follow.
		click(services, 3);
		return follow(IllegalQueryPage.class);
	}

	/** Signs in an ordinary user, as the login page leaves the app. */
	private static void signIn() {
		// Sets the login user straight on RockApplication without the login page; with no such
		// user the pay button only shows the guest toast.
		User user = new User();
		user.setUsername("13800000001");
		user.setPassword("123456");
		((RockApplication) RuntimeEnvironment.getApplication()).setLoginUser(user);
	}

	private static void click(ListView list, int position) {
		// Each click builds a fresh row view (convertView null) and passes the position again as
		// the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static EditText field(Activity page, int id) {
		return (EditText) page.findViewById(id);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void waitToast(String text) {
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the plate's region, waits for the field's label, then the rest of the plate and the identifier. */
	private static void enter(IllegalQueryPage page, String region, String prompt, String rest, String identifier) {
		// Typing only the region first lets the page show its toast and relabel the field before
		// the rest is typed; with a null region nothing is waited for.
		if (region != null) {
			field(page, R.id.edit_carnumber).setText(region);
			waitToast(prompt);
		}
		// For example, region "粤A" and rest "23456" give "粤A23456", which replaces the region
		// typed before.
		field(page, R.id.edit_carnumber).setText(region == null ? rest : region + rest);
		field(page, R.id.edit_carCode).setText(identifier);
	}

	/** Queries a car and follows to the list the page opens. */
	private static IllegalListview query(IllegalQueryPage page, String plate, String identifier) {
		enter(page, null, null, plate, identifier);
		page.findViewById(R.id.search_illegal).performClick();
		// follow builds the list page the search button started, so a refused search fails here
		// rather than returning a page.
		return follow(IllegalListview.class);
	}

	/** The row titles of a list (ItemTitle or ItemTextAccount). */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.ItemTitle);
			// Violation and order rows carry ItemTitle and history rows ItemTextAccount; a row
			// with neither throws NullPointerException.
			titles.add((title != null ? title : (TextView) row.findViewById(R.id.ItemTextAccount)).getText().toString());
		}
		return titles;
	}

	/** The label/value rows of a detail list, "label value" each. */
	private static List<String> details(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Labels already end in a colon, so a row reads, for example, "违章罚款: 215.0元(…)".
			rows.add(((TextView) row.findViewById(R.id.leftinfo)).getText() + " "
					+ ((TextView) row.findViewById(R.id.rightinfo)).getText());
		}
		return rows;
	}

	/** The drawable of each row's button: R.drawable.delete where it cancels the order. */
	private static List<Integer> buttons(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the resource each button's background came from through the drawable's shadow;
			// it only works for drawables built from a resource id.
			ids.add(shadowOf(list.getAdapter().getView(i, null, list).findViewById(R.id.info_img).getBackground()).getCreatedFromResId());
		}
		return ids;
	}

	private static ListView list(Activity page, int id) {
		return (ListView) page.findViewById(id);
	}

	@Test
	public void plateRegionRelabelsTheIdentifierField() {
		IllegalQueryPage page = queryPage();
		// A 粤M plate asks for the last 6 digits of the engine number, 粤A for the last 6 of the
		// frame number, 粤B for the whole engine number, and 京A is refused.
		field(page, R.id.edit_carnumber).setText("粤M");
		waitToast("需输入发动机号的后6位！");
		assertEquals("发动机号：", text(page, R.id.edit_carCode_t));
		assertEquals("请输入发动机号的后6位", field(page, R.id.edit_carCode).getHint().toString());
		field(page, R.id.edit_carnumber).setText("粤A");
		waitToast("需输入车架号的后6位！");
		assertEquals("车架号:", text(page, R.id.edit_carCode_t));
		assertEquals("请输入车架号的后6位", field(page, R.id.edit_carCode).getHint().toString());
		field(page, R.id.edit_carnumber).setText("粤B");
		waitToast("需输入完整的发动机号！");
		assertEquals("请输入完整的发动机号", field(page, R.id.edit_carCode).getHint().toString());
		field(page, R.id.edit_carnumber).setText("京A");
		waitToast("请输入正确的车牌信息！");
	}

	@Test
	public void queryViolationsListsThemAndRemembersTheCar() {
		IllegalQueryPage page = queryPage();
		// Searching with nothing typed stops at the plate toast, and a plate alone stops at the
		// identifier toast.
		page.findViewById(R.id.search_illegal).performClick();
		waitToast("请输入车票号！");
		field(page, R.id.edit_carnumber).setText("粤M12345");
		page.findViewById(R.id.search_illegal).performClick();
		waitToast("请输入发动机号！");

		IllegalListview violations = query(page, "粤M12345", "654321");
		assertEquals("违章地点", text(violations, R.id.top_title_text));
		// A known plate and engine number list both of that car's violation places in the stub's
		// order.
		assertEquals(List.of("梅江区彬芳大道与江南路交叉口", "梅县区新城大道66号"), titles(list(violations, R.id.illegalinfo)));

		// A second query page from the same travel page comes up filled with the last car and
		// relabelled for it.
		IllegalQueryPage again = queryPage();
		assertEquals("粤M12345", field(again, R.id.edit_carnumber).getText().toString());
		assertEquals("654321", field(again, R.id.edit_carCode).getText().toString());
		assertEquals("发动机号：", text(again, R.id.edit_carCode_t));

		// An unknown plate and a known plate with a wrong identifier give two different error
		// toasts.
		enter(again, null, null, "粤M54321", "111222");
		again.findViewById(R.id.search_illegal).performClick();
		waitToast("查询有误，请输入正确的信息！");
		enter(again, null, null, "粤M12345", "999999");
		again.findViewById(R.id.search_illegal).performClick();
		waitToast("查询有误，请检查输入信息是否正确！");
	}

	@Test
	public void checkOrdersListsThemByStatus() {
		IllegalQueryPage page = queryPage();
		// The order button switches the page to order queries, so the list is titled as orders and
		// each row starts with the time.
		page.findViewById(R.id.check_order).performClick();
		IllegalListview orders = query(page, "粤M12345", "654321");
		assertEquals("订单查询", text(orders, R.id.top_title_text));
		ListView list = list(orders, R.id.illegalinfo);
		assertEquals(List.of("2013-04-12 08:32:00 梅江区彬芳大道与江南路交叉口", "2013-05-03 17:05:00 梅县区新城大道66号"), titles(list));
		// The all-orders tab is checked first, and both rows show the more icon.
		assertEquals(R.id.allOrder, ((RadioGroup) orders.findViewById(R.id.orderType)).getCheckedRadioButtonId());
		assertEquals(List.of(R.drawable.icon_more, R.drawable.icon_more), buttons(list));

		// The paid tab keeps one of the two rows; the unpaid tab keeps the other, whose button is
		// the delete image that cancels it.
		orders.findViewById(R.id.ordered).performClick();
		waitUntil("the paid orders", () -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("2013-05-03 17:05:00 梅县区新城大道66号"), titles(list));
		orders.findViewById(R.id.waitOrder).performClick();
		waitUntil("the unpaid orders", () -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("2013-04-12 08:32:00 梅江区彬芳大道与江南路交叉口"), titles(list));
		assertEquals(List.of(R.drawable.delete), buttons(list));

		// The query page is still live under the list, and a car with no orders gives the
		// no-orders toast.
		enter(page, null, null, "粤M54321", "111222");
		page.findViewById(R.id.search_illegal).performClick();
		waitToast("未查询到订单！");
	}

	@Test
	public void plateHistoryFillsForgetsAndKeepsTheQueryKind() {
		IllegalQueryPage page = queryPage();
		// Two successful queries store two plates; the history popup lists the newest first.
		query(page, "粤M12345", "654321");
		enter(page, "粤A", "需输入车架号的后6位！", "23456", "345678");
		page.findViewById(R.id.search_illegal).performClick();
		follow(IllegalListview.class);

		IllegalQueryPage again = queryPage();
		assertEquals("粤A23456", field(again, R.id.edit_carnumber).getText().toString());
		assertEquals("车架号：", text(again, R.id.edit_carCode_t));
		again.findViewById(R.id.check_order).performClick();
		again.findViewById(R.id.showCarcode).performClick();
		// The history opens in a PopupWindow, read back as the application's latest one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cars = (ListView) pop.getContentView().findViewById(R.id.userlogin_list);
		assertEquals(List.of("粤A23456", "粤M12345"), titles(cars));
		// Picking the older row fills both fields and restores the engine-number label of that
		// plate.
		click(cars, 1);
		assertEquals("粤M12345", field(again, R.id.edit_carnumber).getText().toString());
		assertEquals("654321", field(again, R.id.edit_carCode).getText().toString());
		assertEquals("发动机号：", text(again, R.id.edit_carCode_t));
		// the pick keeps the order query chosen and sends the field as the engine number
		again.findViewById(R.id.search_illegal).performClick();
		// The search after the pick stays an order query and sends the field as enginenumber, with
		// carcode empty.
		Intent orders = nextStarted(IllegalListview.class);
		assertEquals("checkOrders", orders.getStringExtra("type"));
		assertEquals("654321", orders.getStringExtra("enginenumber"));
		assertEquals("", orders.getStringExtra("carcode"));

		again.findViewById(R.id.showCarcode).performClick();
		cars = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.userlogin_list);
		// Deleting the picked plate from the popup clears the plate field and removes the row at
		// once.
		cars.getAdapter().getView(1, null, cars).findViewById(R.id.ItemDeleteImage).performClick();
		assertEquals("", field(again, R.id.edit_carnumber).getText().toString());
		assertEquals(List.of("粤A23456"), titles(cars));
		// A new query page shows the same single plate, so the deletion was stored, not only
		// hidden.
		IllegalQueryPage third = queryPage();
		third.findViewById(R.id.showCarcode).performClick();
		cars = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.userlogin_list);
		assertEquals(List.of("粤A23456"), titles(cars));
	}

	@Test
	public void violationDetailsAndCustomerService() {
		IllegalListview violations = query(queryPage(), "粤M12345", "654321");
		// The first violation row opens its detail page.
		click(list(violations, R.id.illegalinfo), 0);
		IllegalInfo info = follow(IllegalInfo.class);
		assertEquals("粤M12345", text(info, R.id.carnumber_illegal));
		// The identifier label and value are two views; together they read as label plus the typed
		// number.
		assertEquals("发动机号：654321", text(info, R.id.number_illegal) + text(info, R.id.temp_illegal));
		// Detail rows show the fine with decimals, split into base fine and service fee.
		assertEquals(List.of("违章地点: 梅江区彬芳大道与江南路交叉口", "违章时间: 2013-04-12 08:32:00",
				"违章原因 : 驾驶机动车违反道路交通信号灯通行的", "违章罚款: 215.0元(基本罚款：200元+代办费：15.0元)",
				"违章是否已经处理: 未处理", "违章扣分: 6", "滞纳金: 0"), details(list(info, R.id.detail_illegal)));

		info.findViewById(R.id.btn_order).performClick();
		// With no signed-in user the pay button only shows the guest toast.
		waitToast("体验用户暂不支持支付功能，请先注册！");
		info.findViewById(R.id.customerService).performClick();
		// Customer service starts an ACTION_CALL intent with a tel: URI from the detail page.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void payMakesAnUnpaidOrderAndOpensItsPaymentPage() {
		IllegalQueryPage page = queryPage();
		// The page is built first; the user is read only when pay is clicked.
		signIn();
		enter(page, "粤A", "需输入车架号的后6位！", "23456", "345678");
		page.findViewById(R.id.search_illegal).performClick();
		IllegalListview violations = follow(IllegalListview.class);
		click(list(violations, R.id.illegalinfo), 0);
		IllegalInfo info = follow(IllegalInfo.class);
		// Queried with a 粤A plate, the detail shows the frame-number label with the typed number.
		assertEquals("车架号：345678", text(info, R.id.number_illegal) + text(info, R.id.temp_illegal));
		info.findViewById(R.id.btn_order).performClick();

		Intent payment = nextStarted(ShowWebPage.class);
		List<Map<String, String>> made = BackendServer.start().select("order", "record", "V2001");
		// Pay creates exactly one order for this violation, with status "1".
		assertEquals(1, made.size());
		assertEquals("1", made.get(0).get("status"));
		String url = payment.getStringExtra("SHOW_URL");
		// Only the part up to "code=" is compared; it must hold the account and both order ids the
		// stub stored.
		assertTrue(url, url.startsWith("http://service.example:8080/wzpay/submitwzf?from=MOBILE&account=13800000001&netviom_orderId="
				+ made.get(0).get("nvm_orderid") + "&cxy_orderId=" + made.get(0).get("cxy_orderid") + "&type=100&code="));
		ShowWebPage web = Robolectric.buildActivity(ShowWebPage.class, payment).setup().get();
		// ShowWebPage loads the SHOW_URL extra into its WebView.
		waitUntil("the payment page", () -> url.equals(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()));
	}

	@Test
	public void orderDetailsPayOnTheOrdersPaymentPage() {
		IllegalQueryPage page = queryPage();
		signIn();
		page.findViewById(R.id.check_order).performClick();
		IllegalListview orders = query(page, "粤M12345", "654321");
		click(list(orders, R.id.illegalinfo), 0);
		IllegalInfo info = follow(IllegalInfo.class);
		// A row from the orders list shows its order number and a shorter detail list, with
		// whole-number amounts.
		assertEquals(View.VISIBLE, info.findViewById(R.id.orderNumber).getVisibility());
		assertEquals("CXY0001", text(info, R.id.orderNumber));
		assertEquals(List.of("违章地点: 梅江区彬芳大道与江南路交叉口", "违章原因: 驾驶机动车违反道路交通信号灯通行的",
				"违章罚款: 215元(基本罚款：200元+代办费：15元)"), details(list(info, R.id.detail_illegal)));
		info.findViewById(R.id.btn_order).performClick();
		// Paying from an order sends only its two order ids, not the account.
		assertEquals("http://service.example:8080/wzpay/submitwzf?netviom_orderId=NVM0001&cxy_orderId=CXY0001",
				nextStarted(ShowWebPage.class).getStringExtra("SHOW_URL"));
	}

	@Test
	public void cancelAnUnpaidOrder() {
		IllegalQueryPage page = queryPage();
		page.findViewById(R.id.check_order).performClick();
		// This car has two unpaid orders in the stub.
		IllegalListview orders = query(page, "粤M66666", "778899");
		ListView list = list(orders, R.id.illegalinfo);
		orders.findViewById(R.id.waitOrder).performClick();
		waitUntil("the unpaid orders", () -> list.getAdapter().getCount() == 2);
		// The first row's button is the delete image, so clicking it cancels that order.
		list.getAdapter().getView(0, null, list).findViewById(R.id.info_img).performClick();
		waitToast("取消订单成功！");
		assertEquals(List.of("2013-07-15 18:30:00 梅县区华南大道8号"), titles(list));
		// The cancelled order's status in the stub becomes "0".
		assertEquals("0", BackendServer.start().find("order", "cxy_orderid", "CXY0003").get("status"));
		// The row that moved up opens its own order.
		click(list, 0);
		assertEquals("CXY0004", text(follow(IllegalInfo.class), R.id.orderNumber));
	}

	@Test
	public void ordersTabWhoseQueryFailsShowsNoRows() {
		IllegalQueryPage page = queryPage();
		page.findViewById(R.id.check_order).performClick();
		IllegalListview orders = query(page, "粤M12345", "654321");
		ListView list = list(orders, R.id.illegalinfo);
		// The next checkorder call fails, so switching to the paid tab finds nothing.
		BackendServer.start().unavailableOnce("service.example", "checkorder");
		orders.findViewById(R.id.ordered).performClick();
		// The failure is reported by toast.
		waitToast("未查找到结果！");
		// The rows of the tab left are gone from the screen, not just from the list's data.
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void licenceLookupShowsTheRecord() {
		TestHost.home();
		Intent outside = new Intent(RuntimeEnvironment.getApplication(), LicenseQueryPage.class);
		outside.putExtra("from", getClass().getName());
		// The licence page is opened as an outside intent with this test's class name as "from".
		LicenseQueryPage page = Robolectric.buildActivity(LicenseQueryPage.class, outside).setup().get();
		field(page, R.id.edtt_liceneseNumber).setText("441400198001011234");
		field(page, R.id.edit_liceneseSeqid).setText("441400000000");
		page.findViewById(R.id.qurey_submit).performClick();
		// A sequence number the stub does not know gives the error toast and opens no page.
		waitToast("查询有误，请输入正确的信息！");
		field(page, R.id.edit_liceneseSeqid).setText("441400123456");
		page.findViewById(R.id.qurey_submit).performClick();
		ShowIllegalInfo record = follow(ShowIllegalInfo.class);
		assertEquals("查询结果", text(record, R.id.top_title_text));
		// The found record is shown as label and value rows under a results title.
		assertEquals(List.of("姓名: 张三", "准驾车型: C1", "换证日期: 2016-05-20", "累积记分: 3", "驾驶证状态: 正常"),
				details(list(record, R.id.infos_illegal_list)));
		// No message logged under "my_tag" may contain the "<password>" or "<username>" markers.
		assertTrue(ShadowLog.getLogsForTag("my_tag").stream().noneMatch(item -> item.msg.contains("<password>") || item.msg.contains("<username>")));
	}
}
