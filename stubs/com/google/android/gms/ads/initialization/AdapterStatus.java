/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): the state of
 * one mediation adapter.
 */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State state;
    private final int latency;

    public AdapterStatus(State state, int latency) {
        this.state = state;
        this.latency = latency;
    }

    public State getInitializationState() {
        return state;
    }

    public int getLatency() {
        return latency;
    }
}
