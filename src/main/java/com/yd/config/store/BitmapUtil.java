package com.yd.config.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /** The bitmap of an asset file, or null when it can't be read. */
    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        // The stream closes on leaving the try, on success or failure.
        try (InputStream in = context.getAssets().open(assetName)) {
            // decodeStream also returns null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
