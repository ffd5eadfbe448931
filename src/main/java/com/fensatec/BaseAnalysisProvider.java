/*
 * Gives analysis providers a base class in which each callback shown is an empty method, so a
 * subclass overrides only the events it handles. The constructor keeps the shared FNContext and
 * reads its application context once. Lifecycle, player, order, ad, anti-addiction and permission
 * events all arrive as plain method calls and return nothing, apart from the two permission
 * getters.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;

public abstract class BaseAnalysisProvider implements IAnalysisProvider {
    /**
     * Must be non-null at construction, because the constructor dereferences it straight away.
     */
    protected FNContext fnCtx = null;
    /**
     * Read once in the constructor and never refreshed, so it stays null if the FNContext had no
     * application stored yet; FNContext stores it in onLifecycleApplicationCreate.
     */
    protected Context appCtx = null;

    /**
     * Throws NullPointerException when fnCtx is null.
     */
    public BaseAnalysisProvider(FNContext fnCtx) {
        this.fnCtx = fnCtx;
        this.appCtx = this.fnCtx.getApplicationContext();
    }

    @Override
    public void onLifecycleApplicationCreate() {

    }

    @Override
    public void onLifecycleMainActivityCreate(Activity mainActivity) {

    }

    @Override
    public void onLifecycleLaunchActivityDestroy() {

    }

    @Override
    public void onLifecycleActivityCreate() {

    }

    @Override
    public void onLifecycleActivityStart() {

    }

    @Override
    public void onLifecycleActivityResume() {

    }

    @Override
    public void onLifecycleActivityPause() {

    }

    @Override
    public void onLifecycleActivityStop() {

    }

    /**
     * Left empty, so a provider that does not override it ignores activity results.
     */
    @Override
    public void onLifecycleActivityResult(int requestCode, int responseCode, Intent intent) {


    }

    @Override
    public void onLifecycleActivityNewIntent(Intent intent) {


    }

    @Override
    public void onLifecycleActivityRestart() {

    }


    /**
     * Generic event hook; eventId and jsondata are passed through unread by this default.
     */
    @Override
    public void onLogEvent(int eventId, JSONObject jsondata) {

    }

    @Override
    public void onRegistration() {

    }

    @Override
    public void onPlayerRegister(String accountType, String accountId) {

    }

    /**
     * Parameters run level, server, then character; FNContext.onLogin passes that same order to
     * its lifecycle broadcast.
     */
    @Override
    public void onPlayerLogin(String accountType, String accountId, int userLevel, int serverId, int characterId,
                              boolean isGs) {

    }

    @Override
    public void onBindAccount(String accountType, boolean isFirstRegister) {
    }

    @Override
    public void onPlayerLogout() {

    }

    @Override
    public void onCreateRole(String roleName, int roleLevel, String serverId) {

    }

    @Override
    public void onPlayerLevelUp(int level) {

    }


    @Override
    public void onOrder(@NonNull final FNOrderResult order) {

    }

    @Override
    public void onOrderStatusChanged(@NonNull final FNOrderResult order) {


    }

    @Override
    public void onSettle(@NonNull final FNOrderResult order) {
    }

    @Override
    public void onPayCanceled(@NonNull final FNOrderResult order) {
    }

    @Override
    public void onPayFail(@NonNull final FNOrderResult order) {
    }


    /**
     * Default ignores the privacy answer; an override that collects data can gate on isAuthorized.
     */
    @Override
    public void onPrivacyAuthorization(boolean isAuthorized) {
    }

    @Override
    public void onFcmFinished() {
    }

    @Override
    public void onAccountRequestFinished() {

    }

    @Override
    public void onLoadingComplete() {
    }

    @Override
    public void onAntiAddict() {

    }

    @Override
    public void onADVideoButtonShow(String channel) {

    }

    @Override
    public void onADVideoPlayStart(String channel,String placementId) {

    }

    @Override
    public void onADVideoPlayComplete(String channel,String placementId) {

    }


    @Override
    public void onAntiAddictBan(){

    }

    @Override
    public void onReportOnlineTime(int seconds) {

    }

    @Override
    public void onAntiAddictCountDown(){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * Returns a new empty array rather than null, so callers can loop over the result without a
     * null check.
     */
    @Override
    public String[] getOptionalPermissions() {
        return new String[0];
    }

    @Override
    public String[] getRequiredPermissions() {
        // Same empty-array default as the optional list, so by default no permission is required.
        return new String[0];
    }

    /**
     * Login, pay, exit, forum and customer-service actions do nothing unless overridden.
     */
    @Override
    public void doLogin(int loginType) {

    }

    @Override
    public void doPay(int payType) {

    }

    @Override
    public void exit(FNUserinfo userinfo) {

    }

    @Override
    public void toForum() {

    }

    @Override
    public void toCs(int checkPoint) {

    }

    /**
     * Empty default; device activation is ignored unless overridden.
     */
    @Override
    public void onDeviceActive() {


    }

    @Override
    public void onFetchInsertionGameInfo(int type) {

    }

    @Override
    public void onFloatsRoundViewItemClick(int index) {

    }

    @Override
    public void onFoldFloatsRoundView(int type) {

    }

    @Override
    public void onGuideFinish() {

    }

}
