/*
 * Immutable sign-in outcome passed to IGPUserObsv: a code plus an account number, a token and an
 * account name.
 */
package com.weldatra.open;

/**
 * 1: signed in; -1: sign-in failed; 2: the player switches account from the account centre.
 */
public class GPUserResult {

    private final int mErrCode;
    private final String accountNo;
    private final String token;
    private final String account;

    /**
     * Package-private, so only classes in this package, such as MCApi, create results. Codes -1
     * and 2 come with all three strings null.
     */
    GPUserResult(int errCode, String accountNo, String token, String account) {
        this.mErrCode = errCode;
        this.accountNo = accountNo;
        this.token = token;
        this.account = account;
    }

    public int getmErrCode() {
        return mErrCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }
}
