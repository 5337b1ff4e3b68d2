// Stand-in for Instabug's com.instabug.library.networkv2.RequestResponse: the status code and body
// of an answer from the SDK's backend. Instabug is not served.
package com.instabug.library.networkv2;

public class RequestResponse {
    private int responseCode;
    private Object responseBody;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(Object responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public String toString() {
        return "RequestResponse{code=" + responseCode + ", body=" + responseBody + "}";
    }
}
