/*
 * Stands in for the Android device that starts the program: under Robolectric as the host, it
 * starts the server replacement, registers the host stand-ins, launches the manifest's launcher
 * activity, follows every activity the program starts until the screens settle, then prints the
 * texts on screen and writes a PNG screenshot (target/start-screen.png). It clicks nothing and
 * calls no project class itself. Run by README's start command.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    private static final long SETTLE_MS = 4000;
    private static final long LIMIT_MS = 60000;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        ContactsProviderStandIn.register();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        long end = System.currentTimeMillis() + LIMIT_MS;
        long quietSince = System.currentTimeMillis();
        // Unlike a device, which keeps the app running, the run ends once no activity has started
        // for SETTLE_MS (4 s), or after LIMIT_MS (60 s) in all.
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println("start: " + cls.getName());
                top = Robolectric.buildActivity(cls, intent).setup().get();
                if (top.isFinishing()) {
                    System.out.println("closed: " + cls.getName());
                }
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && System.currentTimeMillis() - quietSince > SETTLE_MS) {
                break;
            }
        }
        if (top == null) {
            throw new AssertionError("the launcher activity did not start");
        }
        View root = top.getWindow().getDecorView().getRootView();
        System.out.println("screen: " + top.getClass().getName());
        printTexts(root);
        // A root that is not laid out yet gets 480x800, a size this run picks rather than a
        // device's real screen.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
