package com.dorvolin.sdk.module.pay;

import android.content.Context;

import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.net.bean.request.BaseRequest;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.http.RequestTask;

/**
 * 支付流程：向支付服务器查询该包名的支付状态，已支付（pay_status 为 1）才算成功
 */
public class PayManager {

    private static final String KEY_PAY_STATUS = "pay_status";

    private static volatile PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    private PayManager() {
    }

    /**
     * An unpaid answer (state 1, pay_status not 1) reaches onError(0, msg). The cache is off, so
     * a failed network never replays an earlier paid answer. The callback may be null.
     */
    public void startPay(Context context, String packageName, final ApiCallback callback) {
        BaseRequest request = new BaseRequest(Constants.ApiUrls.payJcUrl)
                .put(Constants.ParamKeys.packageName, packageName);
        new RequestTask(context, request, response -> {
            BaseResult result = new BaseResult(response);
            if (callback == null) {
                return;
            }
            if (result.getState() != Constants.ResultKeys.successCode) {
                callback.onError(result.getCode(), result.getErrorMessage());
            } else if (result.getData().optInt(KEY_PAY_STATUS) == 1) {
                callback.onSuccess(result);
            } else {
                callback.onError(0, result.getErrorMessage());
            }
        }).setCache(false).execute();
    }
}
