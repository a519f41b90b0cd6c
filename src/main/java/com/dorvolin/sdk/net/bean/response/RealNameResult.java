/*
 * Reads real-name state and age from data under the same keys as LoginResult; absent fields give
 * 0.
 */
package com.dorvolin.sdk.net.bean.response;

import com.dorvolin.sdk.config.Constants;

/**
 * 实名状态查询结果：实名状态（1 为已实名）与年龄
 */
public class RealNameResult extends BaseResult {

    public RealNameResult(String json) {
        super(json);
    }

    public int getRealNameState() {
        return getData().optInt("real_name_state");
    }

    public int getAge() {
        return getData().optInt(Constants.ParamKeys.age);
    }
}
