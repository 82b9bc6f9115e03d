/*
 * Exercises the zb core directly, after launching the app and waiting for the splash activity to
 * finish. The task helper builds getbaseinfo Tasks whose MessageHandler checks that it runs on the
 * main looper and then adds itself to a list. Tests wait on that list and read the HTTP and XML
 * statuses and parsed data from the handlers. Other tests call PhoneUtil.setApplicationId3 with a
 * callback, run the home start's version check against the server's version record, and trigger
 * FindPwd's input check with sound and vibration off.
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.zentalix.rock.gdtraffic.activity.FindPwd;
import com.zentalix.rock.gdtraffic.activity.LoginPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.util.PhoneUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

/**
 * The zb core the jobs rest on: tasks, their replies and failures, the base-info statuses, the
 * version check and the sound and vibration switches.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestHost.up();
        activity = TestHost.launch();
        // Each test starts only after the splash has finished its own lookup, so its replies are
        // the only ones collected.
        waitUntil("the splash's own lookup", activity::isFinishing);
    }

    /** A getbaseinfo task for the system id, sent to the given URL; its replies are collected. */
    private Task task(String url, List<MessageHandler> replies) {
        GetbaseinfoReq req = new GetbaseinfoReq();
        // GDUN-TRFC is the id the server knows; baseInfoLookupStatuses gets status 200 and a name
        // only for it.
        req.setSystemid("GDUN-TRFC");
        req.setAccessUrl(url);
        Task task = new Task();
        task.setCmd(HttpCmd.getbaseinfo.getValue());
        task.setReqVo(req);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // The base handling runs before the handler is added, so a test that finds it in
                // replies reads values the base handling has already processed.
                super.handleMessage(msg);
                // Replies must arrive on the main thread; a reply on another thread fails the
                // test.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                replies.add(this);
            }
        });
        return task;
    }

    @Test
    public void queuedAndOneThreadTasksReachTheirHandlers() {
        List<MessageHandler> replies = new ArrayList<MessageHandler>();
        String url = activity.getString(R.string.app_interface_url);
        // One task is put straight onto the shared queue and one runs through execTaskByOneThread;
        // both paths must reach their handler.
        HttpServices.getInstance().tasksQueues.put(task(url, replies));
        HttpServices.getInstance().execTaskByOneThread(task(url, replies));
        waitUntil("both replies", () -> replies.size() == 2);
        for (MessageHandler reply : replies) {
            assertEquals(200, reply.getHttpRespStatus());
            assertEquals(200, reply.getXmlRespStatus());
            assertEquals("http://service.example:8080/mobileclient/doAction",
                    ((GetbaseinfoResp) reply.getDatas().get(0)).getMobileUrl());
        }
    }

    @Test
    public void failuresReachTheHandlerAsStatuses() {
        List<MessageHandler> replies = new ArrayList<MessageHandler>();
        // Only the next getbaseinfo request to that host is answered as unavailable, which shows
        // up as 503.
        server.unavailableOnce("service.example", "getbaseinfo");
        HttpServices.getInstance().execTaskByOneThread(task(activity.getString(R.string.app_interface_url), replies));
        waitUntil("the 503 reply", () -> replies.size() == 1);
        assertEquals(503, replies.get(0).getHttpRespStatus());
        // nothing listens on port 1 of this machine
        HttpServices.getInstance().execTaskByOneThread(task("http://127.0.0.1:1/baseservice.do", replies));
        waitUntil("the failure", () -> replies.size() == 2);
        // A refused connection reports HTTP status -1 and no data.
        assertEquals(-1, replies.get(1).getHttpRespStatus());
        assertEquals(0, replies.get(1).getDatas().size());
    }

    @Test
    public void baseInfoLookupStatuses() {
        List<Object[]> answers = new ArrayList<Object[]>();
        // Expected answers, in order: GDUN-TRFC while the server is unavailable gives 500,
        // CMGD-TRFC gives 0, XXUN-TRFC gives 501 with no base info, and GDUN-TRFC again gives 200.
        String[] ids = { "GDUN-TRFC", "CMGD-TRFC", "XXUN-TRFC", "GDUN-TRFC" };
        // K_APP_ID is removed first, so the value asserted at the end was stored by this run's
        // successful lookup.
        RockApplication.rockApp.getSettings().edit().remove("K_APP_ID").commit();
        server.unavailableOnce("service.example", "getbaseinfo");
        for (String id : ids) {
            // The count is taken per id, so each wait needs exactly one new answer.
            int before = answers.size();
            PhoneUtil.setApplicationId3(activity, RockApplication.rockApp.getSettings(), id,
                    (baseinfo, status) -> answers.add(new Object[] { baseinfo, status }));
            waitUntil("the answer for " + id, () -> answers.size() == before + 1);
        }
        assertEquals(500, answers.get(0)[1]);
        assertEquals(0, answers.get(1)[1]);
        assertEquals(501, answers.get(2)[1]);
        assertNull(answers.get(2)[0]);
        assertEquals(200, answers.get(3)[1]);
        assertEquals("掌上交通", ((GetbaseinfoResp) answers.get(3)[0]).getApplicationName());
        assertEquals("GDUN-TRFC", RockApplication.rockApp.getSettings().getString("K_APP_ID", ""));
    }

    /** The message of the update notice the version check showed, or null. */
    private static String updateNotice() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "软件更新".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return null;
    }

    /** The home start's version check tells of a newer version than the installed 1.0, and of nothing else. */
    @Test
    public void versionCheckTellsOfANewerVersionOnly() {
        TestHost.home();
        assertNull(updateNotice());
        // Changing the returned record changes what the server answers from then on, so the
        // finally block sets it back to 1.0 for the tests that follow.
        Map<String, String> version = server.find("version", "clienttype", "ANDROID");
        version.put("version", "1.1");
        try {
            TestHost.home();
            waitUntil("the update notice", () -> updateNotice() != null);
        } finally {
            version.put("version", "1.0");
        }
        assertEquals("发现新版本1.1,当前版本1.0.", updateNotice());
    }

    /** With sound and vibration off (the settings' default), an input error marks the field only. */
    @Test
    public void noSoundOrVibrationWhileDisabled() throws Exception {
        FindPwd page = Robolectric.buildActivity(FindPwd.class,
                new Intent(activity, FindPwd.class).putExtra("from", LoginPage.class.getName())).setup().get();
        page.findViewById(R.id.login_submit).performClick();
        assertEquals("帐号不能为空!", TestHost.toast());
        assertTrue(page.findViewById(R.id.edtt_account).hasFocus());
        // Zero milliseconds means the vibrator was never started.
        assertEquals(0, shadowOf((Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // soundPool is private, so it is read through reflection to ask whether the error sound
        // was played.
        Field pool = MusicManeger.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertFalse(shadowOf((SoundPool) pool.get(MusicManeger.getInstance())).wasResourcePlayed(R.raw.error));
    }
}
