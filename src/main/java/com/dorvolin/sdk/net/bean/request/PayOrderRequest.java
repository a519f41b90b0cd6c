/*
 * Builds the order-creation call: first every entry of the caller's map, then eleven named fields,
 * each through put so null arguments are sent as "".
 */
package com.dorvolin.sdk.net.bean.request;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;

import java.util.Map;

/**
 * 下单请求：游戏传入的参数加上商品、金额、回调与角色信息
 */
public class PayOrderRequest extends BaseRequest {

    public PayOrderRequest(Context context, Map<String, String> params, String price, String goodsId,
                           String money, String callBackInfo, String callBackUrl, String goodsName,
                           String transactionNum, String ext, String playerNickname, String playerId,
                           String serverId) {
        super(Constants.ApiUrls.payOrderUrl);
        // Caller params go in first, so a named field below with the same key replaces the
        // caller's value.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        put("price", price);
        put(Constants.ParamKeys.goodsId, goodsId);
        put(Constants.ParamKeys.money, money);
        // callBackInfo is sent under the extInfo key, while the ext argument goes separately as
        // "ext", and callBackUrl goes under cpSendGoldUrlParam.
        put(Constants.ParamKeys.extInfo, callBackInfo);
        put(Constants.ParamKeys.cpSendGoldUrlParam, callBackUrl);
        put(Constants.ParamKeys.goodsName, goodsName);
        put(Constants.ParamKeys.cpTradeSn, transactionNum);
        put("ext", ext);
        put(Constants.ParamKeys.roleName, playerNickname);
        put(Constants.ParamKeys.roleId, playerId);
        put(Constants.ParamKeys.serverId, serverId);
    }
}
