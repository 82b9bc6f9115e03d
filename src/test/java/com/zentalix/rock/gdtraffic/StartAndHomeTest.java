/*
 * Robolectric tests that drive the traffic app from its splash screen through sign-in, the home
 * tab, weather, rotating ads, home modules, the city switch, exit and the standalone web pages,
 * checking what the screens show and what the stub backend records. Each test starts screens
 * through the TestHost helpers and then polls with waitUntil, because loading runs in the
 * background and results arrive later. Assertions read shared state: the "SETTING_Infos"
 * preferences, the DataCache singleton, the static tab host and the BackendServer's tables and
 * request records. Tests that edit a server table copy its rows first and put them back in a
 * finally block, in the same list object the server holds.
 */
package com.zentalix.rock.gdtraffic;

import static com.zentalix.rock.gdtraffic.TestHost.follow;
import static com.zentalix.rock.gdtraffic.TestHost.home;
import static com.zentalix.rock.gdtraffic.TestHost.launch;
import static com.zentalix.rock.gdtraffic.TestHost.network;
import static com.zentalix.rock.gdtraffic.TestHost.nextStarted;
import static com.zentalix.rock.gdtraffic.TestHost.tab;
import static com.zentalix.rock.gdtraffic.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.AboutPage;
import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.ConfigPage;
import com.zentalix.rock.gdtraffic.activity.ContactsAssistantPage;
import com.zentalix.rock.gdtraffic.activity.ExitPage;
import com.zentalix.rock.gdtraffic.activity.HelpPage;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.LoginPage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.ShowWebPage;
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.activity.TrafficQueryTypePage;
import com.zentalix.rock.gdtraffic.activity.TravelServicePage;
import com.zentalix.rock.gdtraffic.activity.WeatherPage;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.rock.gdtraffic.activity.business.BMapGroupList;
import com.zentalix.rock.gdtraffic.activity.business.JXNCTrafficInfoList;
import com.zentalix.rock.gdtraffic.activity.business.LimitRoadInfoList;
import com.zentalix.rock.gdtraffic.activity.business.TrafficInfoList;
import com.zentalix.rock.gdtraffic.activity.gdunicom.GdUnicomDeviceList;
import com.zentalix.rock.gdtraffic.activity.supereyes.HNSupereyeWSYDeviceList;
import com.zentalix.rock.gdtraffic.vo.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import stubs.server.BackendServer;

/** Start and home: splash, sign-in, home data, weather, ads, modules, city, exit, tabs, web pages. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    /**
     * Stub backend for the current test; its tables feed the app's requests and its records log
     * what the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Taken before every test so each one can read and edit the backend's tables and records.
        server = TestHost.up();
    }

    /**
     * The app's own preferences file, read directly to check saved user names, passwords, app id
     * and city id.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
    }

    /**
     * Casts the view to TextView, so the id must name a text view or the call throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Maps a drawable to the resource id Robolectric recorded for it; a null drawable gives 0, so
     * a comparison with a real id fails instead of throwing.
     */
    private static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Waits for a dialog with that message (not the progress spinner) and returns it. */
    private static AlertDialog seeDialog(String message) {
        // The message goes through String.valueOf, so a dialog with no message reads as "null" and
        // never matches; the progress spinner is skipped because its message differs.
        waitUntil("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void seeToast(String text) {
        waitUntil("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * Home data counts as loaded once the cached device list is non-empty.
     */
    private static void waitForHomeData() {
        waitUntil("the home data", () -> !DataCache.getInstance().getDevices().getDatas().isEmpty());
    }

    /**
     * Always clicks on the latest dialog, so the caller must first have waited for the right one
     * to show.
     */
    private static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        return dialog;
    }

    /** The account of the last active-user report: the user the home tab signed in. */
    private String reportedAccount() {
        List<Map<String, String>> reports = server.records("reportactiveuser");
        // Takes the newest record; with no report at all, size() - 1 is -1 and get throws.
        return reports.get(reports.size() - 1).get("account");
    }

    private static String loadedUrl(Activity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // Polls until the shadow web view has loaded some URL, since pages may load after setup
        // returns.
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Hands a finished screen's result to the screen that asked for it (request code 0). */
    private static void deliverResult(Activity to, Activity finished) {
        // onActivityResult is protected, so it is called by reflection with the result code and
        // intent the finished screen set.
        ReflectionHelpers.callInstanceMethod(to, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
    }

    /** Picks a row of SwicthCityPage's list and confirms; returns the confirmation's message. */
    private static String pickCity(SwicthCityPage page, int row) {
        ListView list = (ListView) page.findViewById(R.id.city_list);
        // Builds the row's view from the list's own adapter so the click carries a real view,
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Waits for a dialog that has a negative button, which tells the confirmation apart from a
        // progress dialog.
        waitUntil("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE) != null);
        // The message is read before the click, because clicking may dismiss the dialog and open
        // another.
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return message;
    }

    /**
     * On Wi-Fi the splash shows its background and loads the counting page, then starts the main
     * screen and finishes itself; the app id is saved on the way.
     */
    @Test
    public void start() {
        network(ConnectivityManager.TYPE_WIFI);
        WellcomePage splash = launch();
        assertEquals(R.drawable.wellcome, resId(splash.findViewById(R.id.wellcome_form).getBackground()));
        assertEquals("http://service.example:8080/sum/count.html",
                shadowOf((WebView) splash.findViewById(R.id.webview_wellcome)).getLastLoadedUrl());
        BottomMenuHomePage main = follow(BottomMenuHomePage.class);
        assertEquals(WellcomePage.class.getName(), main.getIntent().getStringExtra("from"));
        assertTrue(splash.isFinishing());
        assertTrue(tab(main) instanceof HomePage);
        assertEquals("GDUN-TRFC", settings().getString("K_APP_ID", ""));
    }

    /**
     * A saved app id that the app treats as stopped should end in System.exit(0) once its dialog
     * is confirmed.
     */
    @Test
    public void stoppedAppIdClosesTheProgram() {
        settings().edit().putString("K_APP_ID", "CMGD-TRFC").commit();
        SecurityManager old = System.getSecurityManager();
        // The replacement manager turns System.exit into a SecurityException carrying the status,
        // so the test can see the exit instead of the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, including putting the old manager back in the
            // finally block.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // Stays null unless an exit was caught, which makes the final assertion fail.
        String exit = null;
        // The controller is taken before setup so the splash can still be checked after setup
        // throws.
        ActivityController<WellcomePage> splash = TestHost.starting();
        try {
            try {
                splash.setup();
                seeDialog("此应用程序现已停止使用.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The condition is never true, so this wait ends only when the exit check throws.
                waitUntil("the exit", () -> false);
            } catch (SecurityException e) {
                // The exit thrown straight up to the test.
                exit = e.getMessage();
            } catch (RuntimeException e) {
                // The exit wrapped in another runtime exception, such as one rethrown from a
                // looper or background task; its cause carries the message.
                exit = e.getCause() == null ? null : e.getCause().getMessage();
            }
        } finally {
            // Restored even when the assertions would fail, so later tests run with the old
            // manager.
            System.setSecurityManager(old);
        }
        assertEquals("exit 0", exit);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void backOnSplashAsksToExit() {
        network(ConnectivityManager.TYPE_WIFI);
        WellcomePage splash;
        synchronized (server) { // holds the base info back while the splash shows
            splash = launch();
            assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            seeDialog("你确定要退出程序吗?");
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            waitUntil("the splash to close", splash::isFinishing);
        }
        // After the lock is released the held response goes through, and the main screen's intent
        // is still expected as the next one started.
        nextStarted(BottomMenuHomePage.class);
    }

    /**
     * With no saved user on the default network the account reported and saved is the trial one,
     * "TEST".
     */
    @Test
    public void signInTrialUserOnWifi() {
        home();
        assertEquals("TEST", reportedAccount());
        assertEquals("TEST", settings().getString("USERNAME", ""));
    }

    /**
     * A saved user with a password the server accepts is reported as that account and gets its one
     * personal device.
     */
    @Test
    public void signInSavedUser() {
        settings().edit().putString("USERNAME", "13800000001").putString("PASSWORD", "123456").commit();
        home();
        assertEquals("13800000001", reportedAccount());
        assertEquals(1, DataCache.getInstance().getMyDevices().size());
    }

    /**
     * On a mobile network the number comes from the server's line lookup, and the password it
     * returns is saved.
     */
    @Test
    public void signInPhoneUserOnMobileNetwork() {
        network(ConnectivityManager.TYPE_MOBILE);
        launch();
        follow(BottomMenuHomePage.class);
        waitForHomeData();
        assertEquals("13800000003", reportedAccount());
        assertEquals("246810", settings().getString("PASSWORD", ""));
    }

    @Test
    public void signInFallsBackToTrialUserWhenTheNetworkGivesNoNumber() {
        // The mobile line table is emptied so the lookup finds no number; a copy of its rows is
        // kept for restoring.
        List<Map<String, String>> lines = server.table("mobileline");
        List<Map<String, String>> kept = new ArrayList<Map<String, String>>(lines);
        lines.clear();
        try {
            network(ConnectivityManager.TYPE_MOBILE);
            launch();
            follow(BottomMenuHomePage.class);
            seeToast("GPRS 获取用户异常，现已切换到默认登录账号!");
            waitForHomeData();
        } finally {
            // Rows go back into the same list object, because the server keeps its reference to
            // it.
            lines.addAll(kept);
        }
        assertEquals("TEST", reportedAccount());
    }

    @Test
    public void noNetworkShowsSystemTip() {
        // A null active network makes the connectivity check see no connection at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        follow(BottomMenuHomePage.class);
        assertEquals("系统提示.", String.valueOf(shadowOf(seeDialog("对不起,您的网络暂不可用,此应用需使用3G网络或WIFI无线网络.")).getTitle()));
    }

    /** A saved user whose password the server no longer accepts: login fails, loading goes on and fails. */
    private BottomMenuHomePage homeWithStalePassword() {
        // The saved password does not match the server's, so login fails while the user name stays
        // in place.
        settings().edit().putString("USERNAME", "13800000001").putString("PASSWORD", "stale").commit();
        network(ConnectivityManager.TYPE_WIFI);
        launch();
        BottomMenuHomePage main = follow(BottomMenuHomePage.class);
        assertEquals("获取数据出错", String.valueOf(shadowOf(seeDialog("用户名或密码有误.")).getTitle()));
        assertEquals("13800000001", reportedAccount());
        return main;
    }

    /**
     * Confirming the data error dialog switches the main screen to tab 3, the settings tab.
     */
    @Test
    public void failedLoginKeepsLastUserAndDataErrorSettingsOpensTab3() {
        BottomMenuHomePage main = homeWithStalePassword();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // mTabHost is static, so this reads the tab host of the main screen most recently created.
        waitUntil("tab 3", () -> BottomMenuHomePage.mTabHost.getCurrentTab() == 3);
        assertTrue(tab(main) instanceof ConfigPage);
    }

    /**
     * The other button of the same dialog leads to the exit screen instead.
     */
    @Test
    public void dataErrorExitOpensExitPage() {
        homeWithStalePassword();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        nextStarted(ExitPage.class);
    }

    /**
     * For the trial user the home tab shows the product's city and the cache holds that product's
     * four devices and four groups.
     */
    @Test
    public void homeData() {
        HomePage homePage = (HomePage) tab(home());
        assertEquals("梅州市", text(homePage, R.id.top_title_text));
        assertEquals("GDUN-MZ", DataCache.getInstance().getDevices().getProduct().getCode());
        assertEquals(4, DataCache.getInstance().getDevices().getDatas().size());
        assertEquals(4, DataCache.getInstance().getGroups().getDatas().size());
        // Media servers are fetched after the devices, so they are polled for separately, keyed by
        // account.
        waitUntil("the media servers", () -> DataCache.getInstance().getCurrentAccoutMediaServers().get("TEST") != null);
        assertEquals(1, DataCache.getInstance().getCurrentAccoutMediaServers().get("TEST").size());
    }

    @Test
    public void productWithoutCamerasClosesTheProgress() {
        // Every device of the default product is removed so its camera list comes back empty.
        List<Map<String, String>> devices = server.table("device");
        List<Map<String, String>> kept = new ArrayList<Map<String, String>>(devices);
        // The filter runs on the server's live list; the copy made above holds the removed rows.
        devices.removeIf(device -> "GDUN-MZ".equals(device.get("code")));
        try {
            network(ConnectivityManager.TYPE_WIFI);
            launch();
            HomePage homePage = (HomePage) tab(follow(BottomMenuHomePage.class));
            waitUntil("the progress to close", () -> !homePage.progressDialog.isShowing());
        } finally {
            // clear and addAll refill the server's own list instead of swapping in a new one.
            devices.clear();
            devices.addAll(kept);
        }
    }

    /**
     * The weather line on the home title opens the forecast screen, whose right button asks for a
     * city switch.
     */
    @Test
    public void weatherOnTitleOpensWeatherPageWhichChangesCity() {
        HomePage homePage = (HomePage) tab(home());
        TextView weather = (TextView) homePage.findViewById(R.id.weather_tv);
        waitUntil("the weather", () -> "29℃~21℃".equals(weather.getText().toString()));
        // Index 1 of getCompoundDrawables is the top drawable, the weather icon.
        assertEquals(R.drawable.c_01, resId(weather.getCompoundDrawables()[1]));
        weather.performClick();
        WeatherPage page = follow(WeatherPage.class);
        waitUntil("the forecast", () -> "梅州".equals(text(page, R.id.cur_city_name)));
        assertTrue(text(page, R.id.weather_describe_0).contains("天气：多云\n气温：29℃~21℃"));
        assertTrue(text(page, R.id.weather_describe_2).contains("天气：小雨"));
        assertTrue(text(page, R.id.weather_today_idea).startsWith("舒适指数  :  舒适"));
        page.findViewById(R.id.top_right).performClick();
        // The start request is read from the forecast screen's shadow; nothing launches it, so the
        // switch screen is built by hand from that intent.
        Intent asked = shadowOf(page).getNextStartedActivity();
        assertEquals(WeatherPage.class.getName(), asked.getStringExtra("from"));
        SwicthCityPage switchPage = Robolectric.buildActivity(SwicthCityPage.class, asked).setup().get();
        pickCity(switchPage, 1);
        waitUntil("the city switch", switchPage::isFinishing);
        // The switch screen only finished, so its result is handed back by hand, after which the
        // forecast reloads for the new city.
        deliverResult(page, switchPage);
        waitUntil("the new forecast", () -> "广州".equals(text(page, R.id.cur_city_name)));
        assertTrue(text(page, R.id.weather_describe_0).contains("天气：晴\n气温：31℃~24℃"));
    }

    /**
     * After the first ad shows, the next dot must become selected and the first one plain;
     * clicking the ad opens its web page and logs the click.
     */
    @Test
    public void adsRotateAndOpenTheirPage() {
        // The rotation never ends; earlier tests' rotations would hold AsyncTask's serial executor.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            // Daemon threads keep the endless rotation tasks from holding the JVM open after the
            // tests end.
            thread.setDaemon(true);
            return thread;
        }));
        HomePage homePage = (HomePage) tab(home());
        ImageView dot0 = (ImageView) homePage.findViewById(R.id.ad_round0);
        waitUntil("the first ad", () -> resId(dot0.getDrawable()) == R.drawable.select_point);
        assertTrue(((ImageView) homePage.findViewById(R.id.ad_img)).getDrawable() != null);
        waitUntil("the second ad", () -> resId(((ImageView) homePage.findViewById(R.id.ad_round1)).getDrawable()) == R.drawable.select_point);
        assertEquals(R.drawable.point, resId(dot0.getDrawable()));
        homePage.findViewById(R.id.ad_img).performClick();
        Intent page = nextStarted(ShowWebPage.class);
        String url = page.getStringExtra("SHOW_URL");
        // Only the three ad pages the stub serves are accepted.
        assertTrue(url.matches("http://service.example:8080/ad/[123].html"));
        assertEquals("掌上交通", page.getStringExtra("SHOW_TEXT"));
        seeToast("感谢客户支持！欢迎进入！");
        Map<String, String> click = server.records("adclick").get(server.records("adclick").size() - 1);
        // The text between the last slash and the last dot is the ad id: a URL ending in
        // /ad/2.html gives "2", which must match the logged click.
        assertEquals(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')), click.get("advertiseseqid"));
        assertEquals("TEST", click.get("username"));
    }

    /**
     * Destroying the main screen must stop the rotation, so the first dot stays selected.
     */
    @Test
    public void adsStopWhenTheMainScreenCloses() {
        // Same daemon pool as the rotation test, so this rotation does not wait behind an earlier
        // one.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
        network(ConnectivityManager.TYPE_WIFI);
        launch();
        ActivityController<BottomMenuHomePage> main = Robolectric.buildActivity(BottomMenuHomePage.class,
                nextStarted(BottomMenuHomePage.class)).setup();
        waitForHomeData();
        ImageView dot0 = (ImageView) tab(main.get()).findViewById(R.id.ad_round0);
        waitUntil("the first ad", () -> resId(dot0.getDrawable()) == R.drawable.select_point);
        // Takes the main screen through its full shutdown, which is where the rotation is expected
        // to stop.
        main.pause().stop().destroy();
        // Waits three seconds, by its label past the moment the next ad would have shown.
        long end = System.currentTimeMillis() + 3000;
        waitUntil("the next ad's time", () -> System.currentTimeMillis() > end);
        assertEquals(R.drawable.select_point, resId(dot0.getDrawable()));
    }

    private static String label(HomePage homePage, int button) {
        // A module's label is the second child (index 1) of the layout that holds its button.
        return ((TextView) ((RelativeLayout) homePage.findViewById(button).getParent()).getChildAt(1)).getText().toString();
    }

    /**
     * Each of the six default modules shows its label and icon and, when clicked, starts its own
     * screen with the home page as "from".
     */
    @Test
    public void homeModulesOpenTheirScreens() {
        HomePage homePage = (HomePage) tab(home());
        // The sixth label is filled last, so waiting on it means all six are set.
        waitUntil("the modules", () -> label(homePage, R.id.home_btn6).length() > 0);
        int[] buttons = { R.id.home_btn1, R.id.home_btn2, R.id.home_btn3, R.id.home_btn4, R.id.home_btn5, R.id.home_btn6 };
        String[] labels = { "路况", "信息", "公交", "服务", "限行", "联通监控" };
        int[] icons = { R.drawable.a_xml_home_condition, R.drawable.a_xml_home_info, R.drawable.a_xml_home_bus,
                R.drawable.a_xml_home_trip, R.drawable.a_xml_home_limit, R.drawable.a_xml_home_eyes };
        Class<?>[] screens = { BMapGroupList.class, TrafficInfoList.class, TrafficQueryTypePage.class,
                TravelServicePage.class, LimitRoadInfoList.class, GdUnicomDeviceList.class };
        // The arrays are parallel: index i pairs a button with its label, icon and target screen.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(labels[i], label(homePage, buttons[i]));
            assertEquals(icons[i], resId(homePage.findViewById(buttons[i]).getBackground()));
            homePage.findViewById(buttons[i]).performClick();
            // asSubclass only narrows the type for nextStarted; every entry is an Activity.
            Intent intent = nextStarted(screens[i].asSubclass(Activity.class));
            assertEquals(HomePage.class.getName(), intent.getStringExtra("from"));
        }
    }

    /** Starts the program with the server configuring these home modules, in order. */
    private HomePage homeWithModules(String... codes) {
        // The server's module table is replaced by one row per code, in the order given.
        List<Map<String, String>> modules = server.table("module");
        List<Map<String, String>> kept = new ArrayList<Map<String, String>>(modules);
        modules.clear();
        for (String code : codes) {
            Map<String, String> module = new LinkedHashMap<String, String>();
            module.put("appid", "GDUN-TRFC");
            module.put("title", "m" + code);
            module.put("clientcode", code);
            modules.add(module);
        }
        // The table is put back once the modules are shown, so the home page keeps them while the
        // server has its own rows again.
        try {
            HomePage homePage = (HomePage) tab(home());
            // Only the third button's label is awaited, so callers must pass at least three codes.
            waitUntil("the modules", () -> label(homePage, R.id.home_btn3).length() > 0);
            return homePage;
        } finally {
            modules.clear();
            modules.addAll(kept);
        }
    }

    /**
     * Four modules by code: one refuses the trial user, two open screens, one opens a web page,
     * and the fifth button stays in its not-ready state.
     */
    @Test
    public void otherModulesRefuseTrialUserOpenPagesOrAreNotReady() {
        HomePage homePage = homeWithModules("1002", "1005", "1007", "1010");
        homePage.findViewById(R.id.home_btn1).performClick();
        seeToast("体验用户暂时没有开放此功能!");
        homePage.findViewById(R.id.home_btn2).performClick();
        nextStarted(ContactsAssistantPage.class);
        homePage.findViewById(R.id.home_btn3).performClick();
        Intent web = nextStarted(ShowWebPage.class);
        assertEquals("http://hcd.jx165.com/index.php/Active/index", web.getStringExtra("SHOW_URL"));
        assertEquals("车友俱乐部", web.getStringExtra("SHOW_TEXT"));
        homePage.findViewById(R.id.home_btn4).performClick();
        nextStarted(HNSupereyeWSYDeviceList.class);
        // Only four codes were given, so the fifth button keeps its placeholder label.
        assertEquals("研发中……", label(homePage, R.id.home_btn5));
        homePage.findViewById(R.id.home_btn5).performClick();
        seeToast("该功能正在完善中，敬请期待……");
    }

    /**
     * A signed-in member reaching the first of these modules gets an intent for another package
     * rather than a screen of this app.
     */
    @Test
    public void trainModuleStartsTheTrainClientForAMember() {
        settings().edit().putString("USERNAME", "13800000001").putString("PASSWORD", "123456").commit();
        homeWithModules("1002", "1005", "1007").findViewById(R.id.home_btn1).performClick();
        // Read from the application's shadow, since that start goes through the application.
        Intent train = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.just.mrwclient", train.getPackage());
    }

    /**
     * Clicking the title opens the city switch; picking row 1 reloads the cache for the other
     * product and stores its city id.
     */
    @Test
    public void titleSwitchesDataCity() {
        HomePage homePage = (HomePage) tab(home());
        homePage.findViewById(R.id.top_title_text).performClick();
        SwicthCityPage page = follow(SwicthCityPage.class);
        assertEquals("梅州市", text(page, R.id.cur_city));
        // The confirmation text names the city of row 1.
        assertEquals("设置当前数据所属城市为(广州市),请重新加载相应数据.", pickCity(page, 1));
        waitUntil("the city switch", page::isFinishing);
        assertEquals("GDUN-GZ", DataCache.getInstance().getDevices().getProduct().getCode());
        assertEquals(2, DataCache.getInstance().getDevices().getDatas().size());
        assertEquals("101280101", settings().getString("USER_CITY_ID", ""));
        // The title changes only after the switch screen's result is delivered to the home page.
        deliverResult(homePage, page);
        assertEquals("广州市", text(homePage, R.id.top_title_text));
    }

    /**
     * One failed group list request shows a toast and leaves the switch screen open, so a second
     * pick of the same row succeeds.
     */
    @Test
    public void citySwitchWorksAgainAfterANetworkFailure() {
        HomePage homePage = (HomePage) tab(home());
        homePage.findViewById(R.id.top_title_text).performClick();
        SwicthCityPage page = follow(SwicthCityPage.class);
        // Only the next group list request to that host fails; later ones work.
        server.unavailableOnce("service.example", "grouplist");
        pickCity(page, 1);
        seeToast("更新数据失败，请检查网络畅通性！");
        pickCity(page, 1);
        waitUntil("the city switch", page::isFinishing);
        assertEquals("GDUN-GZ", DataCache.getInstance().getDevices().getProduct().getCode());
    }

    /**
     * The title's right button opens the login screen and names the home page as "from".
     */
    @Test
    public void loginButtonOpensLoginPage() {
        tab(home()).findViewById(R.id.top_right).performClick();
        assertEquals(HomePage.class.getName(), nextStarted(LoginPage.class).getStringExtra("from"));
    }

    @Test
    public void exitReportsTrafficAndShutsDown() {
        // A package with this name is installed so that the package manager reports it present
        // while the program runs.
        PackageInfo counted = new PackageInfo();
        counted.packageName = "com.zentalix.rock.gdtraffic.activity.hnmobile";
        counted.applicationInfo = new android.content.pm.ApplicationInfo();
        counted.applicationInfo.packageName = counted.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(counted);
        HomePage homePage = (HomePage) tab(home());
        assertTrue(settings().contains("START_TOTAL"));
        // The count before exiting is also the index of the first report sent by this exit.
        int before = server.records("reportbits").size();
        homePage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        seeDialog("你确定要退出程序吗?");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        follow(ExitPage.class);
        waitUntil("the traffic report", () -> server.records("reportbits").size() > before);
        // The first new record is read, not the newest, so it is the exit's own report.
        Map<String, String> report = server.records("reportbits").get(before);
        assertEquals("TEST", report.get("account"));
        assertEquals("0.0", report.get("bits"));
        Intent restart = nextStarted(WellcomePage.class);
        assertEquals(ExitPage.class.getName(), restart.getStringExtra("from"));
        // A splash started from the exit screen finishes during setup instead of opening the
        // program again.
        assertTrue(Robolectric.buildActivity(WellcomePage.class, restart).setup().get().isFinishing());
    }

    /**
     * Clicking each bottom tab in turn shows its screen.
     */
    @Test
    public void bottomTabsSwitchScreens() {
        BottomMenuHomePage main = home();
        Class<?>[] tabs = { JXNCTrafficInfoList.class, ContactsAssistantPage.class, ConfigPage.class, HomePage.class };
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are clicked in the order 1, 2, 3, 0: for i = 3, (3 + 1) % 4 is 0, which brings
            // back the home tab.
            int index = (i + 1) % 4;
            BottomMenuHomePage.mTabHost.getTabWidget().getChildTabViewAt(index).performClick();
            assertEquals(tabs[i], tab(main).getClass());
        }
    }

    /**
     * The about screen shows the app name with a version, the app icon and the about page for this
     * app id.
     */
    @Test
    public void aboutPageShowsNameVersionIconAndPage() {
        AboutPage page = Robolectric.buildActivity(AboutPage.class).setup().get();
        assertTrue(text(page, R.id.text_app_name).startsWith("掌上交通  V"));
        assertEquals(R.drawable.icon_gd, resId(page.findViewById(R.id.image_app_icon).getBackground()));
        assertEquals("http://help.example/webclient/all_help_about/android_gdun-trfc_about.html", loadedUrl(page));
    }

    /**
     * The help screen sets its title and loads the help page for this app id.
     */
    @Test
    public void helpPageShowsHelpByLabel() {
        HelpPage page = Robolectric.buildActivity(HelpPage.class).setup().get();
        assertEquals("帮助信息", text(page, R.id.top_title_text));
        assertEquals("http://traffic-help.example/webclient/all_help_about/android_gdun-trfc_help.html", loadedUrl(page));
    }

    /**
     * The right button steps back in the web history and the left one closes the screen.
     */
    @Test
    public void showWebPageStepsBackAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebPage.class)
                .putExtra("from", HomePage.class.getName()).putExtra("SHOW_URL", "http://wap.10010.com")
                .putExtra("SHOW_TEXT", "营业厅").putExtra("WEBVIEW_BG", true);
        ShowWebPage page = Robolectric.buildActivity(ShowWebPage.class, intent).setup().get();
        assertEquals("营业厅", text(page, R.id.top_title_text));
        assertEquals("http://wap.10010.com", loadedUrl(page));
        // With no history yet, stepping back only shows a toast.
        page.findViewById(R.id.top_right).performClick();
        seeToast("网页已返回至顶层!");
        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).pushEntryToHistory("http://wap.10010.com"); // the web engine's history of shown pages
        // Following a link goes through the web view client, which is expected to load the new URL
        // in the same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.10010.com/next");
        waitUntil("the link", () -> "http://wap.10010.com/next".equals(shadowOf(web).getLastLoadedUrl()));
        shadowOf(web).pushEntryToHistory("http://wap.10010.com/next");
        // Two history entries now exist, so stepping back returns to the first page.
        page.findViewById(R.id.top_right).performClick();
        assertEquals("http://wap.10010.com", web.getOriginalUrl());
        // The left button finishes the screen.
        page.findViewById(R.id.top_left).performClick();
        assertTrue(page.isFinishing());
    }
}
