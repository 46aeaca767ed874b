package com.zk.chameleon.channel.h5shellsdk.specialweb;

/**
 * 各渠道h5对接的差异点适配接口: tells GameWebViewClient which requests of the game page are
 * answered from local files instead of the network.
 */
public interface IGameDifCompatible {

    /** Whether local resources may be served at all. */
    boolean canLoadLocal();

    /**
     * An adapter-specific response for a request, or null to fall back to getLocalResourceResponse.
     *
     * @param localUrl 当前游戏页面地址
     * @param url      被请求资源的地址
     */
    ResourceResponse getLocalResResponse(String localUrl, String url);

    /** The asset path holding the requested resource, or null/empty to load it from the network. */
    String getLocalResourceResponse(String url);
}
