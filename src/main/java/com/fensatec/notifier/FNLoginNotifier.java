/*
 * Implemented by the game; onFailed's code is the failing ret as text, e.g. "-1".
 */
package com.fensatec.notifier;

/**
 * The game's login callbacks.
 */
public interface FNLoginNotifier {
    void onSuccess(FNLoginUserinfo userinfo);

    void onCancel();

    void onFailed(String errorCode, String msg);
}
