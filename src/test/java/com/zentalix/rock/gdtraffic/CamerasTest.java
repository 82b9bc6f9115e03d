/*
 * Drives the traffic-camera app's map, group list and video screens end to end under Robolectric,
 * against a stub backend obtained before each test. Each test signs a user in through the
 * SETTING_Infos preferences, walks from the home tile to the screen under test with the helpers at
 * the bottom, then acts on views and checks toasts, dialogs, started activities, what the map
 * canvas recorded and what the stub server stored. Tests that change shared state (the DataCache
 * singleton, the static AppStaticData.isChangeCity flag, a server device row) put it back in a
 * finally block. The last test builds an RTSP DESCRIBE request directly, without any screen.
 */
package com.zentalix.rock.gdtraffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.livepoly.player.PlayerCtrl;
import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.ShowWebPage;
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.activity.business.BMapGroupList;
import com.zentalix.rock.gdtraffic.activity.business.GroupList;
import com.zentalix.rock.gdtraffic.activity.business.NewEnadlePtzAndPlayDevice;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.rtsp.cmd.udp.DescribeRequest;
import com.zentalix.rock.rtsp.cmd.udp.Session;
import com.zentalix.zb.defaulted.vo.DataSource;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.FindproductlistResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
    /**
     * The membership prompt, compared verbatim with the latest dialog message by both membership
     * helpers and by the locked-group test.
     */
    private static final String ORDER = "该道路视频资源需使用会员账号登陆才可观看。是否开通会员？";
    /**
     * MEMBER and NOT_MEMBER are usernames the stub backend knows; openMap stores each with its own
     * password, and any other named user gets a third one.
     */
    private static final String MEMBER = "13800000015";
    private static final String NOT_MEMBER = "13800000016";
    /** A user whose one favourite camera has no name. */
    private static final String NAMELESS_FAVOURITE = "13800000017";

    /**
     * Reassigned from TestHost.up() before every test; read by tests that edit a device row or
     * inspect stored records.
     */
    private BackendServer server;
    /**
     * Set by openMap and kept so a test can drive the map's lifecycle later, as the city switch
     * does with pause and resume.
     */
    private ActivityController<BMapGroupList> mapController;

    @Before
    public void setUp() {
        server = TestHost.up();
    }

    // ---- the map (BMapGroupList)

    @Test
    public void mapShowsCamerasAndPlaysAnOpenOne() {
        // The trial user, with no stored credentials, sees the city title, the map centred on the
        // open camera and a red pin drawn at the centre pixel, computed with integer halves of the
        // view size.
        BMapGroupList map = openMap(null);
        assertEquals("梅州市", text(map, R.id.top_title_text));
        assertCentre(map, 24.2890, 116.1220);
        MapView view = (MapView) map.findViewById(R.id.bmap_view);
        assertTrue(drawn(map).contains("drawable/pin_red at (" + view.getWidth() / 2 + "," + view.getHeight() / 2 + ")"));
        // Tapping the pin fills the static popup with the camera name; clicking the popup must
        // start the video screen and leave mz-cam-1 as the device to play.
        tap(map, 24.2890, 116.1220);
        assertEquals("梅江桥", text(BMapGroupList.mPopView, R.id.pop_name));
        BMapGroupList.mPopView.performClick();
        TestHost.nextStarted(NewEnadlePtzAndPlayDevice.class);
        assertEquals("mz-cam-1", DataCache.getInstance().getCurrentPalyDevice().getId());
    }

    /**
     * Clears both the current and the default product after the first map has loaded, then builds
     * a fresh map from the same intent, so the new screen runs with no product at all. Only the
     * default product is restored in finally.
     */
    @Test
    public void mapAndGroupsOpenWithoutACurrentProduct() {
        BMapGroupList map = openMap(MEMBER);
        FindproductlistResp product = DataCache.getInstance().getDefautFindproductlistResp();
        DataCache.getInstance().setCurrentFindproductlistResp(null);
        DataCache.getInstance().setDefautFindproductlistResp(null);
        try {
            map = Robolectric.buildActivity(BMapGroupList.class, map.getIntent()).setup().get();
            tap(map, 24.2890, 116.1220);
            assertEquals("梅江桥", text(BMapGroupList.mPopView, R.id.pop_name));
            // A locked camera offers membership, but with no product there is no number to order by.
            tap(map, 24.3058, 116.1266);
            BMapGroupList.mPopView.performClick();
            assertNoMembershipSms();
            // With no product, the group list opened from the map must still show all four groups
            // in their usual order.
            map.findViewById(R.id.top_right).performClick();
            assertEquals("[常用路线, 全部视频, 城区路段, 高速路段]", groupTitles(list(TestHost.follow(GroupList.class))));
        } finally {
            DataCache.getInstance().setDefautFindproductlistResp(product);
        }
    }

    /**
     * For a non-member every pin uses the yellow-gray image and none is red; the locked camera's
     * popup answers with a toast, then the membership dialog, whose confirm button must send the
     * order SMS.
     */
    @Test
    public void mapOffersMembershipForALockedCamera() {
        BMapGroupList map = openMap(NOT_MEMBER);
        assertTrue(drawn(map).contains("drawable/pin_yellow_gray"));
        assertFalse(drawn(map).contains("drawable/pin_red"));
        tap(map, 24.3058, 116.1266);
        assertEquals("梅龙高速入口", text(BMapGroupList.mPopView, R.id.pop_name));
        // Reset right before the click, so TestHost.toast() can only report a toast caused by that
        // click.
        ShadowToast.reset();
        BMapGroupList.mPopView.performClick();
        assertEquals("暂未开放！", TestHost.toast());
        assertMembershipSms();
    }

    @Test
    public void mapPlaysTheTappedCameraThatHasNoPosition() {
        // The server row is edited in place, so its values are copied first and written back in
        // finally as soon as the map has loaded, whether or not opening succeeded; only the map's
        // load sees the -1 coordinates.
        Map<String, String> camera = server.find("device", "id", "mz-cam-2");
        Map<String, String> kept = new HashMap<String, String>(camera);
        camera.put("latitude", "-1");
        camera.put("longitude", "-1");
        BMapGroupList map;
        try {
            map = openMap(NOT_MEMBER);
        } finally {
            camera.putAll(kept);
        }
        tap(map, 24.2890, 116.1220);
        BMapGroupList.mPopView.performClick();
        TestHost.nextStarted(NewEnadlePtzAndPlayDevice.class);
        assertEquals("mz-cam-2", DataCache.getInstance().getCurrentPalyDevice().getId());
    }

    @Test
    public void mapFollowsPositionAndLiveTraffic() {
        // The position button before any location fix gives the failure toast. Once a GPS fix
        // arrives the map centres on it, and after panning to 24.0, 116.0 (GeoPoint takes
        // microdegrees, hence 24000000 and 116000000) the button brings the centre back to the
        // fix.
        BMapGroupList map = openMap(null);
        ShadowToast.reset();
        map.findViewById(R.id.position_btn).performClick();
        assertEquals("定位失败！原因：可能网络不顺畅，请确认网络运行的顺畅性！", TestHost.toast());
        fix(24.30, 116.10);
        assertCentre(map, 24.30, 116.10);
        ((MapView) map.findViewById(R.id.bmap_view)).getController().animateTo(new GeoPoint(24000000, 116000000));
        map.findViewById(R.id.position_btn).performClick();
        assertCentre(map, 24.30, 116.10);
        // The first line of the canvas description is the map colour, as drawn() records it; the
        // routine button must change it, and the congestion button must show a loading toast and
        // restore the colour seen before.
        String traffic = drawn(map).split("\n")[0];
        map.findViewById(R.id.routine_btn).performClick();
        assertNotEquals(traffic, drawn(map).split("\n")[0]);
        ShadowToast.reset();
        map.findViewById(R.id.congestion_btn).performClick();
        assertEquals("正在加载实时路况，请耐心等候……", TestHost.toast());
        assertEquals(traffic, drawn(map).split("\n")[0]);
    }

    @Test
    public void mapInCityPositionModeStaysOnTheCameras() {
        // Written before openMap so the map starts with city positioning on; with it set, a later
        // GPS fix must leave the centre on the camera rather than move it to the fix.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
                .putBoolean(AppStaticData.IS_POSITION_CITY, true).commit();
        BMapGroupList map = openMap(null);
        fix(24.30, 116.10);
        assertCentre(map, 24.2890, 116.1220);
    }

    @Test
    public void mapSwitchesCityAndOpensGroupList() {
        BMapGroupList map = openMap(null);
        try {
            // The title opens the city page with the map's class name as the "from" extra; picking
            // row 1 and confirming must finish that page. The map is then paused and resumed so it
            // passes through resume again and must show the new city, whose camera answers a tap.
            map.findViewById(R.id.top_title_text).performClick();
            Intent intent = TestHost.nextStarted(SwicthCityPage.class);
            assertEquals(BMapGroupList.class.getName(), intent.getStringExtra("from"));
            SwicthCityPage cities = Robolectric.buildActivity(SwicthCityPage.class, intent).setup().get();
            ListView list = (ListView) cities.findViewById(R.id.city_list);
            list.performItemClick(null, 1, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestHost.waitUntil("the city switch", cities::isFinishing);
            mapController.pause().resume();
            assertEquals("广州市", text(map, R.id.top_title_text));
            tap(map, 23.1352, 113.3288);
            assertEquals("天河立交", text(BMapGroupList.mPopView, R.id.pop_name));
        } finally {
            // isChangeCity is static and outlives this activity, so it is reset in finally for the
            // tests that run afterwards.
            AppStaticData.isChangeCity = false;
        }
        // top_right must open the group list and top_left must finish the map.
        map.findViewById(R.id.top_right).performClick();
        TestHost.nextStarted(GroupList.class);
        map.findViewById(R.id.top_left).performClick();
        assertTrue(map.isFinishing());
    }

    // ---- the group list (GroupList)

    @Test
    public void groupListShowsFavouritesAndOpenGroups() {
        // A member sees four groups in a fixed order with favourites first, and group 3, locked
        // for the trial user, expands and lists its camera.
        GroupList groups = openGroups(MEMBER);
        ExpandableListView list = list(groups);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("[常用路线, 全部视频, 城区路段, 高速路段]", groupTitles(list));
        assertEquals("江南路口", list.getExpandableListAdapter().getChild(0, 0));
        clickGroup(list, 3);
        assertTrue(list.isGroupExpanded(3));
        assertEquals("梅龙高速入口", list.getExpandableListAdapter().getChild(3, 0));
        // The favourite is played from the intent the child click started; the player's DataSource
        // must carry IMAGIA as CPU type and the camera id as username, unlike the mz-cam-1 values
        // checked in videoPlaysTheChosenCamera.
        clickGroup(list, 0);
        clickChild(list, 0, 0);
        Intent video = TestHost.nextStarted(NewEnadlePtzAndPlayDevice.class);
        DataSource played = play(video);
        assertEquals("IMAGIA", played.getCpuType());
        assertEquals("mz-cam-2", played.getUsername());
    }

    @Test
    public void groupListRefusesLockedGroupToTrialUser() {
        // The trial user gets a toast and the membership dialog at group 3; that dialog is
        // dismissed so the child click raises a dialog of its own. With both products cleared the
        // prompt still appears but no SMS may start, and finally restores only the default
        // product.
        ExpandableListView list = list(openGroups(null));
        ShadowToast.reset();
        clickGroup(list, 3);
        assertEquals("此设备组暂未未开放", TestHost.toast());
        assertEquals(ORDER, TestHost.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowToast.reset();
        clickChild(list, 3, 0);
        assertEquals("此设备暂未未开放", TestHost.toast());
        assertMembershipSms();
        FindproductlistResp product = DataCache.getInstance().getDefautFindproductlistResp();
        DataCache.getInstance().setCurrentFindproductlistResp(null);
        DataCache.getInstance().setDefautFindproductlistResp(null);
        try {
            clickGroup(list, 3);
            assertNoMembershipSms();
        } finally {
            DataCache.getInstance().setDefautFindproductlistResp(product);
        }
    }

    @Test
    public void favouritesTickAndUntick() {
        // Ticking mz-cam-1 in group 2 must store it after the existing mz-cam-2 and add its name
        // as the second favourites row; unticking that row from group 0 removes it again. Every
        // checkBox call binds a fresh row, so each check reads the adapter's data after the
        // submit.
        GroupList groups = openGroups(MEMBER);
        ExpandableListView list = list(groups);
        clickGroup(list, 2);
        ShadowToast.reset();
        checkBox(list, 2, 0).performClick();
        assertEquals("提交成功", TestHost.toast());
        assertEquals("[mz-cam-2, mz-cam-1]", favourites(MEMBER));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("梅江桥", list.getExpandableListAdapter().getChild(0, 1));

        ShadowToast.reset();
        checkBox(list, 0, 1).performClick();
        assertEquals("提交成功", TestHost.toast());
        assertEquals("[mz-cam-2]", favourites(MEMBER));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /**
     * The first tick succeeds; the following untick meets a failing submit, shown by the failure
     * toast, and the box must stay ticked with two favourites left in group 0.
     */
    @Test
    public void favouriteRefusedByTheServerStaysAsItWas() {
        GroupList groups = openGroups(MEMBER);
        ExpandableListView list = list(groups);
        ShadowToast.reset();
        checkBox(list, 2, 0).performClick();
        assertEquals("提交成功", TestHost.toast());
        // Armed just before the one click it is meant to affect, the untick.
        server.unavailableOnce("service.example", "configmygroup");
        ShadowToast.reset();
        checkBox(list, 2, 0).performClick();
        assertEquals("提交失败", TestHost.toast());
        assertTrue(checkBox(list, 2, 0).isChecked());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        ShadowToast.reset();
        checkBox(list, 2, 0).performClick();
        assertEquals("提交成功", TestHost.toast());
        assertEquals("[mz-cam-2]", favourites(MEMBER));
        // Accepted, but the favourites can't be fetched again: the list shows the submitted ones,
        // and the next submit starts from them.
        server.unavailableOnce("service.example", "mydevicelist");
        checkBox(list, 2, 0).performClick();
        // The submit's follow-up fetch runs behind the screen's progress dialog, so waiting for
        // that dialog to close orders the assertions after the failed fetch.
        TestHost.waitUntil("the fetch", () -> !groups.progressDialog.isShowing());
        assertTrue(checkBox(list, 2, 0).isChecked());
        assertEquals("梅江桥", list.getExpandableListAdapter().getChild(0, 1));
        ShadowToast.reset();
        checkBox(list, 0, 1).performClick();
        assertEquals("提交成功", TestHost.toast());
        assertEquals("[mz-cam-2]", favourites(MEMBER));
    }

    /**
     * A favourite whose camera has no name shows an empty title; unticking it must empty both the
     * stored list and the favourites group.
     */
    @Test
    public void favouriteWithoutNameUnticks() {
        ExpandableListView list = list(openGroups(NAMELESS_FAVOURITE));
        // getChildView with a null convertView inflates a new row, so the title read is what the
        // adapter binds now.
        assertEquals("", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.child_title));
        ShadowToast.reset();
        checkBox(list, 0, 0).performClick();
        assertEquals("提交成功", TestHost.toast());
        assertEquals("[]", favourites(NAMELESS_FAVOURITE));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void favouritesAreClosedToTrialUser() {
        // The trial user's tick must be refused with a toast, leave the box unticked and store no
        // favourite row under the username TEST.
        ExpandableListView list = list(openGroups(null));
        clickGroup(list, 2);
        CheckBox box = checkBox(list, 2, 0);
        ShadowToast.reset();
        box.performClick();
        assertEquals("体验用户暂时没有开放收藏功能!", TestHost.toast());
        assertFalse(box.isChecked());
        assertEquals("[]", favourites("TEST"));
    }

    // ---- the video (NewEnadlePtzAndPlayDevice)

    @Test
    public void videoPlaysTheChosenCamera() {
        // RTP_OVER_TCP is stored before the screen is created; the player's DataSource must then
        // report TCP streaming along with the camera's RTSP URL, credentials and a single server
        // address equal to that URL's host and port.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
                .putBoolean("RTP_OVER_TCP", true).commit();
        ActivityController<NewEnadlePtzAndPlayDevice> video = openVideo("mz-cam-1");
        DataSource played = played();
        assertEquals("rtsp://127.0.0.1:554/mz/cam1", played.getRtspUrl());
        assertEquals("HXWS", played.getCpuType());
        assertEquals("viewer", played.getUsername());
        assertEquals("viewer01", played.getPassword());
        assertArrayEquals(new InetSocketAddress[] { new InetSocketAddress("127.0.0.1", 554) }, played.getRtspServers());
        assertTrue(played.isStreamUsingTCP());
        // show() makes the window visible, so views have real positions: the name must sit below
        // the player and above the ad strip, and the ad must start inside the window.
        NewEnadlePtzAndPlayDevice screen = show(video);
        assertEquals("梅江桥", text(screen, R.id.current_device_name));
        View name = screen.findViewById(R.id.current_device_name);
        int[] nameAt = new int[2];
        name.getLocationInWindow(nameAt);
        int[] adAt = new int[2];
        screen.findViewById(R.id.layout_palydevice_ad).getLocationInWindow(adAt);
        assertTrue(name.getHeight() > 0);
        assertTrue(nameAt[1] >= screen.findViewById(R.id.cameraView).getBottom());
        assertTrue(nameAt[1] + name.getHeight() <= adAt[1]);
        assertTrue(adAt[1] < screen.getWindow().getDecorView().getHeight());
        // The direction image must be the platform's up arrow turned a quarter turn: the shown
        // bitmap swaps the arrow's sides, so a 20 by 40 source would show as 40 by 20.
        Bitmap arrow = BitmapFactory.decodeResource(screen.getResources(), android.R.drawable.arrow_up_float);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.direction_img)).getDrawable()).getBitmap();
        assertEquals(arrow.getHeight(), shown.getWidth());
        assertEquals(arrow.getWidth(), shown.getHeight());
    }

    @Test
    public void videoGoesFullScreenAndCloses() {
        ActivityController<NewEnadlePtzAndPlayDevice> video = openVideo("mz-cam-1");
        NewEnadlePtzAndPlayDevice screen = show(video);
        View name = screen.findViewById(R.id.current_device_name);
        // Long-pressing the player requests landscape and hides the name; the qualifier change and
        // configurationChange() then act out the actual turn.
        screen.findViewById(R.id.cameraView).performLongClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, name.getVisibility());
        // The phone turns after the request; the player then fills the landscape display.
        RuntimeEnvironment.setQualifiers("+land");
        video.configurationChange();
        Point display = new Point();
        screen.getWindowManager().getDefaultDisplay().getSize(display);
        View player = screen.findViewById(R.id.cameraView);
        // Compared as "WxH" strings so a failure shows both sizes at once.
        assertEquals(display.x + "x" + display.y, player.getLayoutParams().width + "x" + player.getLayoutParams().height);
        // The first Back only leaves full screen (portrait again, name visible, not finishing);
        // the second Back finishes the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoRotatesAdsAndOpensOne() {
        // Counted before this screen opens, since rotation threads from earlier tests may still be
        // alive; the later checks are relative to this baseline.
        long rotations = adRotations();
        ActivityController<NewEnadlePtzAndPlayDevice> video = openVideo("mz-cam-1");
        NewEnadlePtzAndPlayDevice screen = show(video);
        ImageView ad = (ImageView) screen.findViewById(R.id.ad_img);
        List<Integer> colours = new ArrayList<Integer>();
        // The ad bitmaps differ in colour, so the pixel at (1,1) tells them apart; the wait ends
        // once two distinct colours have been seen, so the rotation has advanced at least once.
        TestHost.waitUntil("two ads shown", () -> {
            if (ad.getDrawable() instanceof BitmapDrawable) {
                int colour = ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(1, 1);
                if (!colours.contains(colour)) {
                    colours.add(colour);
                }
            }
            return colours.size() == 2;
        });
        // The click must open the web page for ad 4 or 5, whichever was showing, and a click
        // record with username TEST must become the latest one.
        ad.performClick();
        Intent page = TestHost.nextStarted(ShowWebPage.class);
        String url = page.getStringExtra("SHOW_URL");
        assertTrue(url, url.matches("http://service.example:8080/ad/[45].html"));
        TestHost.waitUntil("the click recorded", () -> !server.records("adclick").isEmpty()
                && "TEST".equals(server.records("adclick").get(server.records("adclick").size() - 1).get("username")));
        // The web page covers the video screen, which closes; its ad rotation ends with it.
        assertEquals(rotations + 1, adRotations());
        // Destroying the screen must end its rotation thread, bringing the count back to the
        // baseline.
        video.pause().stop().destroy();
        TestHost.waitUntil("the ad rotation's end", () -> adRotations() == rotations);
    }

    @Test
    public void videoShowsCameraMap() {
        // The top-right button shows a popup named after the camera; the test waits until the
        // image's content description is cleared, then requires a bitmap in it. The close button
        // hides the popup and top_left finishes the screen.
        NewEnadlePtzAndPlayDevice screen = show(openVideo("mz-cam-1"));
        screen.findViewById(R.id.top_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("梅江桥", text(pop.getContentView(), R.id.ipcamOsd));
        ImageView image = (ImageView) pop.getContentView().findViewById(R.id.device_image);
        TestHost.waitUntil("the map image", () -> image.getContentDescription() == null);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        pop.getContentView().findViewById(R.id.close_btn).performClick();
        assertFalse(pop.isShowing());
        screen.findViewById(R.id.top_left).performClick();
        assertTrue(screen.isFinishing());
    }

    // ---- the rtsp package

    @Test
    public void describeRequestNamesTheDeviceAndCredentials() {
        // Builds a DESCRIBE for a source with credentials, device type and channel 2; the command
        // must open with the URL and RTSP/1.0, carry Auth, DeviceType and CH headers, and end with
        // an empty line.
        DataSource source = new DataSource();
        source.setRtspUrl("rtsp://127.0.0.1:554/mz/cam1");
        source.setUsername("viewer");
        source.setPassword("viewer01");
        source.setCpuType("HXWS");
        source.setCh(2);
        Session session = new Session(source);
        DescribeRequest describe = new DescribeRequest(session);
        String first = describe.getCommand();
        assertTrue(first, first.startsWith("DESCRIBE rtsp://127.0.0.1:554/mz/cam1 RTSP/1.0\r\nCSeq: 1\r\n"));
        assertTrue(first, first.contains("\r\nAuth: dmlld2VyOnZpZXdlcjAx\r\n"));
        assertTrue(first, first.contains("\r\nDeviceType: HXWS\r\n"));
        assertTrue(first, first.contains("\r\nCH: 2\r\n"));
        assertTrue(first, first.endsWith("\r\n\r\n"));
        // Each build takes a new sequence number: the text above had CSeq 1, so the bytes fetched
        // next must carry CSeq 2.
        assertTrue(new String(describe.getCommandBytes()).contains("\r\nCSeq: 2\r\n"));
    }

    // ---- helpers

    /** Signs in (null: the trial user on Wi-Fi), opens the home tile 路况 and follows it to the map. */
    private BMapGroupList openMap(String user) {
        // Only a named user writes credentials; the nested ternary gives MEMBER and NOT_MEMBER
        // their own passwords and every other name, such as NAMELESS_FAVOURITE, the third.
        if (user != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
                    .putString("USERNAME", user).putString("PASSWORD", MEMBER.equals(user) ? "150015"
                            : NOT_MEMBER.equals(user) ? "160016" : "170017")
                    .commit();
        }
        Activity home = TestHost.tab(TestHost.home());
        View tile = home.findViewById(R.id.home_btn1);
        // Clicking before the tile has a listener would do nothing, so the test waits for
        // hasOnClickListeners first.
        TestHost.waitUntil("the home modules", tile::hasOnClickListeners);
        tile.performClick();
        // The intent the tile started is replayed into a fresh controller, and setup() takes the
        // map through create, start, resume and visible.
        mapController = Robolectric.buildActivity(BMapGroupList.class, TestHost.nextStarted(BMapGroupList.class)).setup();
        return mapController.get();
    }

    private GroupList openGroups(String user) {
        // The group list is reached as a user reaches it, through the map's top-right button.
        openMap(user).findViewById(R.id.top_right).performClick();
        return TestHost.follow(GroupList.class);
    }

    /** Opens the video screen as its openers do: the camera set as the one to play, no extras. */
    private ActivityController<NewEnadlePtzAndPlayDevice> openVideo(String id) {
        TestHost.home();
        // Waits until media servers for the TEST account are cached before the screen is created.
        TestHost.waitUntil("the media servers", () -> DataCache.getInstance().getCurrentAccoutMediaServers().get("TEST") != null);
        // The matching device becomes the one to play; with no match the previously set device
        // stays, so an unknown id does not fail here.
        for (Object device : DataCache.getInstance().getDevices().getDatas()) {
            if (id.equals(((DevicelistResp) device).getId())) {
                DataCache.getInstance().setCurrentPalyDevice((DevicelistResp) device);
            }
        }
        // Only create() runs, letting each test decide whether to show() the screen or read
        // played() first.
        return Robolectric.buildActivity(NewEnadlePtzAndPlayDevice.class,
                new Intent(RuntimeEnvironment.getApplication(), NewEnadlePtzAndPlayDevice.class)).create();
    }

    /** The threads running a video screen's ad rotation. */
    private static long adRotations() {
        // Counts live threads, not frames: a thread counts once if any frame in its stack belongs
        // to the AdRotationTask inner class.
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().endsWith("NewEnadlePtzAndPlayDevice$AdRotationTask"))).count();
    }

    private static NewEnadlePtzAndPlayDevice show(ActivityController<NewEnadlePtzAndPlayDevice> video) {
        // Steps run in lifecycle order; visible() attaches the window so layout sizes and
        // positions are real.
        return video.start().postCreate(null).resume().visible().get();
    }

    private static DataSource play(Intent video) {
        // Creates the screen from the intent a test captured, then returns what played() finds.
        Robolectric.buildActivity(NewEnadlePtzAndPlayDevice.class, video).create();
        return played();
    }

    /** The DataSource the player reports having started, found among the main looper's tasks. */
    private static DataSource played() {
        // Walks the main looper's pending messages as a linked list (mMessages, then each
        // message's next) before running one task, so a PLAY_STARTED message is read while still
        // queued; after 200 rounds without one the test fails.
        for (int i = 0; i < 200; i++) {
            for (Message m = (Message) field(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                    m = (Message) field(m, "next")) {
                if (m.what == PlayerCtrl.PLAY_STARTED && m.obj instanceof DataSource) {
                    return (DataSource) m.obj;
                }
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        throw new AssertionError("the player never started");
    }

    /**
     * getDeclaredField looks only at the owner's exact runtime class, not its superclasses; any
     * reflective failure becomes an AssertionError carrying the cause.
     */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertMembershipSms() {
        // Confirms the latest dialog and idles the looper so the click's work runs; the next
        // started activity must then be the SMS, and getNextStartedActivity consumes it.
        assertEquals(ORDER, TestHost.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10655001", sms.getDataString());
        assertEquals("KTMZLK", sms.getStringExtra("sms_body"));
    }

    private static void assertNoMembershipSms() {
        // Same dialog and click, but no activity may have been started afterwards.
        assertEquals(ORDER, TestHost.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String favourites(String user) {
        // Keeps record order, so "[mz-cam-2, mz-cam-1]" means mz-cam-1 was stored after mz-cam-2;
        // a user with no rows gives "[]".
        List<String> ids = new ArrayList<String>();
        for (Map<String, String> row : server.records("favourite")) {
            if (user.equals(row.get("username"))) {
                ids.add(row.get("deviceid"));
            }
        }
        return ids.toString();
    }

    private static ExpandableListView list(GroupList groups) {
        return (ExpandableListView) groups.findViewById(R.id.group_list_expandableListView);
    }

    private static String groupTitles(ExpandableListView list) {
        List<Object> titles = new ArrayList<Object>();
        // Titles are whatever getGroup returns, joined by List.toString into the "[a, b]" form the
        // tests compare.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            titles.add(list.getExpandableListAdapter().getGroup(g));
        }
        return titles.toString();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // Clicks at the flat position of the packed group position with the group index as id,
        // then idles the looper so toasts and dialogs posted by the click exist before any
        // assertion.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // A freshly bound row is passed as the clicked view instead of null, with the child index
        // as id.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tick box of a camera row as the list binds it. */
    private static CheckBox checkBox(ExpandableListView list, int group, int child) {
        // With a null convertView each call builds a new row, so two calls return different
        // CheckBox objects bound to the same data; isChecked reflects the data at binding time.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return (CheckBox) row.findViewById(R.id.multiple_checkbox);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A tap (down + up) just above the point, inside a marker standing on it. */
    private static void tap(BMapGroupList map, double latitude, double longitude) {
        MapView view = (MapView) map.findViewById(R.id.bmap_view);
        // Both events share one timestamp and one spot, so the pair is a tap with no movement or
        // delay; idle then lets the map's tap handling run.
        Point at = view.getProjection().toPixels(point(latitude, longitude), null);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the map shows, as Robolectric's canvas records it: its colour, then each marker and where. */
    private static String drawn(BMapGroupList map) {
        MapView view = (MapView) map.findViewById(R.id.bmap_view);
        // Robolectric's shadow canvas records draw calls as text rather than pixels, so
        // getDescription lists them; the bitmap only needs the view's size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    private static void assertCentre(BMapGroupList map, double latitude, double longitude) {
        MapView view = (MapView) map.findViewById(R.id.bmap_view);
        // The centre is the view size halved with integer division, so a 480 by 800 view has it at
        // (240, 400), and the projected coordinate must land on exactly that pixel.
        assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2),
                view.getProjection().toPixels(point(latitude, longitude), null));
    }

    private static GeoPoint point(double latitude, double longitude) {
        // Degrees become microdegrees, truncated toward zero: 24.0 gives 24000000, the form passed
        // directly to animateTo in mapFollowsPositionAndLiveTraffic.
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    private static void fix(double latitude, double longitude) {
        // The fix carries the current time; simulateLocation hands it to the location manager's
        // listeners and idle runs whatever they post.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
