/*
 * Plain holder that an IGameDifCompatible adapter fills. Only the first three fields are set by
 * the constructor; headers must be assigned afterwards.
 */
package com.zk.chameleon.channel.h5shellsdk.specialweb;

import java.io.InputStream;
import java.util.Map;

/**
 * A locally served WebView resource: MIME type, charset, body and optional response headers
 * (null = none; then H5GameActivity builds the short WebResourceResponse).
 */
public class ResourceResponse {
    public String contentType;
    public String charset;
    public InputStream inputStream;
    /**
     * Not set by the constructor, so it stays null (no headers) unless assigned directly.
     */
    public Map<String, String> responseHeaders;

    public ResourceResponse(String contentType, String charset, InputStream inputStream) {
        this.contentType = contentType;
        this.charset = charset;
        this.inputStream = inputStream;
    }
}
