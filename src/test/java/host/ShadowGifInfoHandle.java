package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * The host's part for the GIF library's native decoder, which the JVM lacks: data that is not a
 * GIF is refused with the library's own NOT_GIF_FILE error, as the device's decoder refuses it;
 * the host decodes no GIF.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final int NOT_GIF_FILE = 103;

    @Implementation
    protected static long openByteArray(byte[] bytes) throws Exception {
        // fromCode is not public, so it is reached by reflection and made accessible.
        Class<?> error = Class.forName("pl.droidsonroids.gif.GifIOException");
        Method fromCode = error.getDeclaredMethod("fromCode", int.class);
        fromCode.setAccessible(true);
        // Always throws, so no handle is ever returned and no GIF is decoded.
        throw (Exception) fromCode.invoke(null, NOT_GIF_FILE);
    }
}
