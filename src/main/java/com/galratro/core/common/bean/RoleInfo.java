/*
 * Carries one role's fields for the role reports, and RoleManager puts the object itself into the
 * request map. Gson writes fields by name, so renaming a field changes the key sent, and the
 * missing getters do not matter.
 */
package com.galratro.core.common.bean;

/**
 * A game role as the union reports it (Gson-serialised); type 0 = login/create/enter, 1 = level-up.
 */
public class RoleInfo {
    /**
     * The role id as text, kept beside the numeric roleID; each is set independently.
     */
    private String role_id_s;
    private int roleID;
    private String roleName;
    private int roleLevel;
    /**
     * long, unlike roleID, so server ids beyond int range fit.
     */
    private long serverID;
    private String serverName;
    private String server_zone;
    private String vipLevel;
    private String groupName;
    private String gameCoin;
    private long role_cts;
    /**
     * Only a setter exists; the value is read when the object is serialised.
     */
    private int type;

    public String getRole_id_s() {
        return role_id_s;
    }

    public void setRole_id_s(String role_id_s) {
        this.role_id_s = role_id_s;
    }

    public int getRoleID() {
        return roleID;
    }

    public void setRoleID(int roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(long serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServer_zone(String server_zone) {
        this.server_zone = server_zone;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGameCoin(String gameCoin) {
        this.gameCoin = gameCoin;
    }

    public void setRole_cts(long role_cts) {
        this.role_cts = role_cts;
    }

    public void setType(int type) {
        this.type = type;
    }
}
