package com.lorvera.rhsdk.verify;

/**
 * The SDK login token: the unified token, the user id and the server's user body as a JSON
 * string (it holds "username").
 */
public class UToken {
    private String unifiedToken;
    private String userId;
    private String bodyResult;

    public UToken(String unifiedToken, String userId, String bodyResult) {
        this.unifiedToken = unifiedToken;
        this.userId = userId;
        this.bodyResult = bodyResult;
    }

    public String getUnifiedToken() {
        return unifiedToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getBodyResult() {
        return bodyResult;
    }

    /** The token itself is masked, as it ends up in logs. */
    @Override
    public String toString() {
        return "UToken{unifiedToken=" + (unifiedToken == null ? "null" : "***") + ", userId=" + userId
                + ", bodyResult=" + bodyResult + "}";
    }
}
