/*
 * Collects what the game knows about one purchase, all as strings, and carries it through JuHeSdk
 * to the container's pay call. Most fields can only be written. Only the product name, the price
 * and the aggregation order id have getters, so those three are all a container can read back.
 */
package com.gartavia.utils;

/**
 * One order as the game places it; JuHeSdk adds its own order id.
 */
public class JuHePayInfo {

    private String productName;
    private String productId;
    /**
     * The game's own order id, kept apart from juHeOrderId.
     */
    private String cpOrderId;
    private String productDesc;
    /**
     * Kept as text, in whatever unit and format the game writes.
     */
    private String productPrice;
    private String productNumber;
    private String extra;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Null until JuHeSdk.doJuHePay sets it, and replaced on every pay call.
     */
    private String juHeOrderId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }
}
