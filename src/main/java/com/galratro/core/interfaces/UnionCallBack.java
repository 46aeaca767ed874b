package com.galratro.core.interfaces;

/**
 * The same callback as com.zk.chameleon.interfaces.UnionCallBack, under the name the core package
 * uses.
 */
public interface UnionCallBack<T> extends com.zk.chameleon.interfaces.UnionCallBack<T> {
}
