// Stand-in for the Yxme channel SDK's pay request.
package com.yxme.sdk;

/**
 * Only the order id has a getter in this stub, so the other fields can be set but not read back;
 * they show up only in the toString text that YxmePay logs.
 */
public class PayParams {
    private int buyNum;
    private int coinNum;
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vip;
    private String orderID;
    private String extension;

    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public void setPrice(int price) { this.price = price; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setVip(String vip) { this.vip = vip; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public void setExtension(String extension) { this.extension = extension; }

    public String getOrderID() { return orderID; }

    @Override
    public String toString() {
        return "orderID=" + orderID + " productId=" + productId + " productName=" + productName
                + " productDesc=" + productDesc + " price=" + price + " coinNum=" + coinNum + " buyNum=" + buyNum
                + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId
                + " serverName=" + serverName + " vip=" + vip + " extension=" + extension;
    }
}
