/*
 * Drives the app's account screens under Robolectric against a stub backend, checking the toasts,
 * dialogs, stored settings and backend rows that each step produces. Each test starts from the
 * BackendServer that TestHost.up() returns and reaches the login page from the home tab. The
 * private helpers chain into the screen flow. openLogin opens the login page and login fills both
 * fields and presses the button. loggedIn adds followHome, which waits for the home tab to reload
 * its devices, and switchUser goes back to a login page through the settings user list. Codes that
 * the app would send by SMS are read straight from the server's validcode rows.
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.follow;
import static com.zentalix.rock.gdtraffic.TestHost.home;
import static com.zentalix.rock.gdtraffic.TestHost.nextStarted;
import static com.zentalix.rock.gdtraffic.TestHost.tab;
import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.ConfigPage;
import com.zentalix.rock.gdtraffic.activity.EditPwd;
import com.zentalix.rock.gdtraffic.activity.FindPwd;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.LoginPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.Reguser;
import com.zentalix.rock.gdtraffic.activity.ReguserInfo;
import com.zentalix.rock.gdtraffic.activity.business.BindUserImei;
import com.zentalix.rock.gdtraffic.vo.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.BackendServer;

/** The account jobs: log in, guest, history, SMS code, settings boxes, register, reset, change, re-bind. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Stub backend from TestHost.up(); tests read its user, validcode and imeibinding rows to
	 * confirm what the app sent.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestHost.up();
	}

	@Test
	public void logInWithAccountAndPassword() {
		LoginPage login = openLogin(home());
		// The checks run in order: an empty account gives a toast and focuses the account field,
		// then an empty password does the same for the password field. Only a wrong password
		// reaches the server, which answers with a dialog that is dismissed before the next try.
		login(login, "", "123456");
		expectToast("用户帐号不能为空!");
		assertTrue(text(login, R.id.login_edit_account).hasFocus());
		login(login, "13800000001", "");
		expectToast("密码不能为空!");
		assertTrue(text(login, R.id.login_edit_pwd).hasFocus());
		login(login, "13800000001", "000000");
		expectDialog("用户名或密码有误.").dismiss();

		// Row 0 of the settings user list names the signed-in account, and every test checks the
		// logged-in user this way.
		BottomMenuHomePage main = loggedIn(login, "13800000001", "123456");
		assertEquals("切换登陆用户(13800000001)", userRow(main, 0));
		// "save me" is ticked by default: the page opened from settings offers the account again
		LoginPage again = switchUser(main);
		assertEquals("13800000001", text(again, R.id.login_edit_account).getText().toString());
		assertEquals("123456", text(again, R.id.login_edit_pwd).getText().toString());
	}

	@Test
	public void guestLogin() {
		LoginPage login = openLogin(home());
		((CheckBox) login.findViewById(R.id.login_youke_login)).performClick();
		// Ticking the guest box fills both fields with the same guest account, so pressing login
		// needs no typing.
		assertEquals("10010", text(login, R.id.login_edit_account).getText().toString());
		assertEquals("10010", text(login, R.id.login_edit_pwd).getText().toString());
		login.findViewById(R.id.login_btn_login).performClick();
		// followHome is called directly because the login button was pressed by hand here, not
		// through loggedIn.
		assertEquals("切换登陆用户(10010)", userRow(followHome(), 0));
	}

	@Test
	public void loginHistory() {
		BottomMenuHomePage main = loggedIn(openLogin(home()), "13800000001", "123456");
		LoginPage login = switchUser(main);
		// a login with "save me" unticked is not remembered
		((CheckBox) login.findViewById(R.id.saveme_btn_check)).setChecked(false);
		// The box is unticked for this login, so only the first account should be in the history
		// when switchUser brings the login page back.
		login = switchUser(loggedIn(login, "10010", "10010"));
		set(login, R.id.login_edit_account, "");
		set(login, R.id.login_edit_pwd, "");
		// Both fields were just emptied, so any values after the row pick can only come from the
		// saved history.
		login.findViewById(R.id.showuserloginButton).performClick();
		ListView rows = popupRows();
		// Exactly one row: the guest login made with the box unticked was not stored.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		assertEquals("13800000001", text(login, R.id.login_edit_account).getText().toString());
		assertEquals("123456", text(login, R.id.login_edit_pwd).getText().toString());

		login.findViewById(R.id.showuserloginButton).performClick();
		rows = popupRows();
		// The delete icon comes from a row view built by the adapter; the checks below expect the
		// account field cleared and the popup closed.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.ItemDeleteImage).performClick();
		assertEquals("", text(login, R.id.login_edit_account).getText().toString());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// the row is gone from the database too: a page opened now has no history to show
		Intent fromSettings = new Intent(login, LoginPage.class).putExtra("from", HomePage.class.getName());
		login = Robolectric.buildActivity(LoginPage.class, fromSettings).setup().get();
		assertEquals("", text(login, R.id.login_edit_account).getText().toString());
	}

	@Test
	public void smsCodeLogin() {
		LoginPage login = openLogin(home());
		((RadioButton) login.findViewById(R.id.vilacode_login)).performClick();
		// Choosing code login relabels the password row for the code and leaves the account empty.
		assertEquals("验证码:", ((TextView) login.findViewById(R.id.TextView02)).getText().toString());
		assertEquals("", text(login, R.id.login_edit_account).getText().toString());
		// Refusals are tried from the earliest: empty account, the test account, the guest
		// account, then an account the server has no order for, which gets a dialog instead of a
		// toast.
		requestCode(login, "");
		expectToast("帐号不能为空!");
		requestCode(login, "test");
		expectToast("TEST用户无法获取验证码!");
		requestCode(login, "10010");
		expectToast("TEST用户不能使用找密码功能!");
		requestCode(login, "13800000002");
		expectDialog("没有找到此用户的订购信息.").dismiss();

		requestCode(login, "13800000001");
		expectToast("验证码将通过短信的形式发送您的手机.请注意查收.");
		// issuedCode reads the code the server stored for this account, the same one the SMS would
		// carry.
		String code = issuedCode("13800000001");
		// Appending a digit makes a code that differs from the issued one, so this login must be
		// refused before the real code is tried.
		login(login, "13800000001", code + "9");
		expectDialog("你输入的用户名或者验证码有误 .").dismiss();
		login(login, "13800000001", code);
		assertEquals("切换登陆用户(13800000001)", userRow(followHome(), 0));
	}

	@Test
	public void vibrationAndSoundBoxes() throws Exception {
		LoginPage login = openLogin(home());
		// One click on each box must leave ABLE_VIBRATOR and ABLE_MUSIC true in the SETTING_Infos
		// preferences.
		login.findViewById(R.id.vibrator_btn_check).performClick();
		login.findViewById(R.id.music_btn_check).performClick();
		assertTrue(login.getSharedPreferences("SETTING_Infos", 0).getBoolean("ABLE_VIBRATOR", false));
		assertTrue(login.getSharedPreferences("SETTING_Infos", 0).getBoolean("ABLE_MUSIC", false));
		// An empty login fails validation; with both boxes on, TestHost.assertErrorSignalled is
		// expected to pass.
		login(login, "", "");
		TestHost.assertErrorSignalled();

		// A second click turns ABLE_MUSIC off; reading with a true default makes the check fail if
		// the key were missing.
		login.findViewById(R.id.music_btn_check).performClick();
		assertFalse(login.getSharedPreferences("SETTING_Infos", 0).getBoolean("ABLE_MUSIC", true));
	}

	@Test
	public void register() {
		LoginPage login = openLogin(home());
		// The login page's top right button opens registration.
		login.findViewById(R.id.top_right).performClick();
		Reguser reg = follow(Reguser.class);
		// The code request is refused for an empty account and for a number in landline form with
		// a dash, and is sent only for a mobile number.
		reg.findViewById(R.id.reguser_checkcode).performClick();
		expectToast("帐号不能为空!");
		set(reg, R.id.edit_account, "0791-123456");
		reg.findViewById(R.id.reguser_checkcode).performClick();
		expectToast("帐号只能为手机号!");
		set(reg, R.id.edit_account, "13900000901");
		reg.findViewById(R.id.reguser_checkcode).performClick();
		expectToast("验证码将通过短信的形式发送您的手机.请注意查收.");
		set(reg, R.id.edit_new_pwd, "reg901");
		set(reg, R.id.edit_new_pwd2, "reg90");
		// Submit checks an empty code before mismatched passwords, so the code is filled before
		// the passwords are made equal.
		reg.findViewById(R.id.login_submit).performClick();
		expectToast("验证码不能为空!");
		set(reg, R.id.edit_checkcode, issuedCode("13900000901"));
		reg.findViewById(R.id.login_submit).performClick();
		expectToast("两次密码不一样!");
		set(reg, R.id.edit_new_pwd2, "reg901");
		reg.findViewById(R.id.login_submit).performClick();

		// A valid submit moves on to the profile page, which completes the registration.
		ReguserInfo info = follow(ReguserInfo.class);
		((Spinner) info.findViewById(R.id.spinner_city)).setSelection(1);
		((RadioButton) info.findViewById(R.id.sex_women)).performClick();
		set(info, R.id.edit_username, "阿梅");
		// Spinner position 1 and the second sex radio are expected on the server as the city at
		// that position and sex 0.
		info.findViewById(R.id.login_submit).performClick();
		expectToast("注册成功");
		assertEquals("切换登陆用户(13900000901)", userRow(followHome(), 0));
		// The user row must hold what both pages collected: the password from the first and city,
		// sex and nickname from the second.
		Map<String, String> user = server.find("user", "username", "13900000901");
		assertEquals("reg901", user.get("password"));
		assertEquals("广州", user.get("city"));
		assertEquals("0", user.get("sex"));
		assertEquals("阿梅", user.get("nickname"));
	}

	@Test
	public void registrationRefusedForWrongCodeOrTakenName() {
		// home() only brings the app up; ReguserInfo is then opened directly with the extras
		// Reguser would pass.
		home();
		// No code was requested for this account, so 000000 is refused as expired.
		ReguserInfo info = regInfo("13900000902", "000000");
		info.findViewById(R.id.login_submit).performClick();
		expectToast("验证码已过期");
		// For an account that already exists, the refusal names the taken user name instead.
		info = regInfo("13800000001", "000000");
		info.findViewById(R.id.login_submit).performClick();
		expectToast("用户名已存在.请更换用户名");
		// Neither refusal may leave a user row behind.
		assertEquals(null, server.find("user", "username", "13900000902"));
	}

	@Test
	public void forgotPassword() {
		LoginPage login = openLogin(home());
		login.findViewById(R.id.find_psw_btn).performClick();
		FindPwd find = follow(FindPwd.class);
		set(find, R.id.edtt_account, "13800000011");
		find.findViewById(R.id.btn_vadiecode).performClick();
		expectToast("验证码将通过短信的形式发送您的手机.请注意查收.");
		set(find, R.id.edtt_validcode, issuedCode("13800000011"));
		find.findViewById(R.id.login_submit).performClick();
		// The reset message carries the new password between its prefix and the first comma.
		String message = expectDialogStarting("您的密码已经重置:");
		// For the prefix followed by x7y8z9 and then a comma, substring yields x7y8z9, which must
		// equal the server's stored password.
		String reset = message.substring("您的密码已经重置:".length(), message.indexOf(','));
		assertEquals(reset, server.find("user", "username", "13800000011").get("password"));
		// Confirming the dialog opens the change-password page with FindPwd as its from extra.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(FindPwd.class.getName(), nextStarted(EditPwd.class).getStringExtra("from"));

		// The earlier login page is reused; logging in with the reset password proves the server
		// accepts it.
		BottomMenuHomePage main = loggedIn(login, "13800000011", reset);
		assertEquals("切换登陆用户(13800000011)", userRow(main, 0));
		// Row 2 of the settings list reopens FindPwd, prefilled with the signed-in account.
		clickRow(main, 2);
		find = follow(FindPwd.class);
		assertEquals("13800000011", text(find, R.id.edtt_account).getText().toString());
	}

	@Test
	public void changePassword() {
		LoginPage login = openLogin(home());
		login.findViewById(R.id.edit_psw_btn).performClick();
		EditPwd edit = follow(EditPwd.class);
		set(edit, R.id.edtt_account, "13800000012");
		set(edit, R.id.edtt_old_pwd, "000000");
		set(edit, R.id.edtt_new_pwd, "new012");
		set(edit, R.id.edtt_new_pwd2, "new01");
		// A wrong old password is refused by the server even though the new passwords also differ.
		// The mismatch toast only shows once the old password is right, and the stored password
		// stays unchanged.
		edit.findViewById(R.id.login_submit).performClick();
		expectDialog("用户名或密码有误.").dismiss();
		set(edit, R.id.edtt_old_pwd, "222222");
		edit.findViewById(R.id.login_submit).performClick();
		expectToast("两次新密码不相同!");
		assertEquals("222222", server.find("user", "username", "13800000012").get("password"));

		set(edit, R.id.edtt_new_pwd2, "new012");
		edit.findViewById(R.id.login_submit).performClick();
		// Accepting the success dialog is followed by the home tab showing this account.
		expectDialog("更新用户密码成功.下次登陆请使用新密码new012,是否使用此账号密码更新登录”!")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("new012", server.find("user", "username", "13800000012").get("password"));
		assertEquals("切换登陆用户(13800000012)", userRow(followHome(), 0));
	}

	@Test
	public void rebindThisDevice() {
		BottomMenuHomePage main = loggedIn(openLogin(home()), "13800000001", "123456");
		LoginPage login = switchUser(main);
		// Logging a second account in on this device brings up the re-bind prompt; accepting it
		// opens BindUserImei for that account.
		login(login, "13800000013", "333333");
		expectDialog("系统检测到你在此设备上使用不同帐号登陆,是否重新绑定帐号,重新绑定需重新设置帐号的密码?")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BindUserImei bind = follow(BindUserImei.class);
		assertEquals("13800000013", text(bind, R.id.edtt_account).getText().toString());
		// The account field is locked to the account that tried to log in.
		assertFalse(text(bind, R.id.edtt_account).isEnabled());
		set(bind, R.id.edtt_old_pwd, "333333");
		set(bind, R.id.edtt_new_pwd, "bind13");
		set(bind, R.id.edtt_new_pwd2, "bind13");
		bind.findViewById(R.id.login_submit).performClick();
		expectToast("重新绑定成功.");
		assertEquals("切换登陆用户(13800000013)", userRow(followHome(), 0));
		assertEquals("bind13", server.find("user", "username", "13800000013").get("password"));
		// IMSI_NUMBER in SETTING_Infos is the device key; the server's imeibinding row for it must
		// now name the re-bound account.
		String device = bind.getSharedPreferences("SETTING_Infos", 0).getString("IMSI_NUMBER", "");
		assertEquals("13800000013", server.find("imeibinding", "imei", device).get("username"));
	}

	@Test
	public void backClosesThePages() {
		LoginPage login = openLogin(home());
		login.findViewById(R.id.top_right).performClick();
		// Each page opened from the login page must finish on Back; the login page is checked
		// last, so it stays open while the others are opened from it.
		back(follow(Reguser.class));
		login.findViewById(R.id.find_psw_btn).performClick();
		back(follow(FindPwd.class));
		login.findViewById(R.id.edit_psw_btn).performClick();
		back(follow(EditPwd.class));
		back(login);
	}

	// ---- steps through the screens

	private static LoginPage openLogin(BottomMenuHomePage main) {
		// The top right button of the activity that tab(main) returns opens the login page.
		tab(main).findViewById(R.id.top_right).performClick();
		return follow(LoginPage.class);
	}

	/** Settings' "切换登陆用户", confirmed. */
	private static LoginPage switchUser(BottomMenuHomePage main) {
		// Row 0 asks for confirmation before switching, and the positive button accepts it.
		clickRow(main, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return follow(LoginPage.class);
	}

	private static void login(LoginPage login, String account, String password) {
		set(login, R.id.login_edit_account, account);
		set(login, R.id.login_edit_pwd, password);
		login.findViewById(R.id.login_btn_login).performClick();
	}

	private static BottomMenuHomePage loggedIn(LoginPage login, String account, String password) {
		login(login, account, password);
		return followHome();
	}

	/** Follows the app to the home tab and waits until it has signed in and loaded the devices again. */
	private static BottomMenuHomePage followHome() {
		// The device list is emptied first so the wait can only end once the new session loads
		// devices; otherwise the old session's devices would end it at once.
		DataCache.getInstance().getDevices().getDatas().clear();
		BottomMenuHomePage main = follow(BottomMenuHomePage.class);
		waitUntil("the home data", () -> !DataCache.getInstance().getDevices().getDatas().isEmpty());
		return main;
	}

	private static void requestCode(LoginPage login, String account) {
		set(login, R.id.login_edit_account, account);
		login.findViewById(R.id.btn_vadiecode).performClick();
	}

	/** ReguserInfo as Reguser opens it. */
	private static ReguserInfo regInfo(String account, String code) {
		// The extras match what Reguser passes; the password is fixed at pw because these tests
		// only check refusals.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReguserInfo.class)
				.putExtra("username", account).putExtra("password", "pw").putExtra("check_code", code)
				.putExtra("from", Reguser.class.getName());
		return Robolectric.buildActivity(ReguserInfo.class, intent).setup().get();
	}

	private static ConfigPage settings(BottomMenuHomePage main) {
		// mTabHost is static, so tab 3 is selected on the class before the current tab is cast to
		// ConfigPage.
		BottomMenuHomePage.mTabHost.setCurrentTab(3);
		return (ConfigPage) tab(main);
	}

	/** The title of a row of the settings' user list. */
	private static String userRow(BottomMenuHomePage main, int row) {
		ListView list = (ListView) settings(main).findViewById(R.id.config_user);
		// Rows are maps whose ItemTitle holds the shown text; String.valueOf turns a missing key
		// into the text null instead of throwing.
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(row)).get("ItemTitle"));
	}

	private static void clickRow(BottomMenuHomePage main, int row) {
		ListView list = (ListView) settings(main).findViewById(R.id.config_user);
		// A null view is enough here; the list's item listener receives the position and id.
		list.performItemClick(null, row, row);
	}

	private static ListView popupRows() {
		// The application's latest popup is the history popup just opened, and it must be showing
		// before its rows are read.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.userlogin_list);
	}

	private static void back(Activity page) {
		// A full press, down then up, is sent; the page passes only if it is finishing afterwards.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.getClass().getSimpleName() + " closes", page.isFinishing());
	}

	// ---- what the user sees, and what the SMS would bring

	private String issuedCode(String account) {
		// find returns null when no row matches, so an account with no issued code makes this
		// throw NullPointerException.
		return server.find("validcode", "account", account).get("code");
	}

	private static EditText text(Activity page, int id) {
		return (EditText) page.findViewById(id);
	}

	private static void set(Activity page, int id, String value) {
		text(page, id).setText(value);
	}

	private static void expectToast(String text) {
		// The wait ends once the latest toast has exactly this text.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AlertDialog expectDialog(String message) {
		// The wait needs a dialog that exists, is showing and has exactly this message; it is
		// returned so the caller can dismiss it or press a button.
		waitUntil("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String expectDialogStarting(String prefix) {
		// Unlike expectDialog, the dialog need not be showing, only start with the prefix; the
		// full message is returned for parsing.
		waitUntil("dialog " + prefix, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(prefix));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
