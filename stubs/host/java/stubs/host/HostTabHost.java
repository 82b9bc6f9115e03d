/*
 * Stands in for the device's TabHost behaviour: Robolectric's own TabHost and TabSpec shadows
 * record tabs but never start their activities. These shadows hand every call on to Android's
 * TabHost, so a tab's activity runs in its LocalActivityManager as on a device (Robolectric's
 * ActivityThread has no system context, which the SDK-sandbox check on that path reads: no
 * activity here is an SDK-sandbox one). Registered in robolectric.properties.
 */
package stubs.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class HostTabSpec {
    }

    @Implements(SdkSandboxActivityAuthority.class)
    public static class HostSdkSandboxActivityAuthority {
        /**
         * Always false, whatever the intent, where Android checks whether the intent starts an
         * SDK-sandbox activity.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
