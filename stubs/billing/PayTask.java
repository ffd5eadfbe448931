package billing;

import android.app.Activity;

/**
 * STAND-IN for Alipay's PayTask, which is not served. No payment is made: every order answers
 * unpaid.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays the order; true once it is paid. */
    public boolean pay(String orderInfo) {
        return false;
    }
}
