/*
 * Entry activity that takes all its behavior from WXBaseEntryActivity.
 */
package com.prinorio.boomegg.wxapi;

import com.fensatec.libweixinpay.WXBaseEntryActivity;

public class WXEntryActivity extends WXBaseEntryActivity {
}
