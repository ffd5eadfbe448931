/*
 * Shows a payment screen for the current order with its amount, and lets the player pay by WeChat
 * or Alipay or cancel. The amount comes from FNOrderResult and is formatted in onCreate. A static
 * instance field lets close() dismiss the live screen from elsewhere, and finish() clears it.
 * Closing with the icon, with onClose or with Back also cancels the order through FNOrderMgr.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.ResourceUtil;

public class FNPayActivity extends Activity {
    private static String Tag = "FNPayActivity";

    /**
     * Set in onCreate and cleared in finish, so it is null whenever no pay screen is open.
     */
    static FNPayActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_pay"));

        instance = this;
        ImageView closeBtn = findViewById(ResourceUtil.getResourcesIdByName(this,"id","zhifu_close"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Tag,"close clicked");
                finish();
                payCanceled();
            }
        });

        TextView priceText = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "zhifu_price"));
        String price,decimal,base;
        try {
            // Amount is in cents; format it as a decimal price
            base = "" + FNOrderResult.getInstance().info.Amount;
            Log.d(Tag,base+","+base.length());
            price = "0";
            decimal = "0";
            int len = base.length();
            // Worked example: 12345 gives integer part 123, decimal digit 4 and last digit 5, so
            // "123.45". 1250 gives "12.5" and 1200 gives "12". 5 has one digit, so it keeps both
            // defaults and shows "0.05".
            if (base.length() > 2){
                price = base.substring(0,len-2);
            }
            if (base.length() != 1){
                decimal = base.substring(len-2,len-1);
                base = base.substring(len-1,len);
            }
            // Trailing zeros are dropped. A zero last digit leaves one decimal place, and two zero
            // digits leave a whole number.
            if ("0".equals(base)){
                if (!"0".equals(decimal)){
                    price = price + "." + decimal;
                }
            }else {
                price = price + "." + decimal + base;
            }
            priceText.setText(price);
            Log.d(Tag,"price:"+price);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onWeixinPay(View view){
        Log.d(Tag,"weixin close clicked");

        // The plugin is set up with the game activity, not this screen, right before each WeChat
        // order.
        WeiXinPlugin.getInstance().init(FNContext.getInstance().getGameActivity());
        WeiXinPlugin.getInstance().order("APP");
    }

    public void onAliPay(View view){
        Log.d(Tag,"ali close clicked");

        Alipay.getInstance().order();
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0,0);
    }

    private void payCanceled(){
        FNOrderMgr.Cancel();
    }

    /**
     * Does nothing when no pay screen is open, because finish() nulls the instance.
     */
    public static  void close(){
        if (instance != null){
            instance.finish();
        }
    }

    public void onClose(View view){
        close();
        FNOrderMgr.Cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(Tag,"onBackPressed");
        payCanceled();
    }
}
