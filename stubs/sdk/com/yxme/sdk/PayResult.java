// Stand-in for the Yxme channel SDK's pay result: the order that was paid.
package com.yxme.sdk;

public class PayResult {
    private final String orderID;

    public PayResult(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderID() {
        return orderID;
    }
}
