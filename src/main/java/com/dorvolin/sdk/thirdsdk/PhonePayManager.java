/*
 * Opens the phone-bill pay page inside UserCenterActivity. Its URL is built from the pay web URL,
 * the order number and the saved token, each value URL-encoded.
 */
package com.dorvolin.sdk.thirdsdk;

import android.app.Activity;
import android.content.Intent;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.module.usercenter.UserCenterActivity;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 话费充值：在用户中心页面中打开支付服务器的话费支付页
 */
public class PhonePayManager {

    private PhonePayManager() {
    }

    /**
     * Opens the pay page for that order with the session token; a null activity does nothing.
     */
    public static void pay(Activity activity, String orderId) {
        if (activity == null) {
            LogUtil.e("phone pay: activity == null");
            return;
        }
        // payWebUrl is extended with '&', so it must already carry a query string; a null order id
        // or a missing token is sent as an empty value.
        String url = Constants.ApiUrls.payWebUrl + "&order_sn=" + encode(orderId)
                + "&token=" + encode(AccountKeyUtil.getToken(activity));
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected; if reached, it would send
            // an empty value.
            return "";
        }
    }
}
