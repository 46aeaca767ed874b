/*
 * Generic over the success value. The failure side carries only a text, with no numeric code,
 * unlike ZKChannelUnionCallBack.
 */
package com.zk.chameleon.interfaces;

/**
 * Result callback of the SDK's server and union calls: a value on success, a message on failure.
 */
public interface UnionCallBack<T> {
    void onSuccess(T data);

    void onFailure(String msg);
}
