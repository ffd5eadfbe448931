/*
 * Runs a phone-number login screen: the player asks for an SMS code and then submits it to log in.
 * Asking for a code checks the number, disables the button and sends the number through
 * FNMissions. On success a countdown runs on the button, and on failure the button is enabled
 * again. Submitting a code of six or more characters starts a login mission. On success that
 * mission closes this screen and passes the result to the shared login handler. Static fields let
 * hide() close the live screen and let finish() stop the countdown.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNQqGroup;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;
import com.fensatec.util.device_id.TelUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNTelLoginActivity extends Activity{

    private static String Tag = "FNTelLoginActivity";

    /**
     * Set in onCreate and cleared in finish, so hide() closes only a screen that is still open.
     */
    static FNTelLoginActivity instance;
    /**
     * Static so finish() can cancel whichever countdown was started last. It is not nulled after
     * cancelling.
     */
    private static CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_tel_login"));
        instance = this;
        ImageView addGroupImg = findViewById(ResourceUtil.getResourcesIdByName(this,"id","fn_add_group"));
        // With no group URL the icon gets no click handler and is made invisible, which still
        // keeps its space in the layout.
        if (TextUtils.isEmpty(GameConf.qqGroupUrl)){
            addGroupImg.setVisibility(View.INVISIBLE);
        }else {
            addGroupImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(Tag,"add group clicked");
                    FNQqGroup.joinQqGroup();
                }
            });
        }

        final EditText telEt = findViewById(ResourceUtil.getResourcesIdByName(this,"id","tel_login_phone"));
        final EditText verifycodeEt = findViewById(ResourceUtil.getResourcesIdByName(this,"id","tel_login_verification_code"));
        ImageView backImg = findViewById(ResourceUtil.getResourcesIdByName(this,"id","tel_login_back"));
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Tag,"back clicked");
                // Going back closes this screen and reopens the login choice dialog.
                finish();
                FNLogin.showLoginDailog();
            }
        });

        final TextView getCodeBtn = findViewById(ResourceUtil.getResourcesIdByName(this,"id","get_code_txt"));
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Tag,"get code clicked");
                String tel = telEt.getText().toString();
                if (!TelUtil.isTel(tel)){
                    ToastUtil.toast(FNTelLoginActivity.this.getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this,"string","fn_tel_invalid")));
                    return;
                }
                JSONObject ext = new JSONObject();
                try {
                    ext.put("tel",tel);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The button is disabled before the request so that repeated taps cannot send
                // several codes. The failure branch below enables it again.
                getCodeBtn.setClickable(false);
                FNMissions.getVerifyCodeMission(ext, new FNLoginHandler() {
                    @Override
                    public void onLoginResult(final int ret, String msg) {

                        // The button and toast changes are posted to the UI thread handler rather
                        // than run in the callback directly.
                        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (ret == 0){
                                    // 60000 ms in total with a 1000 ms tick, so 60 one-second
                                    // steps on the code button.
                                    countDownTimer = new CountDownTimerUtil(getCodeBtn,60000,1000);
                                    countDownTimer.start();
                                }else {
                                    ToastUtil.toast("验证码发送失败");
                                    getCodeBtn.setClickable(true);
                                    Log.d(Tag,"set getCodeBtn true");
                                }
                            }
                        });

                    }
                });
            }
        });

        final TextView loginBtn = findViewById(ResourceUtil.getResourcesIdByName(this,"id","tel_login_txt"));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Tag,"tel login clicked");
                // An empty code is ignored with no message, and a short one gets a toast. For
                // example, "12345" is rejected and "123456" is sent.
                if (TextUtils.isEmpty(verifycodeEt.getText().toString())){
                    return;
                }
                if (verifycodeEt.getText().toString().length() < 6){
                    ToastUtil.toast(FNTelLoginActivity.this.getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this,"string","fn_code_invalid")));
                    return;
                }
                loginBtn.setClickable(false);
                Map<String, String> ext = new HashMap<>();
                ext.put("code",verifycodeEt.getText().toString());
                // Login type 4 sends only the entered code. The phone number is not passed here.
                FNMissions.addLoginMission(4,ext, new FNLoginHandler() {
                    @Override
                    public void onLoginResult(int ret, String msg) {
                        Log.d(Tag,"TelLoginMission result,:"+ret+",msg:"+msg);
                        if (ret == 0){
                            // On success this screen closes first, and then the shared handler
                            // receives the same ret and msg.
                            FNTelLoginActivity.hide();
                            FNLoginHandlerImpl handler = new FNLoginHandlerImpl();
                            handler.onLoginResult(ret,msg);
                        }else {
                            ToastUtil.toast(FNTelLoginActivity.this.getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this,"string","fn_login_failed")));
                            // A failed login enables the button again so the player can retry.
                            loginBtn.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no phone login screen is open.
     */
    public static void hide() {
        if (instance != null){
            instance.finish();
        }
    }

    @Override
    public void finish() {
        instance = null;
        // Cancelling stops the countdown from updating the button after the screen is gone.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        super.finish();
        overridePendingTransition(0,0);
    }

}
