/*
 * Confirmation screen that shows the entered name, the ID number and whether the ID belongs to an
 * adult or a minor. "Fill again" closes it and reopens the form with the same values. "Confirm"
 * sends appid, name, os and id through AntiAddiction.query, then applies the returned data to
 * GameConf. After that it may close the screen, show a ban dialog, start the play timer and
 * broadcast that the check has finished. The static instance lets hide() close the screen from
 * outside.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmConfirmActivity extends Activity {
    private static String Tag = "FcmConfirmActivity";
    /**
     * Set in onCreate so that hide() can finish the screen that is open.
     */
    private static FcmConfirmActivity instance;

    private String name;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_confirm"));

        instance = this;

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");

        if (!TextUtils.isEmpty(name)) {
            TextView conName = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_name"));
            conName.setText(name);
        }

        if (!TextUtils.isEmpty(id)) {
            TextView conId = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_id"));
            conId.setText(id);

            TextView conType = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_type"));
            // The age comes from the ID number: 18 or more shows the adult text, so 17 shows the
            // minor text.
            int age = IdCardUtil.getAgeByCard(id);
            conType.setText(getText(ResourceUtil.getResourcesIdByName(this, "string", age >= 18 ? "fcm_confirm_adult" : "fcm_confirm_minor")));
        }

        FcmReport.report("fcm_confirm", "show", 0);
    }

    public void onFillAgain(View view) {
        Log.d(Tag, "fcm_con_img_fill_again clicked");
        FcmReport.report("fcm_confirm", "modify", 0);
        finish();
        // Reopens the form prefilled with the values shown here.
        AntiAddiction.showFcmDailog(name, id);
    }

    public void onConfirm(View view) {
        Log.d(Tag, "fcm_con_img_submit clicked");
        FcmReport.report("fcm_confirm", "submit", 0);
        submit(name, id);

    }

    @Override
    public void finish() {
        // Each finish, including those from hide() and "fill again", resets
        // AntiAddiction.isBanShow.
        AntiAddiction.isBanShow = false;
        super.finish();
        overridePendingTransition(0, 0);
    }

    public static void hide() {
        Log.d(Tag, "hide");
        if (instance != null) {
            instance.finish();

        } else {
            Log.d(Tag, "hide instance null");
        }
    }

    /**
     * A JSONException while building the request is only printed, and the query is still sent with
     * the fields added before it.
     */
    public void submit(String name, String id) {
        AntiAddiction ant = new AntiAddiction();
        JSONObject data = new JSONObject();
        try {
            data.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
            data.put("name", name);
            data.put("os", "android");
            data.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ant.query(data, new AntiAddiction.VerifyCallback() {
            @Override
            public void verifyResult(JSONObject resultObj) {
                Log.d(Tag, "verifyResult: " + resultObj.toString());

                try {
                    int ret = resultObj.getInt("ret");
                    if (ret == 0) {
                        JSONObject data = resultObj.getJSONObject("data");
                        // GameConf is updated first because the isRealNamed, needRealName and
                        // canLogin checks below read the new values.
                        GameConf.initFcmCnf(data);
                        FcmReport.report("fcm_confirm", "result_suc", data.getInt("minor_level"));

                        // The screen closes only when the player is now real-named or a real name
                        // is not required; otherwise it stays open.
                        if (GameConf.isRealNamed || (!GameConf.needRealName)) {
                            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "string", "fcm_suc")));
                            Log.d(Tag, "实名认证成功");
                            hide();
                        }

                        // A ban dialog does not stop what follows: the timer still starts and the
                        // finish broadcast is still sent.
                        if (!GameConf.canLogin) {
                            AntiAddiction.showFcmBanDialog();
                        }

                        AntiAddiction.startCountTimer();

                        FNLifecycleBroadcast.getInstance().onFcmFinished();

                        Log.d(Tag, "verify Success");

                    } else {
                        // On a non-zero ret, the server's msg is shown and the screen stays open
                        // for another try.
                        ToastUtil.toast(resultObj.getString("msg"));
                        FcmReport.report("fcm_confirm", "result_fail", 0);

                        Log.d(Tag, "verify fail");
                    }

                } catch (JSONException e) {
                    // A missing ret, data, minor_level or msg key ends up here, and the remaining
                    // steps are skipped.
                    e.printStackTrace();
                }
            }
        });
    }
}
