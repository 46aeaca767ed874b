/*
 * Channel-side completion hook; ZKEventAnalysisCenter also reports its server results through it,
 * with 0 or -1.
 */
package com.zk.chameleon.channel;

import org.json.JSONObject;

/**
 * Result callback of a channel call: the channel reports its result code and an optional JSON
 * result (init 0/1/2 ok, 1008 fail; login 0 ok, 4 logged out; buy 0 ok, 11 fail; exit 0 exit,
 * 1 continue, -1 the game shows its own exit dialog).
 */
@FunctionalInterface
public interface IDispatcherCb {
    void onFinished(int resultCode, JSONObject result);
}
