/*
 * Fans each SDK event and command out to every provider by wrapping the call in a ProviderCall and
 * handing it to forEachProvider. The provider list is fetched from FNContext on every call, so a
 * provider created later receives only the events sent after its creation. Calls run synchronously
 * on the caller's thread. Several interface methods, such as onOrder and
 * onLifecycleMainActivityCreate, have no forwarder here.
 */
package com.fensatec;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Forwards each SDK event and command to every provider that FNAnalysis created, in the order
 * they were created.
 */
public class FNLifecycleBroadcast {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final FNLifecycleBroadcast instance = new FNLifecycleBroadcast();

    /**
     * Lets each forwarder pass a method reference, or a lambda that captures its arguments.
     */
    private interface ProviderCall {
        void call(IAnalysisProvider provider);
    }

    public static FNLifecycleBroadcast getInstance() {
        return instance;
    }

    private void forEachProvider(ProviderCall call) {
        // A copy, so a provider that registers another during the call does not break the loop.
        for (IAnalysisProvider provider : FNContext.getInstance().getAnalysis().getProviders().toArray(new IAnalysisProvider[0])) {
            // There is no catch, so an exception from one provider stops the loop and the later
            // providers miss the event.
            call.call(provider);
        }
    }

    public void onLifecycleApplicationCreate() {
        forEachProvider(IAnalysisProvider::onLifecycleApplicationCreate);
    }

    public void onLifecycleLaunchActivityDestroy() {
        forEachProvider(IAnalysisProvider::onLifecycleLaunchActivityDestroy);
    }

    public void onLifecycleActivityCreate() {
        forEachProvider(IAnalysisProvider::onLifecycleActivityCreate);
    }

    public void onLifecycleActivityStart() {
        forEachProvider(IAnalysisProvider::onLifecycleActivityStart);
    }

    public void onLifecycleActivityResume() {
        forEachProvider(IAnalysisProvider::onLifecycleActivityResume);
    }

    public void onLifecycleActivityPause() {
        forEachProvider(IAnalysisProvider::onLifecycleActivityPause);
    }

    public void onLifecycleActivityStop() {
        forEachProvider(IAnalysisProvider::onLifecycleActivityStop);
    }

    public void onLifecycleActivityRestart() {
        forEachProvider(IAnalysisProvider::onLifecycleActivityRestart);
    }

    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        forEachProvider(p -> p.onLifecycleActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        forEachProvider(p -> p.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    public void onLoadingComplete() {
        forEachProvider(IAnalysisProvider::onLoadingComplete);
    }

    /**
     * The data object is passed unchanged to every provider; callers may pass null, as
     * FNSdk.onLogEvent does.
     */
    public void onLogEvent(int eventId, JSONObject data) {
        forEachProvider(p -> p.onLogEvent(eventId, data));
    }

    public void onPlayerRegister(String accountType, String accountId) {
        forEachProvider(p -> p.onPlayerRegister(accountType, accountId));
    }

    public void onPlayerLogin(String accountType, String accountId, int userLevel, int serverId, int characterId,
                              boolean isGs) {
        // The argument order is level, server, character, unlike FNAnalysis.onPlayerLogin, which
        // takes zone, role, level; match by name when feeding both.
        forEachProvider(p -> p.onPlayerLogin(accountType, accountId, userLevel, serverId, characterId, isGs));
    }

    public void onPlayerLogout() {
        forEachProvider(IAnalysisProvider::onPlayerLogout);
    }

    public void onCreateRole(String roleName, int roleLevel, String serverId) {
        forEachProvider(p -> p.onCreateRole(roleName, roleLevel, serverId));
    }

    public void onPlayerLevelUp(int level) {
        forEachProvider(p -> p.onPlayerLevelUp(level));
    }

    public void onFcmFinished() {
        forEachProvider(IAnalysisProvider::onFcmFinished);
    }

    public void onAntiAddictBan() {
        forEachProvider(IAnalysisProvider::onAntiAddictBan);
    }

    public void onAccountRequestFinished() {
        forEachProvider(IAnalysisProvider::onAccountRequestFinished);
    }

    public void onReportOnlineTime(int seconds) {
        forEachProvider(p -> p.onReportOnlineTime(seconds));
    }

    public void doLogin(int loginType) {
        forEachProvider(p -> p.doLogin(loginType));
    }

    public void doPay(int payType) {
        forEachProvider(p -> p.doPay(payType));
    }

    public void toForum() {
        forEachProvider(IAnalysisProvider::toForum);
    }

    public void toCs(int checkPoint) {
        forEachProvider(p -> p.toCs(checkPoint));
    }

    public void onFetchInsertionGameInfo(int type) {
        forEachProvider(p -> p.onFetchInsertionGameInfo(type));
    }

    public void onFloatsRoundViewItemClick(int index) {
        forEachProvider(p -> p.onFloatsRoundViewItemClick(index));
    }

    public void onFoldFloatsRoundView(int type) {
        forEachProvider(p -> p.onFoldFloatsRoundView(type));
    }
}
