/*
 * A non-cancelable full-screen dialog showing the app name in large white text on a fixed colour.
 * The back key does not close it; dismissSplash does.
 */
package demo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prinorio.boomegg.R;

/**
 * A full-screen splash that covers the engine until the game has loaded.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        setCancelable(false);
        TextView view = new TextView(activity);
        view.setText(R.string.app_name);
        view.setTextColor(Color.WHITE);
        view.setTextSize(32);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xF0, 0x8A, 0x24));
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // Setting the window layout after setContentView makes the dialog fill the screen
            // instead of wrapping the text.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        // The isShowing check lets dismissSplash run more than once, or before showSplash, without
        // dismissing a hidden dialog.
        if (isShowing()) {
            dismiss();
        }
    }
}
