/*
 * Enumerates the kinds of role report the game can send.
 */
package com.zk.chameleon.channel;

/**
 * The kinds of role report the game sends with uploadInformation.
 */
public enum InfomationType {
    ENTER_LOGIN_SERVER,
    ENTER_GAME_SERVER,
    ROLE_CREATE,
    ROLE_LEVEL_UP
}
