// Stand-in for the LD channel SDK (sign-in and billing), which cannot be had: the role entering the game.
package com.ld.sdk;

/**
 * The role reported by {@link LdSdkManger#enterGame}.
 */
public class LdGameInfo {
    public String uid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleType;
    public String level;
    public String money;
    public String partyName;
    public int vipLevel;
    public long powerNum;
}
