package com.dorvolin.sdk.callback;

import com.dorvolin.sdk.net.bean.response.BaseResult;

/**
 * Result of one SDK request: state 1 reaches onSuccess with the parsed result, any other answer
 * reaches onError with the server's code and message.
 */
public interface ApiCallback {

    /**
     * The result is the subclass of BaseResult that the request parses (LoginResult, ...).
     */
    void onSuccess(BaseResult result);

    void onError(int code, String msg);
}
