/*
 * Exposes the platform order number from data, "" when the answer carries none, such as the
 * failure body after a network error.
 */
package com.dorvolin.sdk.net.bean.response;

import com.dorvolin.sdk.config.Constants;

/**
 * 下单结果：平台订单号
 */
public class PayOrderResult extends BaseResult {

    public PayOrderResult(String json) {
        super(json);
    }

    public String getOrderSn() {
        return getData().optString(Constants.ParamKeys.orderSn);
    }
}
