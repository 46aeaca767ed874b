/*
 * Generic result contract, typed by the value a successful call yields.
 */
package com.zk.chameleon.channel;

/**
 * Result callback the game passes to ZKChannelInterface: a value on success, a code and a message
 * on failure.
 */
public interface ZKChannelUnionCallBack<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
