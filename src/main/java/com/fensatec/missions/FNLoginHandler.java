package com.fensatec.missions;

/**
 * Result of a login step: ret 0 is success, any other value a failure described by msg.
 */
public interface FNLoginHandler {
    void onLoginResult(int ret, String msg);
}
