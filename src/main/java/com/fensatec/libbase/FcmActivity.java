/*
 * Screen where the player enters a name and an ID number, prefilled from the "name" and "id"
 * intent extras. onSubmit checks both fields and, when they pass, swaps this screen for the
 * confirmation screen through AntiAddiction. The static instance lets hide() close the screen from
 * outside. Each show, close and submit outcome is reported through FcmReport.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

public class FcmActivity extends Activity {
    private static String Tag = "FcmActivity";

    private EditText inputName;
    private EditText inputId;

    /**
     * Set in onCreate and cleared in finish, so hide() can tell whether a form is open.
     */
    private static FcmActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_dialog"));
        instance = this;

        inputName = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_name"));
        inputId = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_id"));

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String id = intent.getStringExtra("id");

        if (!TextUtils.isEmpty(name)) {
            inputName.setText(name);
        }

        if (!TextUtils.isEmpty(id)) {
            inputId.setText(id);
        }

        FcmReport.report("fcm_form", "show", 0);
    }

    public void onClose(View view) {
        // Closing is allowed unless fcmStich is 1 and a real name is required; in that case the
        // button does nothing. The held login is released only after finishing.
        if (GameConf.fcmStich != 1 || (!GameConf.needRealName)) {
            FcmReport.report("fcm_form", "close", 0);
            finish();
            FNLoginHandlerImpl.releaseHeld();
        }
    }

    public void onSubmit(View view) {


        String name = inputName.getText().toString().trim();
        String pid = inputId.getText().toString().toUpperCase().trim();

        // Checks run in order and stop at the first failure, each reporting its own code: name
        // length outside 2 to 25 after trimming gives 1, an ID length other than 15 or 18 gives 2,
        // and an ID rejected by IdCardUtil gives 3. A one-letter name reports 1.
        if (name.length() < 2 || name.length() > 25) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_name_error")));
            FcmReport.report("fcm_form", "submit_error", 1);
            
        } else if (pid.length() != 15 && pid.length() != 18) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_id_error")));
            FcmReport.report("fcm_form", "submit_error", 2);

        } else if (!IdCardUtil.isValidCard(pid)) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_id_error")));
            FcmReport.report("fcm_form", "submit_error", 3);
            
        } else {
            FcmReport.report("fcm_form", "submit", 0);
            // The form is hidden before the confirmation screen is shown, so only one of them is
            // open at a time.
            AntiAddiction.hideFcmDialog();
            AntiAddiction.showConfirmDialog(name, pid);
        }

    }

    @Override
    public void finish() {
        // Cleared first so a later hide() logs instead of finishing this screen again.
        instance = null;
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
}
