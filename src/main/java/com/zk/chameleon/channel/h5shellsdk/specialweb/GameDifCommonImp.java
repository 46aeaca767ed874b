/*
 * Probes assets/zk/h5game once, in the constructor, and canLoadLocal then reports that result.
 * getLocalResResponse always answers null, so each request falls to getLocalResourceResponse. That
 * method maps the URL path onto an asset and returns the path only when the asset opens.
 */
package com.zk.chameleon.channel.h5shellsdk.specialweb;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * The default adapter: game files bundled under assets/zk/h5game/ are served in place of the
 * network, by the request's URL path (https://host/game/js/main.js?v=2 → zk/h5game/game/js/main.js).
 * Without a bundled game, or for a file not bundled, the request goes to the network.
 */
public class GameDifCommonImp implements IGameDifCompatible {
    private static final String ASSETS_ROOT = "zk/h5game";

    private final Activity mActivity;
    private boolean mHasLocalGame;

    public GameDifCommonImp(Activity activity) {
        mActivity = activity;
        try {
            // list gives the entries directly under the folder; a missing or empty folder gives an
            // empty array, so local loading stays off.
            String[] files = activity.getAssets().list(ASSETS_ROOT);
            mHasLocalGame = files != null && files.length > 0;
        } catch (IOException e) {
            mHasLocalGame = false;
        }
    }

    @Override
    public boolean canLoadLocal() {
        return mHasLocalGame;
    }

    @Override
    public ResourceResponse getLocalResResponse(String localUrl, String url) {
        // Nothing needs special handling in the common case.
        return null;
    }

    @Override
    public String getLocalResourceResponse(String url) {
        // getPath drops scheme, host, query and fragment, so "?v=2" does not affect which asset is
        // used.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        // A path without a leading slash gets one added, so "game/a.js" and "/game/a.js" both
        // become zk/h5game/game/a.js.
        String assetPath = ASSETS_ROOT + (path.startsWith("/") ? "" : "/") + path;
        // Opening is only an existence check. The stream is closed at once and the caller gets the
        // path, not the data.
        try (InputStream in = mActivity.getAssets().open(assetPath)) {
            return assetPath;
        } catch (IOException e) {
            return null;
        }
    }
}
