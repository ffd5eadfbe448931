/*
 * Keeps one shared account record, made when the class loads, with the login ids and the current
 * role. Both getInstance and the static getRoleinfo read that same instance.
 */
package com.fensatec.user;

/**
 * The logged-in account (ids from the login answer) and the current role.
 */
public class FNUserinfo {
    private static final FNUserinfo instance = new FNUserinfo();

    public String Openid = "";
    public String MiniOpenid = "";
    public String UnionId = "";
    public int LoginType = 0;
    public String FnUid = "";
    public String Token = "";
    /**
     * This placeholder role has zero ids and empty text, so getRoleinfo and LevelUp have a role to
     * work on before the first initRole. After initRole, LevelUp writes into the very object the
     * caller passed in.
     */
    private FNRoleinfo roleinfo = new FNRoleinfo(0, "", 0, "", false, "", "", 0);

    public static FNUserinfo getInstance() {
        return instance;
    }

    public void initRole(FNRoleinfo roleinfo) {
        this.roleinfo = roleinfo;
    }

    public void LevelUp(int level) {
        roleinfo.Level = level;
    }

    public static FNRoleinfo getRoleinfo() {
        return instance.roleinfo;
    }
}
