/*
 * Shared helpers for the Robolectric tests. up() prepares each test by starting the back-end,
 * waiting for it to go quiet and clearing the paused main looper's queue. All other waits go
 * through waitUntil, which idles the main looper in a polling loop so that replies posted from
 * another thread get handled. starting, launch, nextStarted and follow drive activity starts: they
 * take the next started intent from the application shadow and build that activity with it. home
 * chains network, launch and follow to reach the main screen; the remaining helpers read dialogs,
 * toasts, vibration and sounds through shadows.
 */
package com.zentalix.rock.gdtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.WellcomePage;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.manager.MusicManeger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.host.ContactsProviderStandIn;
import stubs.server.BackendServer;

/**
 * The tests' shared host: the server replacement (started once per JVM), the contacts provider
 * stand-in, and waits that idle the main looper while replies arrive from HttpServices' thread.
 */
public final class TestHost {
    /**
     * Upper bound in milliseconds for every waitUntil; each pass sleeps at least 20 ms, so a wait
     * polls at most about a thousand times before failing.
     */
    public static final long TIME_LIMIT_MS = 20000;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestHost() {
    }

    /**
     * Starts the back-end and registers the host stand-ins; call from each test's @Before. Replies
     * to work an earlier test left running would reach this test's main looper: it waits until the
     * back-end is quiet and drops what arrived.
     */
    public static BackendServer up() {
        BackendServer server = BackendServer.start();
        try {
            // The argument 300 is passed as is; an interrupt is rethrown unchecked, so @Before
            // methods need not declare it.
            server.awaitQuiet(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        // Registered on every call, so each test starts with the contacts provider in place before
        // any activity is built.
        ContactsProviderStandIn.register();
        return server;
    }

    /** Idles the main looper until the condition holds, failing after the time limit. */
    public static void waitUntil(String what, BooleanSupplier done) {
        // The deadline is fixed once at entry, and the condition is checked after each idle but
        // before the deadline test, so a condition met on the last pass still succeeds.
        long end = System.currentTimeMillis() + TIME_LIMIT_MS;
        while (true) {
            // Idling runs every message already posted, including callbacks that other threads
            // posted since the last pass, so the condition sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // The sleep gives other threads time to post their replies instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts and checks that it is the expected one. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        // A one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll consumes the next queued start, and the first one found is the one compared,
        // so an unexpected earlier start fails the assertion instead of being skipped.
        waitUntil("start of " + expected.getSimpleName(), () -> (next[0] =
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the app to start the expected activity and runs it with the intent it was given. */
    public static <T extends Activity> T follow(Class<T> expected) {
        // Building with the captured intent gives the activity the extras the app passed; setup()
        // takes it through create, start, resume and visible.
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    /** Starts the program as its launcher does, and follows it to the screen it opens. */
    public static WellcomePage launch() {
        return starting().setup().get();
    }

    /** The launcher activity, built with the intent the launcher gives, not yet started. */
    public static ActivityController<WellcomePage> starting() {
        // getLaunchIntentForPackage builds the MAIN/LAUNCHER intent from the manifest, so the
        // start matches a start from the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(WellcomePage.class, launcher);
    }

    /** Puts the phone on Wi-Fi (type 1 = Wi-Fi) or a mobile network (type 0). */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected, available active network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Starts the program on Wi-Fi (so the home tab signs in the trial user) and follows it to the
     * main screen, waiting until the home tab has loaded the city's devices.
     */
    public static BottomMenuHomePage home() {
        // Set before launch, so the network state is in place for the whole start-up.
        network(ConnectivityManager.TYPE_WIFI);
        launch();
        BottomMenuHomePage main = follow(BottomMenuHomePage.class);
        // The wait ends only once the shared DataCache holds at least one device, so this returns
        // after the home tab's replies were processed on the main looper.
        waitUntil("the home data", () -> !DataCache.getInstance().getDevices().getDatas().isEmpty());
        return main;
    }

    /** The activity shown in the main screen's current tab. */
    public static Activity tab(ActivityGroup main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Waits for a dialog (AlertDialog, not a progress dialog) to show and returns its message. */
    public static String dialogMessage() {
        // ProgressDialog extends AlertDialog, so without the instanceof check a loading dialog
        // would count as the awaited one.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for a toast and returns its text. */
    public static String toast() {
        // Any toast ends the wait, including one shown earlier in the same test; callers that
        // expect a specific text must compare it themselves.
        waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asserts that a login error was signalled: the phone vibrated and the error sound played. */
    public static void assertErrorSignalled() throws ReflectiveOperationException {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A positive duration shows that some vibrate call was made.
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
        // soundPool is a private field read by reflection; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException, which this method declares.
        Field pool = MusicManeger.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(MusicManeger.getInstance())).wasResourcePlayed(R.raw.error));
    }
}
