/*
 * Reads two fields from data; is_bind_phone stays the string as sent, and a missing coupon count
 * gives 0.
 */
package com.dorvolin.sdk.net.bean.response;

/**
 * 用户信息结果：券数量与是否绑定手机
 */
public class UserInfoResult extends BaseResult {

    public UserInfoResult(String json) {
        super(json);
    }

    public int getMbCouponCount() {
        return getData().optInt("mb_coupon_count");
    }

    public String getIsBindPhone() {
        return getData().optString("is_bind_phone");
    }
}
