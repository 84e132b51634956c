package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: Robolectric's JVM has no native libraries, so the GIF library's is not loaded. */
@Implements(className = "pl.droidsonroids.gif.LibraryLoader", isInAndroidSdk = false)
public class ShadowGifLibraryLoader {

    /**
     * Empty, so no missing native library raises UnsatisfiedLinkError.
     */
    @Implementation
    protected static void loadLibrary() {
    }
}
