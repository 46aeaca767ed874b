/*
 * Reads a whole asset into memory, so it suits small text files such as scripts or configs.
 */
package com.zk.chameleon.channel.h5shellsdk.specialweb;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file from the app's assets.
 */
public class AssetsUtils {

    /** Returns the whole asset as UTF-8 text; a missing asset throws IOException. */
    public static String readFile(Context context, String assetPath) throws IOException {
        // try-with-resources closes the asset stream on success and on a read error alike.
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens once, after all bytes are in, so a UTF-8 character split across two
            // 4096-byte reads is not broken.
            return out.toString("UTF-8");
        }
    }
}
