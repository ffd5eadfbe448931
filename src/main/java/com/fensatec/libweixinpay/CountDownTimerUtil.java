package com.fensatec.libweixinpay;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button: it shows the seconds left and cannot be clicked until the end, when
 * its own text comes back.
 */
public class CountDownTimerUtil extends CountDownTimer {
    private final TextView view;
    private final CharSequence text;

    public CountDownTimerUtil(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setClickable(false);
        view.setText(Math.round(millisUntilFinished / 1000.0) + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setClickable(true);
    }
}
