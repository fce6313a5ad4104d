/* Stand-in for the pay SDK's order parameters (the pay SDK is not served). */
package com.cyvolio.pay.sdk;

public class RequestParams {

    public final String userId;
    public final String extra;
    public final int bizType;
    public final int amount;
    public final String source;
    public final String payChannel;
    public final int flag;

    public RequestParams(String userId, String extra, int bizType, int amount, String source, String payChannel, int flag) {
        this.userId = userId;
        this.extra = extra;
        this.bizType = bizType;
        this.amount = amount;
        this.source = source;
        this.payChannel = payChannel;
        this.flag = flag;
    }
}
