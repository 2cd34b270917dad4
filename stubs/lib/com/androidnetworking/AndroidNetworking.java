// Stand-in for Fast Android Networking's AndroidNetworking entry point: post(url) and upload(url)
// start a request builder; cancelAll() cancels every request still in flight (their listeners get
// an ANError whose detail is "requestCancelledError").
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.Call;

public class AndroidNetworking {
    private static final Set<Call> inFlight = new LinkedHashSet<>();

    private AndroidNetworking() {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static void cancelAll() {
        ArrayList<Call> calls;
        synchronized (inFlight) {
            calls = new ArrayList<>(inFlight);
        }
        for (Call call : calls) call.cancel();
    }

    /**
     * The library's public API has no such method; cancelAll here cancels only calls registered
     * through it.
     */
    public static void track(Call call) {
        synchronized (inFlight) {
            inFlight.add(call);
        }
    }

    public static void untrack(Call call) {
        synchronized (inFlight) {
            inFlight.remove(call);
        }
    }
}
