package com.lorvera.rhsdk;

/**
 * The role data the game reports (KMNWSendRoleData), parsed from the Unity JSON.
 */
public class UserExtraData {
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;

    @Override
    public String toString() {
        return "UserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
