/*
 * Drives the Unicom login, registration, broadband-binding and exit activities under Robolectric,
 * against the stub backend that setUp brings up through TestHost. Each test first calls home() to
 * reach the start screen. It then builds the target activity from a bare intent and clicks its
 * views. It checks toasts, dialogs, the next started activity, the "SETTING_Infos" preferences and
 * the DataCache singleton. The private helpers fill EditText fields by id and reset toast state
 * before a login, so each check sees what the latest click raised. Server records are read back to
 * check what the pages actually sent.
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.follow;
import static com.zentalix.rock.gdtraffic.TestHost.home;
import static com.zentalix.rock.gdtraffic.TestHost.nextStarted;
import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomExitPage;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomHomePage;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomLoginPage;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomReguser;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomSubmitAdsl;
import com.zentalix.rock.gdtraffic.vo.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

/**
 * The Unicom pages, opened by no screen of this build: started as an outside intent would start
 * them, after the program's start has loaded the base info.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicomPagesTest {

	/**
	 * Tests use this stub to fail a single named call and to read back the records the pages
	 * stored.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		// Runs before every test, so each test gets the server TestHost.up() returns for that run.
		server = TestHost.up();
	}

	@Test
	public void logInWithOwnAccount() {
		// Walks the login checks in order: the account is checked before the password, and a wrong
		// password gives a dialog, not a toast.
		GdUnicomLoginPage login = loginPage();
		// The account is empty, so the password check is never reached and only the account toast
		// is expected.
		login(login, "", "123456");
		expectToast("用户帐号不能为空!");
		login(login, "13800000001", "");
		expectToast("密码不能为空!");
		login(login, "13800000001", "000000");
		assertEquals("用户名或密码有误.", TestHost.dialogMessage());
		// The progress dialog must be gone once the refusal dialog shows, or it would cover the
		// next attempt.
		assertFalse("the spinner goes", login.progressDialog.isShowing());
		// Dismissed so that the later dialogMessage and getLatestAlertDialog calls cannot pick up
		// this dialog again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Even with that call failing, the home page still opens below and the user info still
		// reaches DataCache later.
		server.unavailableOnce("203.0.113.10", "userinfo"); // the user info goes to the base info's mobile URL
		login(login, "13800000001", "123456");
		// The home intent carries the login page's class name as "from", and the login page
		// finishes itself.
		Intent home = nextStarted(GdUnicomHomePage.class);
		assertEquals(GdUnicomLoginPage.class.getName(), home.getStringExtra("from"));
		assertTrue(login.isFinishing());
		assertEquals("13800000001", DataCache.getInstance().getLoginUser().getUsername());
		// The default "" makes a missing key fail the check, so the password must really have been
		// saved.
		assertEquals("123456", settings().getString("PASSWORD", ""));
		waitUntil("the user info", () -> DataCache.getInstance().getCurrentUserInfoResp() != null);
		waitUntil("the active-user report", () -> {
			List<Map<String, String>> reports = server.records("reportactiveuser");
			// Takes the last record, so reports stored earlier in the run do not count; with no
			// records yet, get(-1) throws inside the condition.
			return "13800000001".equals(reports.get(reports.size() - 1).get("account"));
		});
	}

	@Test
	public void logInAsGuest() {
		GdUnicomLoginPage login = loginPage();
		set(login, R.id.login_edit_account, "13800000001");
		((CheckBox) login.findViewById(R.id.login_youke_login)).performClick();
		assertEquals("10010", text(login, R.id.login_edit_account));
		assertEquals("10010", text(login, R.id.login_edit_pwd));
		login.findViewById(R.id.login_btn_login).performClick();
		nextStarted(GdUnicomHomePage.class);
		// The guest values are sent as typed, so the cached login user is "10010".
		assertEquals("10010", DataCache.getInstance().getLoginUser().getUsername());
	}

	@Test
	public void registerWithSmsCode() {
		GdUnicomReguser reg = reguser();
		// With an empty account the code request stops at a toast; a number with an area-code dash
		// is refused as not a mobile number.
		reg.findViewById(R.id.login_checkcode).performClick();
		expectToast("帐号不能为空!");
		set(reg, R.id.edtt_account, "0753-22345");
		reg.findViewById(R.id.login_checkcode).performClick();
		expectToast("帐号只能为手机号!");
		set(reg, R.id.edtt_account, "13900001701");
		reg.findViewById(R.id.login_checkcode).performClick();
		expectToast("验证码将通过短信的形式发送您的手机.请注意查收.");
		// The code is read back from the stub's "validcode" record for this account, so the test
		// types whatever code was issued.
		fill(reg, server.find("validcode", "account", "13900001701").get("code"));
		set(reg, R.id.edtt_new_pwd2, "reg17");
		// The second password was just changed to "reg17" against "reg1701", so submit stops at
		// the mismatch toast.
		reg.findViewById(R.id.login_submit).performClick();
		expectToast("两次密码不一样!");
		set(reg, R.id.edtt_new_pwd2, "reg1701");
		((Spinner) reg.findViewById(R.id.spinner1_city)).setSelection(9);
		((Spinner) reg.findViewById(R.id.spinner2_sex)).setSelection(1);
		// Idling the main looper runs any work the spinner selections queued, so the page sees
		// both choices before the submit reads them.
		shadowOf(Looper.getMainLooper()).idle();
		reg.findViewById(R.id.login_submit).performClick();
		expectToast("注册成功");
		// A successful registration opens the home page with the registration page's class name as
		// "from".
		assertEquals(GdUnicomReguser.class.getName(), nextStarted(GdUnicomHomePage.class).getStringExtra("from"));
		Map<String, String> user = server.find("user", "username", "13900001701");
		assertEquals("reg1701", user.get("password"));
		// Spinner position 9 is stored as the city name and position 1 as sex "0", so the page
		// sends mapped values, not raw positions.
		assertEquals("梅州", user.get("city"));
		assertEquals("0", user.get("sex"));
		// Registration also saves the new account as USERNAME in the settings.
		assertEquals("13900001701", settings().getString("USERNAME", ""));
	}

	@Test
	public void registrationRefusedForWrongCodeOrTakenName() {
		GdUnicomReguser reg = reguser();
		set(reg, R.id.edtt_account, "13900001702");
		// Code "000000" was never issued for this account, so the server answers with the
		// expired-code toast.
		fill(reg, "000000");
		reg.findViewById(R.id.login_submit).performClick();
		expectToast("验证码已过期");
		set(reg, R.id.edtt_account, "13800000001");
		// The same form with an account the stub already holds is refused as a taken name.
		reg.findViewById(R.id.login_submit).performClick();
		expectToast("用户名已存在.请更换用户名");
		// Neither refusal may leave a user record behind.
		assertEquals(null, server.find("user", "username", "13900001702"));
	}

	@Test
	public void bindBroadbandAccount() {
		GdUnicomLoginPage login = loginPage();
		// With nothing bound yet the label shows the not-bound text.
		assertEquals("暂未绑定宽带帐号.", ((TextView) login.findViewById(R.id.adsl_btn_login)).getText().toString());
		login.findViewById(R.id.adsl_btn_login_press).performClick();
		GdUnicomSubmitAdsl adsl = follow(GdUnicomSubmitAdsl.class);
		WebView terms = (WebView) adsl.findViewById(R.id.webview);
		// The terms page loads in the WebView; the check waits until its last loaded URL is the
		// terms page.
		waitUntil("the terms", () -> "http://portal.example/webclient/unicom_adsl_submit.html".equals(shadowOf(terms).getLastLoadedUrl()));
		// Submit checks the agreement box before the ADSL field, so the agreement toast comes
		// first.
		adsl.findViewById(R.id.login_submit).performClick();
		expectToast("请先阅读协议并确定.谢谢!");
		((CheckBox) adsl.findViewById(R.id.checkBox1_seeOk)).performClick();
		adsl.findViewById(R.id.login_submit).performClick();
		expectToast("ADSL帐号不能为空!");
		set(adsl, R.id.edtt_adsl, "mz0753001");
		// Only the first submit fails with the network toast; the second click on the same field
		// goes through.
		server.unavailableOnce("service.example", "sumbitadslaccount");
		adsl.findViewById(R.id.login_submit).performClick();
		expectToast("网络原因,提交失败");
		adsl.findViewById(R.id.login_submit).performClick();
		assertEquals("恭喜您:您已成功参与“由你开心线上体验有奖活动”，已绑定您的宽带账号(mz0753001)。多次登录体验可累计积分，积分越高，获得抽奖的几率越大。点击确定开始体验。",
				TestHost.dialogMessage());
		List<Map<String, String>> bound = server.records("adslaccount");
		// The stub stores the bound account under the key "adsaccount".
		assertEquals("mz0753001", bound.get(bound.size() - 1).get("adsaccount"));
		// Confirming the dialog closes the page, saves the ADSL account and leaves the guest
		// "10010" as the login user and saved USERNAME.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the page to close", adsl::isFinishing);
		assertEquals("mz0753001", settings().getString("ADSL_ACCOUNT", ""));
		assertEquals("10010", DataCache.getInstance().getLoginUser().getUsername());
		assertEquals("10010", settings().getString("USERNAME", ""));
	}

	@Test
	public void soundAndVibrationBoxes() throws Exception {
		GdUnicomLoginPage login = loginPage();
		login.findViewById(R.id.vibrator_btn_check).performClick();
		login.findViewById(R.id.music_btn_check).performClick();
		// One click on each box turns its setting on; the false defaults mean a missing key fails.
		assertTrue(settings().getBoolean("ABLE_VIBRATOR", false));
		assertTrue(settings().getBoolean("ABLE_MUSIC", false));
		// Both fields empty, with vibration and sound on, must raise TestHost's error signal.
		login(login, "", "");
		TestHost.assertErrorSignalled();
		login.findViewById(R.id.vibrator_btn_check).performClick();
		// A second click turns vibration off again; the true default means the key must really be
		// written.
		assertFalse(settings().getBoolean("ABLE_VIBRATOR", true));
	}

	@Test
	public void exitShutsTheAppDown() {
		home();
		// The exit page is started as an outside intent would start it, after home() has loaded
		// the base info.
		Robolectric.buildActivity(GdUnicomExitPage.class, new Intent(RuntimeEnvironment.getApplication(), GdUnicomExitPage.class)).setup();
		Intent splash = nextStarted(WellcomePage.class);
		assertEquals(GdUnicomExitPage.class.getName(), splash.getStringExtra("from"));
		// The splash intent clears the task, so no earlier page stays below it.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		WellcomePage page = Robolectric.buildActivity(WellcomePage.class, splash).setup().get();
		// A splash opened by the exit page finishes at once, and the cached device list is
		// emptied.
		assertTrue(page.isFinishing());
		assertTrue("the cached data is released", DataCache.getInstance().getDevices().getDatas().isEmpty());
	}

	// ---- steps through the pages

	/** GdUnicomLoginPage as an outside intent opens it, once the start has loaded the base info. */
	private static GdUnicomLoginPage loginPage() {
		home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GdUnicomLoginPage.class);
		// A new activity is built on every call; only settings, DataCache and server state carry
		// over from earlier pages.
		return Robolectric.buildActivity(GdUnicomLoginPage.class, intent).setup().get();
	}

	private static GdUnicomReguser reguser() {
		// The register button starts the registration page, which follow then builds and returns.
		loginPage().findViewById(R.id.login_btn_reg).performClick();
		return follow(GdUnicomReguser.class);
	}

	/**
	 * Both passwords are "reg1701"; a test that needs a mismatch overwrites the second one after
	 * calling this.
	 */
	private static void fill(Activity reg, String code) {
		set(reg, R.id.edtt_checkcode, code);
		set(reg, R.id.edtt_new_pwd, "reg1701");
		set(reg, R.id.edtt_new_pwd2, "reg1701");
		set(reg, R.id.edtt_username, "阿东");
	}

	private static void login(GdUnicomLoginPage login, String account, String password) {
		// Cleared so that a toast left by an earlier attempt with the same text cannot satisfy the
		// next expectToast.
		ShadowToast.reset();
		set(login, R.id.login_edit_account, account);
		set(login, R.id.login_edit_pwd, password);
		login.findViewById(R.id.login_btn_login).performClick();
	}

	// ---- what the user sees

	private static SharedPreferences settings() {
		// Mode 0 is MODE_PRIVATE; this is the settings file whose keys the tests check.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0);
	}

	private static String text(Activity page, int id) {
		// The view is cast to EditText, so passing the id of any other view type throws
		// ClassCastException.
		return ((EditText) page.findViewById(id)).getText().toString();
	}

	private static void set(Activity page, int id, String value) {
		((EditText) page.findViewById(id)).setText(value);
	}

	private static void expectToast(String text) {
		// Compares only the latest toast, by exact text; an older toast with the same text does
		// not count.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
