package com.galratro.core.httpServer;

/**
 * The same helper as com.zk.chameleon.httpserver.AccountHttpHelper, under the name the core
 * package uses (its update check).
 */
public class AccountHttpHelper extends com.zk.chameleon.httpserver.AccountHttpHelper {
}
