/*
 * Billing stand-in for the pay SDK (not served; a billing service is not rebuilt here). It takes
 * no money: every payment answers unpaid (Alipay status "6001", cancelled), unless a test's own
 * call to answerPaidForTest(true) makes it answer paid ("9000"). The last order started is kept
 * for a test to read.
 */
package com.cyvolio.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XunleiPay {

    public interface OnProcessAliPayResult {
        void onAliPayResult(String resultStatus, String result, String memo);
    }

    private static volatile boolean answerPaid;
    private static volatile String lastOrder;

    private final RequestParams params;

    public XunleiPay(Activity activity, RequestParams params) {
        this.params = params;
    }

    /** For tests only: no start, setting or screen of the app calls this. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** "way:bizType:amount:userId" of the last order started, or null. */
    public static String lastOrder() {
        return lastOrder;
    }

    public void startAliPay(final int mode, final OnProcessAliPayResult callBack) {
        record(mode == 0 ? "zfb_jijian" : "wap");
        new Handler(Looper.getMainLooper()).post(() -> callBack.onAliPayResult(
                answerPaid ? "9000" : "6001", "", answerPaid ? "paid" : "unpaid"));
    }

    public void startWXPay() {
        record("weichat");
    }

    private void record(String way) {
        lastOrder = way + ":" + params.bizType + ":" + params.amount + ":" + params.userId;
    }
}
