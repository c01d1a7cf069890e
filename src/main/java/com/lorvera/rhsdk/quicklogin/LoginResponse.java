package com.lorvera.rhsdk.quicklogin;

import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.open.login.util.WrapJson;

import java.util.Map;

/**
 * The guest login answer: tars_ret 0 is success, and data holds unifiedToken, userId and
 * username.
 */
public class LoginResponse {
    private int tars_ret;
    private Map<String, Object> data;

    public int getTars_ret() {
        return tars_ret;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /** The login as a UToken whose body is the data JSON, or null without data. */
    public UToken wrapUToken() {
        if (data == null) {
            return null;
        }
        return new UToken((String) data.get("unifiedToken"), (String) data.get("userId"), WrapJson.toJSONString(data));
    }

    @Override
    public String toString() {
        return "LoginResponse{tars_ret=" + tars_ret + ", data=" + data + "}";
    }
}
