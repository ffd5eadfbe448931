package com.fensatec.util.device_id;

import android.text.TextUtils;

/**
 * Mainland mobile numbers: 11 digits starting with 1 and a second digit from 3 to 9.
 */
public class TelUtil {
    public static boolean isTel(String tel) {
        return !TextUtils.isEmpty(tel) && tel.matches("1[3-9]\\d{9}");
    }
}
