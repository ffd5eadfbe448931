/*
 * Defines the contract each module implements to receive SDK lifecycle callbacks, game and payment
 * events, and commands such as login, pay, forum and customer service. Because it extends
 * IFNPlugin, FNAnalysis can also register each provider with FNContext as a plugin. Every method
 * is abstract, so an implementation must supply all of them, even those its module ignores.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;

/**
 * A module's provider: receives the SDK's lifecycle and game events and the commands that
 * FNLifecycleBroadcast forwards to every provider.
 */
public interface IAnalysisProvider extends IFNPlugin {
    void onLifecycleApplicationCreate();

    /**
     * Unlike the other lifecycle hooks, this one receives the activity, and FNLifecycleBroadcast
     * has no forwarder for it.
     */
    void onLifecycleMainActivityCreate(Activity mainActivity);

    void onLifecycleLaunchActivityDestroy();

    void onLifecycleActivityCreate();

    void onLifecycleActivityStart();

    void onLifecycleActivityResume();

    void onLifecycleActivityPause();

    void onLifecycleActivityStop();

    void onLifecycleActivityResult(int requestCode, int responseCode, Intent intent);

    void onLifecycleActivityNewIntent(Intent intent);

    void onLifecycleActivityRestart();

    void onLogEvent(int eventId, JSONObject jsondata);

    void onRegistration();

    void onPlayerRegister(String accountType, String accountId);

    /**
     * The order is level, server, character; FNLifecycleBroadcast passes its arguments in this
     * order.
     */
    void onPlayerLogin(String accountType, String accountId, int userLevel, int serverId, int characterId,
                       boolean isGs);

    void onBindAccount(String accountType, boolean isFirstRegister);

    void onPlayerLogout();

    void onCreateRole(String roleName, int roleLevel, String serverId);

    void onPlayerLevelUp(int level);

    void onOrder(FNOrderResult order);

    void onOrderStatusChanged(FNOrderResult order);

    void onSettle(FNOrderResult order);

    void onPayCanceled(FNOrderResult order);

    void onPayFail(FNOrderResult order);

    void onPrivacyAuthorization(boolean isAuthorized);

    void onFcmFinished();

    void onAccountRequestFinished();

    void onLoadingComplete();

    void onAntiAddict();

    void onADVideoButtonShow(String channel);

    void onADVideoPlayStart(String channel, String placementId);

    void onADVideoPlayComplete(String channel, String placementId);

    void onAntiAddictBan();

    void onReportOnlineTime(int seconds);

    void onAntiAddictCountDown();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    String[] getOptionalPermissions();

    String[] getRequiredPermissions();

    /**
     * FNSdk.Login and FNSdk.Pay always pass 0 as the type.
     */
    void doLogin(int loginType);

    void doPay(int payType);

    void exit(FNUserinfo userinfo);

    void toForum();

    void toCs(int checkPoint);

    void onDeviceActive();

    void onFetchInsertionGameInfo(int type);

    /**
     * RoundView sends 0 for the mini-game item and 1 for the red-packet item.
     */
    void onFloatsRoundViewItemClick(int index);

    void onFoldFloatsRoundView(int type);

    void onGuideFinish();
}
