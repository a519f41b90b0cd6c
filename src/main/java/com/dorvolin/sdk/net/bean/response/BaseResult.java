/*
 * Parses a response body once, in the constructor, into state, code, message and a data object;
 * subclass getters then read data through optX calls.
 */
package com.dorvolin.sdk.net.bean.response;

import com.dorvolin.sdk.config.Constants;

import org.json.JSONObject;

/**
 * An API answer {"state":1,"code":1,"msg":"ok","data":{...}}, parsed in the constructor.
 * Text that is not JSON never throws: it reads as state 0, code -1, with the text as message.
 * Subclasses read their fields from getData().
 */
public class BaseResult {

    private final String raw;
    private int state;
    private int code;
    private String errorMessage;
    /**
     * Starts as an empty object and is replaced only when data is a JSON object, so a data array
     * or string also leaves it empty.
     */
    private JSONObject data = new JSONObject();

    public BaseResult(String json) {
        // A null body is stored as "" and then fails to parse, ending in the catch branch with an
        // empty message.
        raw = json == null ? "" : json;
        try {
            JSONObject object = new JSONObject(raw);
            // optInt gives 0 for a missing or non-numeric state, so valid JSON without state reads
            // the same as unparsable text.
            state = object.optInt(Constants.ResultKeys.stateKey);
            code = object.optInt(Constants.ResultKeys.codeKey);
            errorMessage = object.optString(Constants.ResultKeys.msgKey);
            JSONObject dataObject = object.optJSONObject(Constants.ResultKeys.dataKey);
            if (dataObject != null) {
                data = dataObject;
            }
        } catch (Exception e) {
            state = 0;
            code = -1;
            // The raw text becomes the message, so a non-JSON error page is passed on unchanged to
            // whoever reads getErrorMessage.
            errorMessage = raw;
        }
    }

    public int getState() {
        return state;
    }

    public int getCode() {
        return code;
    }

    /**
     * The answer's msg.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Never null: an answer without a data object gives an empty one.
     */
    public JSONObject getData() {
        return data;
    }

    public String getRaw() {
        return raw;
    }
}
