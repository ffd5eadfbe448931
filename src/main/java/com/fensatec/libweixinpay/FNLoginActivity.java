package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;

/**
 * The login chooser: WeChat, phone and (when enabled) QQ. Login stays off until the player agrees
 * to the privacy terms, whose pages open in FNWebActivity.
 */
public class FNLoginActivity extends Activity {
    static FNLoginActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_login"));
        instance = this;
        view("fn_login_qq").setVisibility(FNLogin.isQQLoginEnabled() ? View.VISIBLE : View.GONE);
        ((CheckBox) view("fn_login_agree")).setOnCheckedChangeListener((button, checked) -> {
            FNContext.isReadPrivacy = checked;
            FNUtils.writeFileToLocal(FNUtils.LOCAL_CACHE_FILE_NAME, "" + checked, this);
            checkPrivacy();
        });
        checkPrivacy();
    }

    private View view(String id) {
        return findViewById(ResourceUtil.getResourcesIdByName(this, "id", id));
    }

    private void setButtonsEnabled(boolean enabled) {
        for (String id : new String[]{"fn_login_wx", "fn_login_tel", "fn_login_qq"}) {
            view(id).setEnabled(enabled);
        }
    }

    /** Shows the stored privacy choice; login stays off until the player agrees. */
    public static void checkPrivacy() {
        if (instance != null) {
            ((CheckBox) instance.view("fn_login_agree")).setChecked(FNContext.isReadPrivacy);
            instance.setButtonsEnabled(FNContext.isReadPrivacy);
        }
    }

    /** Turns the buttons back on, as far as the privacy choice allows, after an agreement page. */
    public static void enableBtn() {
        checkPrivacy();
    }

    private void login(int type) {
        finish();
        FNLogin.Login(type, null);
    }

    public void onWxLogin(View view) {
        login(FNLogin.LOGIN_WX);
    }

    public void onTelLogin(View view) {
        login(FNLogin.LOGIN_TEL);
    }

    public void onQqLogin(View view) {
        login(FNLogin.LOGIN_QQ);
    }

    private void openPage(String urlName) {
        // Off while the page is shown, so no login starts underneath it.
        setButtonsEnabled(false);
        startActivity(new Intent(this, FNWebActivity.class)
                .putExtra("url", getString(ResourceUtil.getResourcesIdByName(this, "string", urlName))));
    }

    public void onAgreement(View view) {
        openPage("fn_agreement_url");
    }

    public void onPrivacy(View view) {
        openPage("fn_privacy_url");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (FNSdk.loginNotifier != null) {
            FNSdk.loginNotifier.onCancel();
        }
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }
}
