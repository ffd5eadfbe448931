package com.fensatec.user;

/**
 * The game's role: zone, account name, level, role name, whether it is a game-master account, and
 * its id, kept as given and as a number for the providers (0 when it is not a number).
 */
public class FNRoleinfo {
    public int ZoneId;
    public String UserName;
    public int Level;
    public String Name;
    public boolean IsGs;
    public int RoleId;
    public String Ext;
    public int VipLevel;
    private String roleId;

    public FNRoleinfo(int zoneId, String userName, int level, String name, boolean isGs, String roleId,
                      String ext, int vipLevel) {
        this.ZoneId = zoneId;
        this.UserName = userName;
        this.Level = level;
        this.Name = name;
        this.IsGs = isGs;
        this.roleId = roleId;
        try {
            this.RoleId = Integer.parseInt(roleId);
        } catch (NumberFormatException e) {
            this.RoleId = 0;
        }
        this.Ext = ext;
        this.VipLevel = vipLevel;
    }

    public String getRoleId() {
        return roleId;
    }
}
