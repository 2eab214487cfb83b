/*
 * What the game gets on sign-in. JuHeSdk copies each field straight from ChannelUserInfo, so the
 * id, token and name match the channel's values.
 */
package com.gartavia.utils;

/**
 * The signed-in user as the game sees it.
 */
public class JuHeUserInfo {

    private String juhe_userid;
    private String juhe_token;
    private String juhe_username;

    public String getJuhe_userid() {
        return juhe_userid;
    }

    public void setJuhe_userid(String juhe_userid) {
        this.juhe_userid = juhe_userid;
    }

    public String getJuhe_token() {
        return juhe_token;
    }

    public void setJuhe_token(String juhe_token) {
        this.juhe_token = juhe_token;
    }

    public String getJuhe_username() {
        return juhe_username;
    }

    public void setJuhe_username(String juhe_username) {
        this.juhe_username = juhe_username;
    }
}
