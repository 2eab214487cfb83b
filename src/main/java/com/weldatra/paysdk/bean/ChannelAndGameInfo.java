/*
 * Process-wide holder for the ids: setParams writes it, and MCApi.pay reads the game id and the
 * game app id from it.
 */
package com.weldatra.paysdk.bean;

/**
 * The channel and game ids MCApi.setParams was given.
 */
public class ChannelAndGameInfo {

    /**
     * Created eagerly, so getInstance needs no locking; the fields stay null until setParams runs.
     */
    private static final ChannelAndGameInfo instance = new ChannelAndGameInfo();

    private String gameId;
    private String gameAppId;
    private String channelId;

    public static ChannelAndGameInfo getInstance() {
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameAppId() {
        return gameAppId;
    }

    public void setGameAppId(String gameAppId) {
        this.gameAppId = gameAppId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
