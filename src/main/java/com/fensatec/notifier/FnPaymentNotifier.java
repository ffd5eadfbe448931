/*
 * Implemented by the game; success and failure both pass the one shared order-under-way object.
 */
package com.fensatec.notifier;

import com.fensatec.pay.FNOrderResult;

/**
 * The game's payment callbacks.
 */
public interface FnPaymentNotifier {
    void onSuccess(FNOrderResult orderResult);

    void onCancel();

    void onFailed(FNOrderResult orderResult, String msg);
}
