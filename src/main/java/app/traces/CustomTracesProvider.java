/*
 * Builds the "custom_traces" payload section from the current session's custom traces.
 * buildTracesJson returns null unless tracing config exists and is enabled and a session with at
 * least one trace is present. Otherwise it filters the traces and hands them to the
 * TracePayloadBuilder that ServiceLocator supplied at construction.
 */
package app.traces;

import app.session.Session;

import kotlin.Pair;
import kotlin.TuplesKt;

import config.ConfigProvider;
import config.CustomTracesConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import locator.ServiceLocator;

import model.CustomTrace;

import org.json.JSONException;
import org.json.JSONObject;

import payload.PayloadEntry;

import sections.SectionProvider;

public final class CustomTracesProvider implements SectionProvider {

    /**
     * Resolved once in the constructor and reused for every build.
     */
    private final TracePayloadBuilder builder;

    public CustomTracesProvider() {
        builder = ServiceLocator.instance.getTracePayloadBuilder();
    }

    @Override
    public Pair buildCustomTraces() throws JSONException {
        JSONObject jsonObject = buildTracesJson();
        // A null result becomes an empty JSONObject in the entry, and the second pair value is
        // true, so the flag marks that no trace data was built.
        return TuplesKt.to(new PayloadEntry("custom_traces", jsonObject == null ? new JSONObject() : jsonObject), jsonObject == null);
    }

    public final JSONObject buildTracesJson() throws JSONException {
        Session currentSessionData = currentSession();

        CustomTracesConfig customTracingConfig = ConfigProvider.instance.getCustomTracesConfig();
        if (customTracingConfig != null && customTracingConfig.isEnabled()) {
            Session customTrace;
            if ((customTrace = currentSessionData) != null) {
                List<CustomTrace> list = customTrace.getCustomTraces();
                if (list != null && !list.isEmpty()) {
                    List<CustomTrace> list2 = new ArrayList<>();
                    Iterator<CustomTrace> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        CustomTrace t = iterator.next();
                        // Traces with duration -1 are left out. If every trace is left out, the
                        // builder still gets an empty list and a payload is returned rather than
                        // null.
                        if (t.getDuration() != -1L) {
                            list2.add(t);
                        }
                    }
                    return builder.buildPayload(list2);
                }
            }
        }
        return null;
    }

    private Session currentSession() {
        return ServiceLocator.getCurrentSession();
    }

}
