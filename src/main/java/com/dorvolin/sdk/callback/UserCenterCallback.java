package com.dorvolin.sdk.callback;

/**
 * 用户中心信息回调，成功时带回红点、绑定与实名相关的字段
 */
public interface UserCenterCallback {

    void onSuccess(int mbCouponCount, int mbDigitalCount, String unionAcc, String isBindPhone,
                   String isVerifyIdNumOrFaceBy, String isVerifyIdNum, String isVerifyFaceBy);

    void onFailure(int code, String msg);
}
