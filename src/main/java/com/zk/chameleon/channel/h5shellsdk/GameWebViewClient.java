/*
 * Serves game resources from the app's assets instead of the network. shouldInterceptRequest first
 * asks the IGameDifCompatible adapter for a finished response, then for an asset path, which it
 * opens and wraps with a MIME type. The MIME type comes from a suffix-to-type JSON table read from
 * assets in the constructor, or from a fixed suffix check when that table could not be loaded.
 * Returning null at any step lets the WebView fetch the resource itself.
 */
package com.zk.chameleon.channel.h5shellsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zk.chameleon.channel.h5shellsdk.specialweb.AssetsUtils;
import com.zk.chameleon.channel.h5shellsdk.specialweb.IGameDifCompatible;
import com.zk.chameleon.channel.h5shellsdk.specialweb.ResourceResponse;
import com.zk.chameleon.channel.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GameWebViewClient {

    private Context context;// 上下文

    private IGameDifCompatible gameDifCompatible;// 各渠道h5对接的差异点适配接口

    /**
     * Keys are file suffixes including the dot, such as ".png", with MIME types as values; it
     * stays null when the asset is missing, empty or not valid JSON, which switches
     * buildWebResourceResponse to its hard-coded branch.
     */
    private JSONObject contentTypeJson;

    public static final String TAG = "zk-h5-dif";

    public GameWebViewClient(Context context, IGameDifCompatible gameDifCompatible) {
        this.context = context;
        // Every failure while reading or parsing is only printed, so construction always succeeds
        // and the adapter is still stored.
        try {
            String jsonStr = AssetsUtils.readFile(context, "zk/content_type.json");
            if (!TextUtils.isEmpty(jsonStr))
                contentTypeJson = new JSONObject(jsonStr);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.gameDifCompatible = gameDifCompatible;
    }

    private ResourceResponse buildWebResourceResponse(String url, InputStream inputStream) {
        if (contentTypeJson != null) {
            // 按文件后缀从配置中查找 mime type
            String suffix = url.substring(url.lastIndexOf("."));
            // The suffix runs from the last dot to the end, so "res/ui/bg.png" is looked up as
            // ".png".
            if (!contentTypeJson.has(suffix)) {
                // Once the table is loaded, a suffix it does not list is still served from assets
                // as a binary stream rather than falling back to the network.
                return new ResourceResponse("application/octet-stream", "UTF-8", inputStream); // 返回二进制流
            } else {
                return new ResourceResponse(contentTypeJson.optString(suffix), "UTF-8", inputStream);
            }
        } else {
            // Only these five suffixes are known here; any other closes the stream and returns
            // null, so the request falls through to the network.
            if (url.endsWith(".js")) {
                return new ResourceResponse("application/x-javascript", "UTF-8", inputStream);
            } else if (url.endsWith(".png")) {
                return new ResourceResponse("image/png", "UTF-8", inputStream);
            } else if (url.endsWith(".jpg")) {
                return new ResourceResponse("image/jpeg", "UTF-8", inputStream);
            } else if (url.endsWith(".json")) {
                return new ResourceResponse("text/plain", "UTF-8", inputStream);
            } else if (url.endsWith(".ani")) {
                return new ResourceResponse("application/octet-stream", "UTF-8", inputStream);
            }
        }
        // The caller has opened the asset and passed its stream here, and no response took it
        // over, so it must be closed before returning null.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only real pages are logged; the "about:blank" load used to clear the WebView on logout is
     * ignored.
     */
    public void onPageFinished(WebView view, String url) {
        if (!TextUtils.equals(url, "about:blank")) {
            LogUtil.d("game url load onPageFinished");
            new Intent();
        }
    }

    /**
     * 这里主要针对各厂商适配，优先返回本地资源
     *
     * @param localUrl 当前游戏页面地址
     * @param url      被请求资源的地址
     * @return 本地资源响应，无可用本地资源时返回 null
     */
    public ResourceResponse shouldInterceptRequest(String localUrl, String url) {
        // When the adapter disallows local loading, no request is intercepted at all.
        if (gameDifCompatible.canLoadLocal()) {

            ResourceResponse resourceResponse = null;
            // A response built by the adapter, which sees both the page URL and the resource URL,
            // takes precedence over the plain asset lookup below.
            if ((resourceResponse = gameDifCompatible.getLocalResResponse(localUrl, url)) != null) {
                return resourceResponse;
            }

            /*
             * 针对不需特殊处理的资源直接获取其本地路径文件返回
             */
            String path = gameDifCompatible.getLocalResourceResponse(url);
            // A null or empty path means there is no local copy, so the request goes to the
            // network.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            try {
                // The path is relative to the assets folder; a missing asset throws IOException
                // and yields null, while an opened stream is handed to buildWebResourceResponse,
                // which either wraps it or closes it.
                return buildWebResourceResponse(path, this.context.getAssets().open(path));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
