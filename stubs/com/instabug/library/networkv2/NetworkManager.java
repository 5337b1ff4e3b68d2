// Stand-in for Instabug's com.instabug.library.networkv2.NetworkManager, which sends the SDK's
// requests to Instabug's backend. Instabug is not served and its backend is not part of this
// build, so every request ends in onError and nothing is sent.
package com.instabug.library.networkv2;

import java.io.IOException;

import network.Request;

public class NetworkManager {

    public void doRequest(String feature, int requestType, Request request,
                          Request.Callback<RequestResponse, Throwable> callback) {
        callback.onError(new IOException("Instabug's backend is not available: " + feature + " " + request));
    }
}
