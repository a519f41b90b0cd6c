/*
 * Reads age as a long with optLong, so a missing age gives 0 rather than failing.
 */
package com.dorvolin.sdk.net.bean.response;

import com.dorvolin.sdk.config.Constants;

/**
 * 年龄查询结果
 */
public class SaveAgeResult extends BaseResult {

    public SaveAgeResult(String json) {
        super(json);
    }

    public long getAge() {
        return getData().optLong(Constants.ParamKeys.age);
    }
}
