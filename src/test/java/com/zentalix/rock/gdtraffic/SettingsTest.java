/*
 * Checks the settings tab (tab 3) row by row: each tap finds a row by title prefix and clicks it,
 * and the test follows the started screen or the shown dialog. ok() presses the latest dialog's
 * positive button and idles the main looper, so the listener's work is done before a test reads
 * the SETTING_Infos preferences. Several tests go through ConfigAppId, whose lookups against the
 * backend server store K_APP_ID and K_MOBILE_URL and restart the home screen. Settings persist
 * across taps within a test, so reopening a dialog shows the saved choice.
 */
package com.zentalix.rock.gdtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.AboutPage;
import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.ConfigPage;
import com.zentalix.rock.gdtraffic.activity.EditPwd;
import com.zentalix.rock.gdtraffic.activity.ExitPage;
import com.zentalix.rock.gdtraffic.activity.FindPwd;
import com.zentalix.rock.gdtraffic.activity.HelpPage;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.LoginPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.rock.gdtraffic.activity.cfg.ConfigAppId;
import com.zentalix.rock.gdtraffic.activity.cfg.ConfigMusicAndVibrator;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.manager.VibratorManeger;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.BackendServer;

/** The settings tab (tab 3 of the main screen): its rows, the screens they open and the exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestHost.up();
	}

	/**
	 * mTabHost is static, so the tab is switched after the main screen exists, and tab(main)
	 * returns tab 3's page.
	 */
	private static ConfigPage settingsTab(BottomMenuHomePage main) {
		BottomMenuHomePage.mTabHost.setCurrentTab(3);
		return (ConfigPage) TestHost.tab(main);
	}

	/** Taps the row of the list that shows the title. */
	private static void tap(Activity page, int list, String title) {
		// Titles are matched by prefix because some rows add a suffix such as "(梅州)"; if no row
		// matches, the test fails.
		ListView rows = page.findViewById(list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			TextView row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.ItemTitle);
			if (row.getText().toString().startsWith(title)) {
				rows.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Presses the positive button of the latest dialog (its listener runs on the main looper). */
	private static void ok() {
		// The message is read and discarded before pressing; the press then goes to the latest
		// alert dialog.
		TestHost.dialogMessage();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button's listener posted, so a setting it saves or a screen it
		// starts is visible to the next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0);
	}

	private static ConfigAppId appIdScreen() {
		tap(settingsTab(TestHost.home()), R.id.config_system, "切换应用标识");
		return TestHost.follow(ConfigAppId.class);
	}

	@Test
	public void listsShowTheirRowsWithIcons() {
		ConfigPage page = settingsTab(TestHost.home());
		int[] lists = { R.id.config_system, R.id.config_user, R.id.config_software };
		String[] firsts = { "切换默认城市(梅州)", "切换登陆用户(TEST)", "关于本软件" };
		int[] icons = { R.drawable.icon_city, R.drawable.icon_username, R.drawable.icon_about };
		// The system list has 5 rows and the user and software lists have 3 each.
		int[] counts = { 5, 3, 3 };
		for (int l = 0; l < lists.length; l++) {
			ListView list = page.findViewById(lists[l]);
			assertEquals(counts[l], list.getAdapter().getCount());
			android.view.View first = list.getAdapter().getView(0, null, list);
			assertEquals(firsts[l], ((TextView) first.findViewById(R.id.ItemTitle)).getText().toString());
			assertEquals(icons[l], shadowOf(((ImageView) first.findViewById(R.id.ItemImage)).getDrawable())
					.getCreatedFromResId());
			// A zero spec is UNSPECIFIED, so the row reports its natural height.
			first.measure(0, 0);
			// The list's fixed height must hold every row, for example 5 times the row height for
			// the system list.
			assertTrue(list.getLayoutParams().height >= counts[l] * first.getMeasuredHeight());
		}
	}

	@Test
	public void switchDefaultCity() {
		BottomMenuHomePage main = TestHost.home();
		tap(settingsTab(main), R.id.config_system, "切换默认城市");
		SwicthCityPage cities = TestHost.follow(SwicthCityPage.class);
		ListView list = cities.findViewById(R.id.city_list);
		// Stays -1 if the city is missing, and getView then fails.
		int guangzhou = -1;
		for (int i = 0; i < AppStaticData.cityNameList.size(); i++) {
			if ("广州市".equals(AppStaticData.cityNameList.get(i).get("city_name"))) {
				guangzhou = i;
			}
		}
		list.performItemClick(list.getAdapter().getView(guangzhou, null, list), guangzhou, guangzhou);
		ok();
		// The list shows "广州市" but the stored default is "广州", without the trailing character; the
		// key is read as spelled.
		assertEquals("广州", settings().getString("DEFULT_CIYT_TEST", ""));
		// Confirming starts a new main screen; the wait needs both its title in the new city and
		// device data loaded.
		BottomMenuHomePage again = TestHost.follow(BottomMenuHomePage.class);
		TestHost.waitUntil("the home tab in 广州", () -> "广州市".equals(
				((TextView) TestHost.tab(again).findViewById(R.id.top_title_text)).getText().toString())
				&& !DataCache.getInstance().getDevices().getDatas().isEmpty());
	}

	@Test
	public void soundAndVibration() {
		ConfigPage page = settingsTab(TestHost.home());
		tap(page, R.id.config_system, "声音与震动配置");
		ConfigMusicAndVibrator screen = TestHost.follow(ConfigMusicAndVibrator.class);
		// Clicking one control of each pair updates the other control too, and both switches are
		// saved as true.
		screen.findViewById(R.id.chk_Vibrator).performClick();
		screen.findViewById(R.id.btn_music).performClick();
		assertTrue(settings().getBoolean("ABLE_VIBRATOR", false));
		assertTrue(settings().getBoolean("ABLE_MUSIC", false));
		assertTrue(screen.findViewById(R.id.btn_vibrator).isSelected());
		assertTrue(((CheckBox) screen.findViewById(R.id.chk_Music)).isChecked());
		// The left top button closes the screen; the settings just saved must take effect with no
		// restart.
		screen.findViewById(R.id.top_left).performClick();
		assertTrue(screen.isFinishing());

		// applied at once: the app id screen refuses an empty typed id with its message and a vibration
		tap(page, R.id.config_system, "切换应用标识");
		ConfigAppId appId = TestHost.follow(ConfigAppId.class);
		appId.findViewById(R.id.appid_radio_input).performClick();
		appId.findViewById(R.id.submit).performClick();
		assertEquals("必须输入应用程序的标识.否则无法获取数据.", TestHost.toast());
		Vibrator vibrator = (Vibrator) appId.getSystemService(Context.VIBRATOR_SERVICE);
		// With vibration on, the refused input vibrates for 300 ms.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void savedVibrationAppliesAtTheNextStart() {
		// The manager is switched off while the saved setting is on, so the vibration below shows
		// that ConfigAppId applies the saved value when it starts.
		VibratorManeger.getInstance().setVibratorAble(false);
		settings().edit().putBoolean("ABLE_VIBRATOR", true).commit();
		ConfigAppId appId = appIdScreen();
		appId.findViewById(R.id.appid_radio_input).performClick();
		appId.findViewById(R.id.submit).performClick();
		assertEquals("必须输入应用程序的标识.否则无法获取数据.", TestHost.toast());
		Vibrator vibrator = (Vibrator) appId.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void switchAppIdReloadsTheHomeData() {
		ConfigAppId screen = appIdScreen();
		// The screen shows the stored default id with the default choice checked, so submitting
		// sends that id for lookup.
		assertEquals("GDUN-TRFC", ((TextView) screen.findViewById(R.id.default_appid)).getText().toString());
		assertTrue(((CheckBox) screen.findViewById(R.id.appid_radio_default)).isChecked());
		screen.findViewById(R.id.submit).performClick();
		assertEquals("成功设置为[掌上交通].是否重新加载新的数据?", TestHost.dialogMessage());
		assertEquals("GDUN-TRFC", settings().getString("K_APP_ID", ""));
		// A successful lookup stores both the id and the mobile URL before the reload question is
		// answered.
		assertEquals("http://service.example:8080/mobileclient/doAction", settings().getString("K_MOBILE_URL", ""));
		ok();
		assertTrue(screen.isFinishing());
		Intent home = TestHost.nextStarted(BottomMenuHomePage.class);
		assertEquals(ConfigAppId.class.getName(), home.getStringExtra("from"));
		// The device data is cleared, so the wait below can only pass after the restarted home
		// screen loads it again.
		DataCache.getInstance().getDevices().getDatas().clear();
		org.robolectric.Robolectric.buildActivity(BottomMenuHomePage.class, home).setup();
		TestHost.waitUntil("the home data again", () -> !DataCache.getInstance().getDevices().getDatas().isEmpty());
	}

	@Test
	public void unknownAppIdIsRefused() {
		ConfigAppId screen = appIdScreen();
		screen.findViewById(R.id.appid_radio_input).performClick();
		((EditText) screen.findViewById(R.id.config_appid)).setText("XXUN-TRFC");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("对不起,没有找到对应的应用标识", TestHost.dialogMessage());
		// A refused id leaves the stored id unchanged.
		assertEquals("GDUN-TRFC", settings().getString("K_APP_ID", ""));
	}

	@Test
	public void appIdLookupRetriesOnTheIpAddress() {
		ConfigAppId screen = appIdScreen();
		// Only the first host fails; the lookup retries on the second host and succeeds.
		server.unavailableOnce("service.example", "getbaseinfo");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("成功设置为[掌上交通].是否重新加载新的数据?", TestHost.dialogMessage());
	}

	@Test
	public void appIdLookupFailingTwiceShowsTheHttpError() {
		ConfigAppId screen = appIdScreen();
		server.unavailableOnce("service.example", "getbaseinfo");
		// With both hosts failing once, the lookup gives up and shows the server error.
		server.unavailableOnce("203.0.113.10", "getbaseinfo");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("服务器暂时无法提供服务,请稍后再试.", TestHost.dialogMessage());
	}

	@Test
	public void streamMode() {
		ConfigPage page = settingsTab(TestHost.home());
		tap(page, R.id.config_system, "视频流承载模式");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// UDP is the default; choosing TCP and confirming saves RTP_OVER_TCP, and reopening the
		// dialog shows TCP checked.
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioUdp)).isChecked());
		dialog.findViewById(R.id.radioTcp).performClick();
		ok();
		assertTrue(settings().getBoolean("RTP_OVER_TCP", false));
		tap(page, R.id.config_system, "视频流承载模式");
		assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioTcp)).isChecked());
	}

	@Test
	public void positionMode() {
		ConfigPage page = settingsTab(TestHost.home());
		tap(page, R.id.config_system, "定位模式");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The same round trip for the position mode, saved under AppStaticData.IS_POSITION_CITY.
		assertTrue(((RadioButton) dialog.findViewById(R.id.radio_myself)).isChecked());
		dialog.findViewById(R.id.radio_city).performClick();
		ok();
		assertTrue(settings().getBoolean(AppStaticData.IS_POSITION_CITY, false));
		tap(page, R.id.config_system, "定位模式");
		assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_city)).isChecked());
	}

	@Test
	public void switchLoginUser() {
		tap(settingsTab(TestHost.home()), R.id.config_user, "切换登陆用户");
		assertEquals("你确定要切换登陆用户吗?", TestHost.dialogMessage());
		ok();
		// The login screen is started with "from" set to HomePage's class name.
		assertEquals(HomePage.class.getName(), TestHost.nextStarted(LoginPage.class).getStringExtra("from"));
	}

	@Test
	public void editAndFindPasswordArePrefilled() {
		// The stored credentials prefill the edit screen's account and old password, and the find
		// screen's account.
		settings().edit().putString("USERNAME", "13800000010").putString("PASSWORD", "135790").commit();
		ConfigPage page = settingsTab(TestHost.home());
		tap(page, R.id.config_user, "修改用户密码");
		EditPwd edit = TestHost.follow(EditPwd.class);
		assertEquals("13800000010", ((EditText) edit.findViewById(R.id.edtt_account)).getText().toString());
		assertEquals("135790", ((EditText) edit.findViewById(R.id.edtt_old_pwd)).getText().toString());
		tap(page, R.id.config_user, "忘记帐号密码");
		FindPwd find = TestHost.follow(FindPwd.class);
		assertEquals("13800000010", ((EditText) find.findViewById(R.id.edtt_account)).getText().toString());
	}

	@Test
	public void aboutAndHelp() {
		ConfigPage page = settingsTab(TestHost.home());
		tap(page, R.id.config_software, "关于本软件");
		TestHost.nextStarted(AboutPage.class);
		tap(page, R.id.config_software, "软件帮助信息");
		TestHost.nextStarted(HelpPage.class);
	}

	@Test
	public void recommendToFriends() throws Exception {
		tap(settingsTab(TestHost.home()), R.id.config_software, "推荐给好友");
		// The recommendation opens an SMS composer with ACTION_SENDTO on "smsto:" and the
		// modulesms string as its body.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.modulesms), sms.getStringExtra("sms_body"));
		// The same tap leaves a serialized DataCache in this file on external storage, which the
		// test reads back.
		File cache = new File(Environment.getExternalStorageDirectory() + "/netviom/serializable/trafficinpad.bin");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
			assertTrue(in.readObject() instanceof DataCache);
		}
	}

	@Test
	public void exitAsksThenExits() {
		ConfigPage page = settingsTab(TestHost.home());
		page.findViewById(R.id.exit_btn).performClick();
		assertEquals("你确定要退出程序吗?", TestHost.dialogMessage());
		ok();
		// Confirming the exit starts ExitPage, after which the welcome page is started and must be
		// finishing.
		TestHost.follow(ExitPage.class);
		assertTrue(TestHost.follow(WellcomePage.class).isFinishing());
	}

	@Test
	public void backReturnsToTheHomeTab() {
		BottomMenuHomePage main = TestHost.home();
		ConfigPage page = settingsTab(main);
		// Both the back key and the left top button return the host to the home tab.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(TestHost.tab(main) instanceof HomePage);
		page = settingsTab(main);
		page.findViewById(R.id.top_left).performClick();
		assertTrue(TestHost.tab(main) instanceof HomePage);
	}
}
