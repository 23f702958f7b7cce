/*
 * An immutable pair of the platform's code and result object. loginConvert puts -1 here when the
 * reply has no code, and null when there is no result object.
 */
package com.miririx.entity;

import org.json.JSONObject;

/**
 * The platform's reply: {"code":..,"result":{..}}.
 */
public class NKResult {
    private final int code;
    private final JSONObject result;

    public NKResult(int code, JSONObject result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getResult() {
        return result;
    }
}
