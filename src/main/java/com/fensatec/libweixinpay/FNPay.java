package com.fensatec.libweixinpay;

/**
 * Starts a payment of the order under way by opening the pay screen.
 */
public class FNPay {
    public static void pay() {
        FNLogin.startScreen(FNPayActivity.class);
    }
}
