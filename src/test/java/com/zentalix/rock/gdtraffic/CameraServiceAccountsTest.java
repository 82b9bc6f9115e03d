/*
 * Drives two camera-service account flows under Robolectric, one reached through home tile
 * home_btn6 and one through the home page's module action 1010. For each, it checks the account
 * page's validation toasts and that a saved login opens that service's camera list. It also checks
 * that a picked camera becomes DataCache's current play device, along with the saved-accounts
 * popup and the help page URL. The helpers chain: kangjiaConfig lands on the account page because
 * no account is saved, submit fills and sends it, and shown waits for the list adapter.
 * switchKangjia and wsyAccount return from a list to its account page after a confirmation dialog.
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.follow;
import static com.zentalix.rock.gdtraffic.TestHost.home;
import static com.zentalix.rock.gdtraffic.TestHost.nextStarted;
import static com.zentalix.rock.gdtraffic.TestHost.tab;
import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.NewEnadlePtzAndPlayDevice;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomConfigSupereyeKJAccount;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomDeviceList;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomHelpPage;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYDeviceList;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYHelpPage;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYacount;
import com.zentalix.rock.gdtraffic.vo.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The camera-service accounts: 神眼看家 (home module 1008) and 沃神眼 (home module 1010). */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceAccountsTest {

	@Before
	public void setUp() {
		TestHost.up();
	}

	// ---- 神眼看家

	@Test
	public void setUpKangjiaAccount() {
		GdUnicomConfigSupereyeKJAccount config = kangjiaConfig();
		// Using the default user's account is refused for a user who is not logged in, and the
		// field stays empty.
		config.findViewById(R.id.CheckBox_triffce).performClick();
		expectToast("只有登陆用户才可以使用神眼看家帐号");
		assertEquals("the default user's account is not filled in", "", field(config, R.id.EditText_account));
		// Refusals come in order: empty account, empty password, then a wrong password answered by
		// the service; only the right pair is saved.
		submit(config, "", "kj1234");
		expectToast("神眼看家帐号不能为空!");
		submit(config, "kj0001", "");
		expectToast("神眼看家密码不能为空!");
		submit(config, "kj0001", "kj9999");
		expectToast("没有检测到数据,您的神眼看家帐号设置不正确.请重新设置");
		submit(config, "kj0001", "kj1234");
		expectToast("神眼看家登陆信息设置成功.");
		// On success a camera list opens with HomePage as from, the account page finishes, and the
		// account is kept under SYKJ_ACCOUNT in SETTING_Infos.
		assertEquals(HomePage.class.getName(), follow(GdUnicomDeviceList.class).getIntent().getStringExtra("from"));
		assertTrue(config.isFinishing());
		assertEquals("kj0001", config.getSharedPreferences("SETTING_Infos", 0).getString("SYKJ_ACCOUNT", ""));
	}

	@Test
	public void kangjiaCameraListPlaysACamera() {
		GdUnicomDeviceList list = kangjiaList("kj0001", "kj1234");
		assertEquals(Arrays.asList("我家客厅", "我家门口", "营业厅门口", "营业厅大堂"), titles(list));
		ListView rows = (ListView) list.findViewById(R.id.device_list);
		// Row 1 is the second camera; its id, type and URL become DataCache's current play device.
		rows.performItemClick(null, 1, 1);
		Intent play = nextStarted(NewEnadlePtzAndPlayDevice.class);
		assertEquals(GdUnicomDeviceList.class.getName(), play.getStringExtra("from"));
		assertEquals("kj-0001-2", DataCache.getInstance().getCurrentPalyDevice().getId());
		assertEquals("IMAGIA", DataCache.getInstance().getCurrentPalyDevice().getType());
		assertEquals("rtsp://127.0.0.1:554/kj/0001-2", DataCache.getInstance().getCurrentPalyDevice().getUrl());
	}

	@Test
	public void switchKangjiaAccount() {
		GdUnicomConfigSupereyeKJAccount config = switchKangjia(kangjiaList("kj0001", "kj1234"));
		// The switch page is prefilled with the current account; saving another replaces the list
		// with that account's cameras, two of which the accounts share.
		assertEquals("kj0001", field(config, R.id.EditText_account));
		submit(config, "kj0002", "kj5678");
		assertEquals(Arrays.asList("店铺收银台", "营业厅门口", "营业厅大堂"), titles(shown(follow(GdUnicomDeviceList.class))));
	}

	@Test
	public void kangjiaAccountHistory() {
		GdUnicomConfigSupereyeKJAccount config = switchKangjia(kangjiaList("kj0001", "kj1234"));
		// Two accounts are saved so the popup has both; history picks kj0001 and deletes kj0002.
		submit(config, "kj0002", "kj5678");
		config = switchKangjia(shown(follow(GdUnicomDeviceList.class)));
		history(config, "kj0001", "kj1234", "kj0002");
		// the deleted account is gone from the database: a page opened now offers only the other
		Activity again = Robolectric.buildActivity(GdUnicomConfigSupereyeKJAccount.class, config.getIntent()).setup().get();
		again.findViewById(R.id.btn_change).performClick();
		assertEquals(Arrays.asList("kj0001"), accounts(popupRows()));
	}

	@Test
	public void kangjiaHelp() {
		GdUnicomConfigSupereyeKJAccount config = kangjiaConfig();
		config.findViewById(R.id.sykj_help).performClick();
		GdUnicomHelpPage help = follow(GdUnicomHelpPage.class);
		assertEquals(HomePage.class.getName(), help.getIntent().getStringExtra("from"));
		assertEquals("http://help.example/webclient/unicom_superyeye_kanjia_help.html", loaded(help));
	}

	// ---- 沃神眼

	@Test
	public void wsyDemoCamerasPlay() {
		HNSupereyeWSYDeviceList list = wsyList();
		// The list opened without a saved account of this service shows the cameras whose ids
		// carry wsy-demo.
		assertEquals(Arrays.asList("人民广场", "火车站广场"), titles(list));
		((ListView) list.findViewById(R.id.device_list)).performItemClick(null, 1, 1);
		assertEquals(HNSupereyeWSYDeviceList.class.getName(), nextStarted(NewEnadlePtzAndPlayDevice.class).getStringExtra("from"));
		assertEquals("wsy-demo-2", DataCache.getInstance().getCurrentPalyDevice().getId());
		assertEquals("FUHO", DataCache.getInstance().getCurrentPalyDevice().getType());
	}

	@Test
	public void switchWsyAccountListsItsOwnCameras() {
		HNSupereyeWSYacount account = wsyAccount(wsyList());
		// Using the default user's account is refused here too, with the field left empty.
		account.findViewById(R.id.CheckBox_triffce).performClick();
		expectToast("只有登陆用户才可以使用掌沃交通帐号");
		assertEquals("the default user's account is not filled in", "", field(account, R.id.EditText_account));
		submit(account, "", "wy1234");
		expectToast("沃神眼帐号不能为空!");
		submit(account, "wy0001", "");
		expectToast("沃神眼密码不能为空!");
		submit(account, "wy0001", "wy0000");
		expectToast("没有检测到数据,您的沃神眼帐号设置不正确.请重新设置");
		submit(account, "wy0001", "wy1234");
		expectToast("沃神眼登陆信息设置成功.");
		HNSupereyeWSYDeviceList list = shown(follow(HNSupereyeWSYDeviceList.class));
		// The demo cameras come first, and the wait holds until the account's own camera is added
		// after them, making three rows.
		waitUntil("the account's own cameras", () -> titles(list).size() == 3);
		assertEquals(Arrays.asList("人民广场", "火车站广场", "仓库大门"), titles(list));
		((ListView) list.findViewById(R.id.device_list)).performItemClick(null, 2, 2);
		nextStarted(NewEnadlePtzAndPlayDevice.class);
		assertEquals("wsy-0001-1", DataCache.getInstance().getCurrentPalyDevice().getId());
	}

	/** A saved 沃神眼 password the service no longer accepts: devicelist answers 401, shown as an alert over the demo cameras. */
	@Test
	public void wsyListWithStalePasswordAlerts() {
		HomePage homePage = (HomePage) tab(home());
		// A stale password is written straight into the same SYKJ_ACCOUNT and SYKJ_PASSWORD keys
		// before the module runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("SYKJ_ACCOUNT", "wy0001").putString("SYKJ_PASSWORD", "old").commit();
		homePage.doAction("1010");
		HNSupereyeWSYDeviceList list = follow(HNSupereyeWSYDeviceList.class);
		// The alert carries the service's refusal while the list keeps the demo cameras.
		waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("用户名或密码有误.", TestHost.dialogMessage());
		assertEquals(Arrays.asList("人民广场", "火车站广场"), titles(list));
	}

	@Test
	public void wsyAccountHistory() {
		HNSupereyeWSYacount account = wsyAccount(wsyList());
		// Two accounts are saved one after the other so the history has both to offer.
		submit(account, "zwjtwsy", "DEFAULT_PASSWORD");
		account = wsyAccount(shown(follow(HNSupereyeWSYDeviceList.class)));
		submit(account, "wy0001", "wy1234");
		account = wsyAccount(shown(follow(HNSupereyeWSYDeviceList.class)));
		history(account, "zwjtwsy", "DEFAULT_PASSWORD", "wy0001");
		Activity again = Robolectric.buildActivity(HNSupereyeWSYacount.class, account.getIntent()).setup().get();
		again.findViewById(R.id.btn_change).performClick();
		assertEquals(Arrays.asList("zwjtwsy"), accounts(popupRows()));
	}

	@Test
	public void wsyHelp() {
		HNSupereyeWSYacount account = wsyAccount(wsyList());
		account.findViewById(R.id.sykj_help).performClick();
		HNSupereyeWSYHelpPage help = follow(HNSupereyeWSYHelpPage.class);
		assertEquals(HomePage.class.getName(), help.getIntent().getStringExtra("from"));
		assertEquals("http://help.example/webclient/help_about.html", loaded(help));
	}

	// ---- steps through the screens

	/** Home module 联通监控 without a saved account: the list sends the user to the account page. */
	private static GdUnicomConfigSupereyeKJAccount kangjiaConfig() {
		HomePage homePage = (HomePage) tab(home());
		// The tile is clicked only once it has a listener.
		waitUntil("the home modules", homePage.findViewById(R.id.home_btn6)::hasOnClickListeners);
		homePage.findViewById(R.id.home_btn6).performClick();
		GdUnicomDeviceList list = follow(GdUnicomDeviceList.class);
		// With no saved account, the list shows a toast, opens the account page and finishes.
		expectToast("请选设置神眼看家登陆信息.");
		GdUnicomConfigSupereyeKJAccount config = follow(GdUnicomConfigSupereyeKJAccount.class);
		assertTrue(list.isFinishing());
		return config;
	}

	private static GdUnicomDeviceList kangjiaList(String account, String password) {
		submit(kangjiaConfig(), account, password);
		return shown(follow(GdUnicomDeviceList.class));
	}

	/** Home module 1010 (交通超人眼), which this build's home grid has no tile for, run as the home page's module action. */
	private static HNSupereyeWSYDeviceList wsyList() {
		((HomePage) tab(home())).doAction("1010");
		return shown(follow(HNSupereyeWSYDeviceList.class));
	}

	/** Top right of the 沃神眼 list, confirmed. */
	private static HNSupereyeWSYacount wsyAccount(HNSupereyeWSYDeviceList list) {
		list.findViewById(R.id.top_right).performClick();
		// The top right button asks for confirmation first; accepting opens the account page with
		// HomePage as from.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HNSupereyeWSYacount account = follow(HNSupereyeWSYacount.class);
		assertEquals(HomePage.class.getName(), account.getIntent().getStringExtra("from"));
		return account;
	}

	private static void submit(Activity page, String account, String password) {
		// The toast record is reset so that an identical toast from an earlier submit cannot
		// satisfy the next expectToast.
		ShadowToast.reset();
		set(page, R.id.EditText_account, account);
		set(page, R.id.EditText_pwd, password);
		page.findViewById(R.id.sykj_ok).performClick();
	}

	/** The saved-accounts popup lists both accounts; a row fills the fields, a delete icon drops its account. */
	private static void history(Activity page, String pick, String password, String delete) {
		page.findViewById(R.id.btn_change).performClick();
		ListView rows = popupRows();
		// The rows are compared as sets, so their order is not fixed, and the picked row's
		// position is looked up.
		assertEquals(new HashSet<String>(Arrays.asList(pick, delete)), new HashSet<String>(accounts(rows)));
		int at = accounts(rows).indexOf(pick);
		rows.performItemClick(null, at, at);
		assertEquals(pick, field(page, R.id.EditText_account));
		assertEquals(password, field(page, R.id.EditText_pwd));
		page.findViewById(R.id.btn_change).performClick();
		rows = popupRows();
		at = accounts(rows).indexOf(delete);
		// The delete icon is clicked on a row view built by the adapter, and the same ListView is
		// read again; its adapter must now hold only the picked account.
		rows.getAdapter().getView(at, null, rows).findViewById(R.id.ItemDeleteImage).performClick();
		assertEquals(Arrays.asList(pick), accounts(rows));
	}

	/** Top right of the 神眼看家 list, confirmed. */
	private static GdUnicomConfigSupereyeKJAccount switchKangjia(GdUnicomDeviceList list) {
		list.findViewById(R.id.top_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GdUnicomConfigSupereyeKJAccount config = follow(GdUnicomConfigSupereyeKJAccount.class);
		assertEquals(GdUnicomDeviceList.class.getName(), config.getIntent().getStringExtra("from"));
		assertTrue(list.isFinishing());
		return config;
	}

	private static <T extends Activity> T shown(T list) {
		// The list has no adapter until its cameras are set, so an adapter marks the list as
		// shown.
		waitUntil("the cameras", () -> ((ListView) list.findViewById(R.id.device_list)).getAdapter() != null);
		return list;
	}

	// ---- what the user sees

	private static List<String> titles(Activity list) {
		ListView rows = (ListView) list.findViewById(R.id.device_list);
		List<String> titles = new ArrayList<String>();
		// A null adapter yields an empty list instead of an exception, so titles can be polled
		// before the list loads.
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(i)).get("ItemTitle")));
		}
		return titles;
	}

	private static ListView popupRows() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.userlogin_list);
	}

	private static List<String> accounts(ListView rows) {
		List<String> accounts = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// ItemAccount holds each row's account name; String.valueOf gives the text null for a
			// missing key.
			accounts.add(String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(i)).get("ItemAccount")));
		}
		return accounts;
	}

	private static String loaded(Activity page) {
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The WebView's last loaded URL stays null until the help page is loaded.
		waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String field(Activity page, int id) {
		return ((EditText) page.findViewById(id)).getText().toString();
	}

	private static void set(Activity page, int id, String value) {
		((EditText) page.findViewById(id)).setText(value);
	}

	private static void expectToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
