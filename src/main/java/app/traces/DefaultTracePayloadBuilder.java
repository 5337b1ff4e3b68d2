/*
 * Builds the trace JSON with the device model under "dv", the OS version as a string under "os",
 * and the traces serialized by TraceSerializer under "tl".
 */
package app.traces;

import device.DeviceInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import model.CustomTrace;

import org.json.JSONException;
import org.json.JSONObject;

import serialization.TraceSerializer;

public final class DefaultTracePayloadBuilder implements TracePayloadBuilder {
    @Override
    public JSONObject buildPayload(List<CustomTrace> traces) throws JSONException {
        // A null list throws here, before any JSON is built.
        Intrinsics.checkNotNullParameter(traces, "traces");

        JSONObject traceObjToSend = new JSONObject();
        traceObjToSend.put("dv", DeviceInfo.getDeviceModel());
        traceObjToSend.put("os", String.valueOf(DeviceInfo.getOsVersion()));
        traceObjToSend.put("tl", TraceSerializer.toJson(traces));

        return traceObjToSend;
    }
}
