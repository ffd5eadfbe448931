/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript on, and keeps
 * navigation inside the view. Closing by the icon or by Back calls FNLoginActivity.enableBtn
 * before the screen goes.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fensatec.util.ResourceUtil;

public class FNWebActivity extends Activity{

    private static String Tag = "FNWebActivity";
    static FNWebActivity instance;
    /**
     * Kept so onBackPressed can tell whether the view is back on the first page.
     */
    private String urlStr = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        urlStr = getIntent().getStringExtra("url");
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_web"));

        WebView webView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this WebView instead of an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(urlStr);
        ImageView closeImg = findViewById(ResourceUtil.getResourcesIdByName(this,"id","fn_web_close"));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enableBtn runs before finish, the same order as on Back.
                FNLoginActivity.enableBtn();
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Cleared so the static reference does not outlive the screen.
        instance = null;
        super.finish();
        overridePendingTransition(0,0);
    }

    /**
     * Back moves through the page history until the starting URL is shown again or there is no
     * history left, as after a redirect. At that point it re-enables the login buttons and closes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(Tag,"onBackPressed");
        WebView webView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "webview"));
        if (!webView.getUrl().equals(urlStr) && webView.canGoBack()){
            webView.goBack();
        }else {
            FNLoginActivity.enableBtn();
            super.onBackPressed();
        }
    }
}
