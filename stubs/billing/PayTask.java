package billing;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Alipay's PayTask, which is not served. No payment is made: every order answers
 * unpaid (resultStatus 4000) with the order string in the memo.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "unpaid: " + orderInfo);
        result.put("result", "");
        return result;
    }
}
