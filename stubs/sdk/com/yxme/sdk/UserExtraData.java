// Stand-in for the Yxme channel SDK's role record, submitted through UDAgent.
package com.yxme.sdk;

/**
 * This stub has no getters: the fields are read only by toString, whose text UDAgent logs and
 * hands to the callback.
 */
public class UserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private int serverID;
    private String serverName;
    private long roleCreateTime;
    private String orderId;

    public void setDataType(int dataType) { this.dataType = dataType; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    @Override
    public String toString() {
        return "dataType=" + dataType + " roleID=" + roleID + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverID=" + serverID + " serverName=" + serverName + " roleCreateTime=" + roleCreateTime
                + " orderId=" + orderId;
    }
}
