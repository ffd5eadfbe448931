/*
 * Routes the platform's login, payment, lifecycle and support-page callbacks to this package's
 * login, pay and WeChat classes. Login and pay requests choose a path by their type code. A login
 * result that was held back is delivered once onFcmFinished runs. The customer-service and forum
 * entries build a query string from the current user and role and open it in a WeChat mini
 * program.
 */
package com.fensatec.libweixinpay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

public class FNPayProvider extends BaseAnalysisProvider{

    static final String Tag = "FNPayProvider";

    public FNPayProvider(FNContext context){
        super(context);
    }

    @Override
    public void onLifecycleApplicationCreate(){
        Log.d(Tag,"onLifecycleApplicationCreate");
    }

    @Override
    public void doLogin(int authType){
        Log.d(Tag,"doLogin:"+authType);
        // Type 0 shows the login choice dialog. Any other type logs in directly with that type and
        // no extra data.
        if (authType == 0){
            FNLogin.showLoginDailog();
            return;
        }
        FNLogin.Login(authType,null);
    }

    @Override
    public void doPay(int payType) {

        // Pay type 5 is ignored here, and every other type starts the same pay flow.
        if (payType == 5){
            return;
        }
        FNPay.pay();
    }

    @Override
    public void onAccountRequestFinished(){
        FNLoginActivity.checkPrivacy();
    }

    @Override
    public void onFcmFinished(){
        Log.d(Tag,"onFcmFinished");
        if (FNContext.isLoginCbHolded){
            // The flag is cleared before the result is sent, so a held login is reported once.
            FNContext.isLoginCbHolded = false;
            FNLoginHandlerImpl loginHandler = new FNLoginHandlerImpl();
            loginHandler.onLoginResult(0,"");
        }
    }

    @Override
    public void onLifecycleActivityResult(int requestCode,int resultCode,Intent data){

        // Activity results are forwarded only while QQ login is enabled.
        if (FNLogin.isQQLoginEnabled()){
            FNLogin.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void toCs(int checkPoint) {

        Log.d(Tag,"toCs()");
        // Both the mini program id and a user id are needed, or nothing opens.
        if (TextUtils.isEmpty(GameConf.CsGhId) || TextUtils.isEmpty(FNUserinfo.getInstance().FnUid)){
            return;
        }
        // The builder gets no scheme or path, so the string passed on is only the encoded query,
        // starting with "?".
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"))
                .appendQueryParameter("game_openid",FNUserinfo.getInstance().FnUid)
                .appendQueryParameter("zone_id",""+FNUserinfo.getRoleinfo().ZoneId)
                .appendQueryParameter("role_id",FNUserinfo.getRoleinfo().getRoleId())
                .appendQueryParameter("level",""+FNUserinfo.getRoleinfo().Level)
                .appendQueryParameter("check_point",""+ checkPoint)
                .appendQueryParameter("name",FNUserinfo.getRoleinfo().Name);
        Uri build = builder.build();
        Log.d(Tag,build.toString());
        WeiXinPlugin.LaunchMiniProgram(GameConf.CsGhId, build.toString());
    }

    @Override
    public void toForum() {
        Log.d(Tag,"toForum()");
        if (TextUtils.isEmpty(GameConf.ForumGhId)){
            return;
        }
        String gameAppId = FNUtils.getApplicationMetaData("FN_FORUM_APP_ID");
        // An empty forum app id falls back to the main app id. Unlike toCs, no user id is
        // required, and the page is tagged from=game instead of a check point.
        if (TextUtils.isEmpty(gameAppId)){
            gameAppId = FNUtils.getApplicationMetaData("FN_APP_ID");
        }
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("game_appid", gameAppId)
                .appendQueryParameter("game_openid",FNUserinfo.getInstance().FnUid)
                .appendQueryParameter("zone_id",""+FNUserinfo.getRoleinfo().ZoneId)
                .appendQueryParameter("role_id",FNUserinfo.getRoleinfo().getRoleId())
                .appendQueryParameter("level",""+FNUserinfo.getRoleinfo().Level)
                .appendQueryParameter("from","game")
                .appendQueryParameter("name",FNUserinfo.getRoleinfo().Name);
        Uri build = builder.build();
        Log.d(Tag,build.toString());
        WeiXinPlugin.LaunchMiniProgram(GameConf.ForumGhId, build.toString());
    }
}
