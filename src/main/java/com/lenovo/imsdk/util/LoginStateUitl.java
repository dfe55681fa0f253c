package com.lenovo.imsdk.util;

/**
 * Login state of one account and the checks made on it.
 */
public class LoginStateUitl {

    public enum LoginState {
        NOT_LOGIN, LOGINING, LOGINED
    }

    public static boolean isLogined(LoginState state) {
        return state == LoginState.LOGINED;
    }

    public static boolean isLogining(LoginState state) {
        return state == LoginState.LOGINING;
    }

    /** A login may start only when the account is neither logged in nor logging in. */
    public static boolean enableLogin(LoginState state) {
        // A null state counts as not logged in, so a login may start.
        return state == null || state == LoginState.NOT_LOGIN;
    }
}
