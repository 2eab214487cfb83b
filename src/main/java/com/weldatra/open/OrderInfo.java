/*
 * Mutable order that MCApi.pay reads field by field into its pay intent, each getter feeding one
 * extra.
 */
package com.weldatra.open;

/**
 * One order for the YouXin pay screen; the amount is in fen.
 */
public class OrderInfo {

    private String productName;
    private String productDesc;
    /**
     * Stays 0 unless set. MCApi.pay sends it as text under "price", so 600 fen (6 yuan) goes out
     * as "600".
     */
    private int amount;
    /**
     * Sent under the "extend" key.
     */
    private String extendInfo;
    /**
     * Sent as "server_id"; roleId and roleName go out as "game_player_id" and "game_player_name".
     */
    private String gameServerId;
    private String serverName;
    private String roleId;
    private String roleName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
