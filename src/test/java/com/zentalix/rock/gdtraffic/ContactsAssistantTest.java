/*
 * Drives the contacts assistant tab (tab 2) under Robolectric against the backend server from
 * TestHost.up() and a contacts provider that each test seeds, then checks what the app shows and
 * what the server recorded. setUp resets the static picker data in AppStaticData and SendSms, so
 * every test starts with nothing ticked. The helpers chain: assistant signs in through the
 * SETTING_Infos preferences before opening the home screen and switching tabs, cloudMessages marks
 * a backup as done and opens SendSms, and pick runs the contact picker and reads the recipients
 * back. Server results are read by table name and column filter with server.select.
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.dialogMessage;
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.ContactsAssistantPage;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.ContactsListPage;
import com.zentalix.rock.gdtraffic.activity.business.SelectContactsListPage;
import com.zentalix.rock.gdtraffic.activity.business.SendSms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.host.ContactsProviderStandIn;
import stubs.server.BackendServer;

/** Contacts assistant (bottom tab 2): backup, all contacts, cloud messages, new contact, back. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAssistantTest {
	/**
	 * Records the app's requests; tests read its contactbackup and cloudsms tables through select
	 * and records.
	 */
	private BackendServer server;
	/**
	 * Seeded by each test; one test points it at a HeldContacts provider so that seedThree writes
	 * into the provider the app then reads.
	 */
	private ContactsProviderStandIn contacts;

	@Before
	public void setUp() {
		server = TestHost.up();
		contacts = ContactsProviderStandIn.register();
		// A fresh process: the picker's selection data and the chosen recipients start empty.
		AppStaticData.isInitSelectContactDatas = false;
		// Both lists are reached through static methods, so entries from an earlier test would
		// stay and change the "N位用户" counts that later tests assert.
		SendSms.getLinkMans().clear();
		SendSms.getItemSelected().clear();
	}

	/** This device's backup on the server (the client id the app keeps in its settings). */
	private List<Map<String, String>> backup() {
		// The backup is keyed by the client id stored under IMSI_NUMBER; if none was stored the
		// query filters on "?".
		return server.select("contactbackup", "clientid", settings().getString("IMSI_NUMBER", "?"));
	}

	private static SharedPreferences settings() {
		// This is the preferences file the app keeps USERNAME, PASSWORD and HAS_BACK_UP in, so
		// writes here change what the screens do.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
	}

	/** Signs in as the test's own account (or the trial user) and opens tab 2. */
	private static ContactsAssistantPage assistant(boolean trial) {
		// The credentials are committed before home() runs, so the sign-in sees this account; a
		// trial run writes nothing and the app stays on the trial user.
		if (!trial) {
			settings().edit().putString("USERNAME", "13800000031").putString("PASSWORD", "310031").commit();
		}
		BottomMenuHomePage main = home();
		// mTabHost is static, so the tab is switched after home() has built the main screen, and
		// tab(main) then returns tab 2's page.
		BottomMenuHomePage.mTabHost.setCurrentTab(2);
		return (ContactsAssistantPage) tab(main);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The condition is always true, so waitUntil returns on its first check.
		waitUntil("the click", () -> true);
	}

	private static void clickDialog(int button) {
		// Acts on the most recently shown alert dialog, so the dialog must already be showing when
		// this is called.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** The text of the toast the action shows (earlier toasts, e.g. the map's, are passed over). */
	private static String toastOf(Runnable action) {
		// The count is taken before the action, so only a toast raised by the action ends the
		// wait. For example, if one map toast was already shown, before is 1 and the wait ends
		// when the count reaches 2.
		int before = ShadowToast.shownToastCount();
		action.run();
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens SendSms from "云端消息" after a backup, keeping its controller to resume it. */
	private ActivityController<SendSms> cloudMessages() {
		// With HAS_BACK_UP true, button 3 starts SendSms instead of showing the "not backed up
		// yet" dialog that failedBackupKeepsCloudMessagesLocked checks.
		settings().edit().putBoolean("HAS_BACK_UP", true).commit();
		click(assistant(false), R.id.contacts_btn3);
		// setup() takes SendSms through create, start and resume; the controller is returned so
		// pick can pause and resume the same instance.
		return Robolectric.buildActivity(SendSms.class, nextStarted(SendSms.class)).setup();
	}

	/** Ticks the picker's rows and returns to SendSms, which shows the recipients. */
	private static String pick(ActivityController<SendSms> sms, int... rows) {
		click(sms.get(), R.id.ImageButton_selectUserlink);
		SelectContactsListPage picker = follow(SelectContactsListPage.class);
		ListView list = (ListView) picker.findViewById(R.id.acbuwa_list);
		for (int row : rows) {
			// A fresh row view is built for each index and clicked once; the index is the row's
			// place in the sorted list.
			list.getAdapter().getView(row, null, list).performClick();
		}
		// The top-right button confirms the ticks and must finish the picker, which the next line
		// asserts.
		click(picker, R.id.top_right);
		assertTrue(picker.isFinishing());
		// The recipient field is read only after a pause and resume of SendSms, the cycle that
		// returning from the picker would run.
		sms.pause().resume();
		return text(sms.get(), R.id.EditText_userlinkinfo);
	}

	/** The one recorded message, as "name mobile status". */
	private static String one(List<Map<String, String>> sent) {
		// Fails unless exactly one record is given, and returns, for example, "Bob Wu +86
		// 139-0000-0002 sent".
		assertEquals(1, sent.size());
		return sent.get(0).get("name") + " " + sent.get(0).get("mobile") + " " + sent.get(0).get("status");
	}

	private void seedThree() {
		// The contacts are added out of order, but the picker lists them sorted by name: row 0 is
		// Ann, row 1 is Bob and row 2 is Cai. Cai's home landline is the number the cloud-message
		// tests see fail, while Bob's mobile is stored in its formatted +86 form.
		contacts.addContact("Cai Wen", "cai wen", "0753-2222333", Phone.TYPE_HOME);
		contacts.addContact("Ann Lee", "ann lee", "13900000001", Phone.TYPE_MOBILE);
		contacts.addContact("Bob Wu", "bob wu", "+86 139-0000-0002", Phone.TYPE_MOBILE);
	}

	@Test
	public void backUpContacts() {
		// The returned id is used to attach an organisation and two emails to Ann.
		long ann = contacts.addContact("Ann Lee", "ann lee", "13900000001", Phone.TYPE_MOBILE);
		contacts.addOrganization(ann, "Meizhou Transport", "Engineer");
		contacts.addEmail(ann, "ann@example.com");
		contacts.addEmail(ann, "lee@example.com");
		contacts.addContact("Bob Wu", "bob wu", "0753-2222333", Phone.TYPE_HOME);
		ContactsAssistantPage page = assistant(false);
		click(page, R.id.contacts_btn1);
		// Nothing is sent until the confirmation dialog's positive button is pressed.
		assertEquals("你确定要备份通讯录程序吗?", dialogMessage());
		assertEquals("同步成功", toastOf(() -> clickDialog(AlertDialog.BUTTON_POSITIVE)));
		List<Map<String, String>> backup = backup();
		assertEquals(2, backup.size());
		Map<String, String> first = backup.get(0);
		// Only the first of Ann's two emails is stored, together with the company, the job and the
		// source type TRAFFIC.
		assertEquals("Ann Lee|Meizhou Transport|Engineer|ann@example.com|13900000001|TRAFFIC", first.get("name") + "|"
				+ first.get("company") + "|" + first.get("job") + "|" + first.get("email") + "|" + first.get("mobile")
				+ "|" + first.get("source_type"));
		// Bob's home-type number goes into the home column, not mobile.
		assertEquals("Bob Wu|0753-2222333", backup.get(1).get("name") + "|" + backup.get(1).get("home"));
		assertEquals("13800000031", first.get("username"));
		// The backup unlocks cloud messages.
		click(page, R.id.contacts_btn3);
		nextStarted(SendSms.class);
	}

	/** A second backup from the same screen sends each contact once, not again with the first. */
	@Test
	public void secondBackupSendsEachContactOnce() {
		seedThree();
		ContactsAssistantPage page = assistant(false);
		// Two confirmed backups from the same page must leave 3 rows, not 6, so nothing from the
		// first run may be sent again with the second.
		for (int i = 0; i < 2; i++) {
			click(page, R.id.contacts_btn1);
			assertEquals("同步成功", toastOf(() -> clickDialog(AlertDialog.BUTTON_POSITIVE)));
		}
		assertEquals(3, backup().size());
	}

	/** The contacts provider, whose next listing of all contacts, once held, waits for the release. */
	public static class HeldContacts extends ContactsProviderStandIn {
		/**
		 * Armed by the test; getAndSet(false) both clears it and lets only the first matching
		 * query wait, so later listings pass straight through.
		 */
		final AtomicBoolean hold = new AtomicBoolean();
		/**
		 * Counted down by the test; the 10-second bound on the wait keeps a missed countDown from
		 * hanging the run.
		 */
		final CountDownLatch release = new CountDownLatch(1);

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			try {
				// Only the listing of all contacts is held; queries on other URIs always go
				// straight to the parent provider.
				if (uri.equals(ContactsContract.Contacts.CONTENT_URI) && hold.getAndSet(false)) {
					release.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				// query declares no checked exception, so an interrupt is rethrown unchecked.
				throw new RuntimeException(e);
			}
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	/** A backup started while the cancelled one still reads its contacts: each sends them once. */
	@Test
	public void backupStartedWhileAnotherReadsSendsEachContactOnce() {
		// Registers the holding provider under the contacts authority, and contacts is pointed at
		// it so the seeded data lives where the app reads.
		HeldContacts held = Robolectric.setupContentProvider(HeldContacts.class, ContactsContract.AUTHORITY);
		contacts = held;
		seedThree();
		ContactsAssistantPage page = assistant(false);
		// Armed before the first confirmation, so the first backup's contact listing blocks.
		held.hold.set(true);
		click(page, R.id.contacts_btn1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// hold turns false once the first backup has entered the held query, so that backup is
		// stopped mid-read from this point on.
		waitUntil("the first reading", () -> !held.hold.get());
		// The first backup is cancelled through its progress dialog while its read is still
		// blocked.
		page.progressDialog.cancel();
		click(page, R.id.contacts_btn1);
		assertEquals("同步成功", toastOf(() -> clickDialog(AlertDialog.BUTTON_POSITIVE)));
		// Releasing the held read lets the cancelled backup finish and show its own success toast,
		// yet the server still holds exactly three rows.
		assertEquals("同步成功", toastOf(held.release::countDown));
		assertEquals(3, backup().size());
	}

	@Test
	public void failedBackupKeepsCloudMessagesLocked() {
		ContactsAssistantPage page = assistant(false);
		// The server answers only the next backup_ab request to that host as unavailable.
		server.unavailableOnce("service.example", "backup_ab");
		click(page, R.id.contacts_btn1);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The wait ends when the progress dialog closes; the error dialog is checked after that.
		waitUntil("the failure", () -> !page.progressDialog.isShowing());
		assertEquals("服务器暂时无法提供服务,请稍后再试.", dialogMessage());
		// A failed backup must leave HAS_BACK_UP unset, so cloud messages stay locked.
		assertFalse(settings().getBoolean("HAS_BACK_UP", false));
		click(page, R.id.contacts_btn3);
		assertEquals("本手机首次使用此功能，暂未备份，请先更新通讯录备份！", dialogMessage());
	}

	@Test
	public void trialUserIsRefusedBackupAndCloudMessages() {
		ContactsAssistantPage page = assistant(true);
		// Each refusal is a toast, and the two messages differ only by the trailing "!".
		assertEquals("体验用户暂时没有开放此功能!", toastOf(() -> click(page, R.id.contacts_btn1)));
		assertEquals("体验用户暂时没有开放此功能", toastOf(() -> click(page, R.id.contacts_btn3)));
		// The refusals sent nothing, so the server holds no backup for this device.
		assertTrue(backup().isEmpty());
	}

	@Test
	public void allContactsSortedWithAlphabetBar() {
		// The names cover only some letters, so headers appear only for those letters. Numbers are
		// built by string joining: i = 0 gives "1390000" + 1000 = "13900001000".
		String[] names = { "Zhou Yu", "Wang Fang", "Li Lei", "Han Mei", "Deng Chao", "Chen Jie", "Bai Yun", "An Qi",
				"Xu Ming", "Yang Guang", "Sun Li", "Ma Rui", "Gao Feng", "Fan Bing", "Ke Ping" };
		for (int i = 0; i < names.length; i++) {
			contacts.addContact(names[i], names[i].toLowerCase(), "1390000" + (1000 + i), Phone.TYPE_MOBILE);
		}
		// A name that starts with a digit is sorted under "#", ahead of the letters.
		contacts.addContact("110", "110", "110", Phone.TYPE_OTHER);
		// This contact has no number, and the expected listing leaves it out.
		contacts.addContact("No Number", "no number", null, 0);
		click(assistant(false), R.id.contacts_btn2);
		Intent opened = nextStarted(ContactsListPage.class);
		assertEquals(ContactsAssistantPage.class.getName(), opened.getStringExtra("from"));
		ContactsListPage list = Robolectric.buildActivity(ContactsListPage.class, opened).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.acbuwa_list);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			TextView alpha = (TextView) row.findViewById(R.id.alpha);
			// The alpha header is visible only on the first row of each letter, which gives
			// entries such as "A:An Qi," followed by plain "Name," rows.
			shown.append(alpha.getVisibility() == View.VISIBLE ? alpha.getText() + ":" : "")
					.append(((TextView) row.findViewById(R.id.name)).getText()).append(",");
		}
		assertEquals("#:110,A:An Qi,B:Bai Yun,C:Chen Jie,D:Deng Chao,F:Fan Bing,G:Gao Feng,H:Han Mei,K:Ke Ping,"
				+ "L:Li Lei,M:Ma Rui,S:Sun Li,W:Wang Fang,X:Xu Ming,Y:Yang Guang,Z:Zhou Yu,", shown.toString());
		View bar = list.findViewById(R.id.fast_scroller);
		// The bar is split into 27 equal slots, "#" followed by A to Z. A touch at 8.5 slot
		// heights lands mid-slot 8: "#" is 0, A is 1, and so H is 8. In the list, Han Mei is at
		// position 7 after 110, An, Bai, Chen, Deng, Fan and Gao.
		float letterH = bar.getHeight() / 27f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letterH * 8.5f, 0));
		assertEquals("H", text(list, R.id.fast_position));
		waitUntil("the jump", () -> rows.getFirstVisiblePosition() == 7);
	}

	@Test
	public void sendCloudMessageToPickedContacts() {
		seedThree();
		ActivityController<SendSms> sms = cloudMessages();
		assertEquals("云端消息", text(sms.get(), R.id.top_title_text));
		// The label is the first picked name plus the count, "等N位用户".
		assertEquals("Ann Lee等3位用户", pick(sms, 0, 1, 2));
		((EditText) sms.get().findViewById(R.id.EditText_smsinfo)).setText("路况提醒");
		click(sms.get(), R.id.Button_sendsms);
		// Cai's landline fails and the two mobiles succeed, which gives the counts 2 and 1.
		assertEquals("发送消息成功:2;失败:1", dialogMessage());
		List<Map<String, String>> sent = server.select("cloudsms", "content", "路况提醒");
		// All three sends are recorded, failures included; the third record is Cai's.
		assertEquals(3, sent.size());
		assertEquals("13800000031", sent.get(2).get("username"));
		assertEquals("Cai Wen 0753-2222333 failed", one(sent.subList(2, 3)));
	}

	@Test
	public void sendingChecksRecipientsAndText() {
		seedThree();
		ActivityController<SendSms> sms = cloudMessages();
		// A baseline count, so the check below proves that the refused sends recorded nothing.
		int sent = server.records("cloudsms").size();
		// With no recipients and no text, the recipient check is reported first.
		assertEquals("发送信息用户不能为空!", toastOf(() -> click(sms.get(), R.id.Button_sendsms)));
		pick(sms, 1);
		assertEquals("发送信息内容不能为空!", toastOf(() -> click(sms.get(), R.id.Button_sendsms)));
		assertEquals(sent, server.records("cloudsms").size());
		((EditText) sms.get().findViewById(R.id.EditText_smsinfo)).setText("晚高峰绕行");
		click(sms.get(), R.id.Button_sendsms);
		assertEquals("发送消息成功!", dialogMessage());
		// Bob's number is recorded as stored, with its +86 prefix and dashes.
		assertEquals("Bob Wu +86 139-0000-0002 sent", one(server.select("cloudsms", "content", "晚高峰绕行")));
	}

	/** A message that reaches no one is reported with its counts, not as a success. */
	@Test
	public void cloudMessageToNoReachableNumber() {
		seedThree();
		ActivityController<SendSms> sms = cloudMessages();
		// Only Cai is picked (row 2), so the one attempted send fails.
		assertEquals("Cai Wen等1位用户", pick(sms, 2));
		((EditText) sms.get().findViewById(R.id.EditText_smsinfo)).setText("明日封路");
		click(sms.get(), R.id.Button_sendsms);
		// No send succeeded, yet the dialog still reports counts rather than the plain success
		// message.
		assertEquals("发送消息成功:0;失败:1", dialogMessage());
	}

	@Test
	public void clearButtonsEmptyRecipientsAndText() {
		seedThree();
		ActivityController<SendSms> sms = cloudMessages();
		pick(sms, 0, 1);
		((EditText) sms.get().findViewById(R.id.EditText_smsinfo)).setText("路况提醒");
		// Both clear buttons are pressed before anything is read, so each field and the static
		// recipient list are checked empty.
		click(sms.get(), R.id.btn_people_clear);
		click(sms.get(), R.id.btn_content_clear);
		assertEquals("", text(sms.get(), R.id.EditText_userlinkinfo));
		assertEquals("", text(sms.get(), R.id.EditText_smsinfo));
		assertTrue(SendSms.getLinkMans().isEmpty());
		// The picker forgets the ticks too: ticking Bob again makes him the one recipient.
		assertEquals("Bob Wu等1位用户", pick(sms, 1));
	}

	@Test
	public void pickerShowsAContactAddedSinceItWasOpened() {
		seedThree();
		ActivityController<SendSms> sms = cloudMessages();
		pick(sms, 0);
		// Dan is added after the picker was first opened and sorts after Cai as row 3; Ann's
		// earlier tick stays, so two recipients result.
		contacts.addContact("Dan Ma", "dan ma", "13900000004", Phone.TYPE_MOBILE);
		assertEquals("Ann Lee等2位用户", pick(sms, 3));
	}

	@Test
	public void newContactOpensSystemEditor() {
		ContactsAssistantPage page = assistant(true);
		// Drains intents started earlier, so the next one read is the one button 4 starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// started before: not this job's
		}
		click(page, R.id.contacts_btn4);
		Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The new contact opens the system editor through an ACTION_INSERT intent on the Contacts
		// URI.
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, editor.getData());
	}

	@Test
	public void backReturnsToFirstTab() {
		ContactsAssistantPage page = assistant(true);
		// Back on the tab page switches the host to tab 0 and must not finish the page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, BottomMenuHomePage.mTabHost.getCurrentTab());
		assertFalse(page.isFinishing());
	}

	@Test
	public void backClosesWhenOpenedFromHomeModule() {
		// The page is reached through the home page's module action instead of through the tab, so
		// it runs as its own activity.
		HomePage homePage = (HomePage) tab(home());
		BottomMenuHomePage.mTabHost.setCurrentTab(2);
		// This build's home grid has no 工具 tile: module 1005 runs as the home page's module action.
		homePage.doAction("1005");
		ContactsAssistantPage page = follow(ContactsAssistantPage.class);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Opened this way, back finishes the page, and the host stays on tab 0.
		assertTrue(page.isFinishing());
		assertEquals(0, BottomMenuHomePage.mTabHost.getCurrentTab());
	}
}
