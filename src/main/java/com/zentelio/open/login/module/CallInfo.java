/*
 * Carries one Unity request through the Java side. A CallInfo is built from Unity's JSON or from
 * the four-argument constructor; handlers read funcName and the request param, then set a
 * Response. toJsData serialises funcName with code, msg and result for the reply to Unity. The
 * outer and nested classes are Serializable and each has a no-arg constructor.
 */
package com.zentelio.open.login.module;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One Unity request and its answer: the game object and method that receive the answer, the
 * request function name, its JSON param, and the response {code, msg, result}.
 */
public class CallInfo implements Serializable {
    private String gameObjectName;
    private String methodName;
    private String funcName;
    private Request request;
    private Response response;

    /**
     * Leaves every field null, including request, so getRequest().getParam() fails on an instance
     * nothing has filled.
     */
    public CallInfo() {
    }

    public CallInfo(String gameObjectName, String methodName, String funcName, String param) {
        this.gameObjectName = gameObjectName;
        this.methodName = methodName;
        this.funcName = funcName;
        // Wraps param in a Request; response stays null until setResponse is called.
        this.request = new Request(param);
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getFuncName() {
        return funcName;
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /** The JSON string handed to Unity: the function name and the response. */
    public String toJsData() {
        JSONObject json = new JSONObject();
        try {
            json.put("funcName", funcName);
            // Without a response only funcName is sent, for example {"funcName":"kMNWScreenShot"}.
            // A null msg or result is left out, because JSONObject.put with a null value removes
            // the key.
            if (response != null) {
                json.put("code", response.code);
                json.put("msg", response.msg);
                json.put("result", response.result);
            }
        } catch (JSONException e) {
            // On a JSONException the keys put so far are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "CallInfo{gameObjectName=" + gameObjectName + ", methodName=" + methodName
                + ", funcName=" + funcName + ", request=" + request + ", response=" + response + "}";
    }

    /**
     * Holds only the raw param string; each handler parses its content, for example as a JSON
     * object.
     */
    public static class Request implements Serializable {
        private String param;

        public Request() {
        }

        public Request(String param) {
            this.param = param;
        }

        public String getParam() {
            return param;
        }

        @Override
        public String toString() {
            return "Request{param=" + param + "}";
        }
    }

    public static class Response implements Serializable {
        /**
         * Stays 0 when setCode is never called.
         */
        private int code;
        private String msg;
        private String result;

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setResult(String result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "Response{code=" + code + ", msg=" + msg + ", result=" + result + "}";
        }
    }
}
