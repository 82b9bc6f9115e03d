package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.util.PhoneUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;

/** The zb core the jobs rest on: tasks, their replies and failures, and the base-info statuses. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestHost.up();
        activity = TestHost.launch();
        waitUntil("the splash's own lookup", activity::isFinishing);
    }

    /** A getbaseinfo task for the system id, sent to the given URL; its replies are collected. */
    private Task task(String url, List<MessageHandler> replies) {
        GetbaseinfoReq req = new GetbaseinfoReq();
        req.setSystemid("GDUN-TRFC");
        req.setAccessUrl(url);
        Task task = new Task();
        task.setCmd(HttpCmd.getbaseinfo.getValue());
        task.setReqVo(req);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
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
        server.unavailableOnce("service.example", "getbaseinfo");
        HttpServices.getInstance().execTaskByOneThread(task(activity.getString(R.string.app_interface_url), replies));
        waitUntil("the 503 reply", () -> replies.size() == 1);
        assertEquals(503, replies.get(0).getHttpRespStatus());
        // nothing listens on port 1 of this machine
        HttpServices.getInstance().execTaskByOneThread(task("http://127.0.0.1:1/baseservice.do", replies));
        waitUntil("the failure", () -> replies.size() == 2);
        assertEquals(-1, replies.get(1).getHttpRespStatus());
        assertEquals(0, replies.get(1).getDatas().size());
    }

    @Test
    public void baseInfoLookupStatuses() {
        List<Object[]> answers = new ArrayList<Object[]>();
        String[] ids = { "GDUN-TRFC", "CMGD-TRFC", "XXUN-TRFC", "GDUN-TRFC" };
        RockApplication.rockApp.getSettings().edit().remove("K_APP_ID").commit();
        server.unavailableOnce("service.example", "getbaseinfo");
        for (String id : ids) {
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
}
