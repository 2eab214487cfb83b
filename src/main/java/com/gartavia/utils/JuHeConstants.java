package com.gartavia.utils;

/**
 * Kinds of game data a container is handed in doChannelSubmitGameData.
 */
public class JuHeConstants {

    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    public static final String JUHE_DATA_ROLE_LOGIN = "roleLogin";
    public static final String JUHE_DATA_ROLE_LEVELUP = "roleLevelUp";
}
