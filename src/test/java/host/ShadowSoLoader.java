package host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: Robolectric's JVM has no native libraries, so Fresco's native loader has nothing to set up. */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    /**
     * Empty: context and flags are ignored, so init never touches native code.
     */
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
