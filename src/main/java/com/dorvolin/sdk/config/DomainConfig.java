/*
 * Holds the hosts, page URLs and company id the SDK uses, with built-in defaults that
 * loadDomainConfig replaces from a file named domain.json. The fields are public and non-final.
 * Constants.ApiUrls copies the host values when first initialized, so loading must happen before
 * then for configured hosts to reach those URLs.
 */
package com.dorvolin.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.sdk.util.KeyUtil;

import org.json.JSONObject;

/**
 * 域名配置集中管理
 * <p>
 * 默认值可由domain.json中的以下字段覆盖：
 * 1. userAgreementUrl - 用户协议URL
 * 2. privacyUrl - 隐私政策URL
 * 3. userCenterUrl - 用户中心URL
 * 4. userApiHost - 用户API主机地址
 * 5. payApiHost - 支付API主机地址
 * 6. staticApiHost - 静态资源API主机地址
 * 7. partnerApiHost - 合作伙伴API主机地址
 * 8. companyId - 公司id
 */
public class DomainConfig {

    /**
     * 用户协议URL
     */
    public static String userAgreementUrl = "https://user.gamesdk.example/xy/vendor.html";

    /**
     * 用户中心URL
     */
    public static String userCenterUrl = "https://static.gamesdk.example/sdkh5/new/sdk/index.html";

    /**
     * 隐私政策URL
     */
    public static String privacyUrl = "https://user.gamesdk.example/ys/vendor.html";

    /**
     * 用户API主机地址
     */
    public static String userApiHost = "https://user.gamesdk.example/";

    /**
     * 支付API主机地址
     */
    public static String payApiHost = "https://pay.gamesdk.example/";

    /**
     * 静态资源API主机地址
     */
    public static String staticApiHost = "https://static.gamesdk.example/";

    /**
     * 合作伙伴API主机地址
     */
    public static String partnerApiHost = "https://partner.gamesdk.example/";

    /**
     * 公司id
     */
    public static String companyId = "vendor";

    /**
     * 从domain.json加载域名配置，内容为空时保留默认值
     *
     * @param context Android上下文
     */
    public static void loadDomainConfig(Context context) {
        // Any exception or error is caught and printed. The JSON is parsed before the first
        // assignment, so a malformed file leaves every default in place.
        try {
            String configContent = KeyUtil.readFile(context, "domain.json");

            if (!TextUtils.isEmpty(configContent)) {
                JSONObject config = new JSONObject(configContent);

                // optString returns "" for a missing key. With a non-empty file, an absent key
                // sets its field to "" rather than keeping the default; for example, a file
                // holding only userApiHost leaves payApiHost empty.
                userAgreementUrl = config.optString("userAgreementUrl");
                privacyUrl = config.optString("privacyUrl");
                userCenterUrl = config.optString("userCenterUrl");
                userApiHost = config.optString("userApiHost");
                payApiHost = config.optString("payApiHost");
                staticApiHost = config.optString("staticApiHost");
                partnerApiHost = config.optString("partnerApiHost");
                companyId = config.optString("companyId");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
