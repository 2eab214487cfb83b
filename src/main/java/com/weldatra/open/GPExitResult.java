package com.weldatra.open;

/**
 * -1: the exit dialog could not be shown; -2: the player confirmed the exit; -4: exit chosen in
 * the account centre.
 */
public class GPExitResult {

    public int mResultCode;
}
