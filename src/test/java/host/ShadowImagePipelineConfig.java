package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: Fresco's native memory chunks have no JVM form, so its pools keep encoded images in Java buffers. */
@Implements(className = "com.facebook.imagepipeline.core.ImagePipelineConfig", isInAndroidSdk = false)
public class ShadowImagePipelineConfig {
    private static final int BUFFER_MEMORY = 1;

    @Implementation
    protected int getMemoryChunkType() {
        // Always the buffer type, so the native chunk types are never chosen.
        return BUFFER_MEMORY;
    }
}
