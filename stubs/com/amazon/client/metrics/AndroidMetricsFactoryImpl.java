/*
 * Stand-in for the device's metrics client library, which no package registry serves. It builds
 * events and writes each recorded one as a log line; nothing is uploaded.
 */
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

/**
 * The one MetricsFactory of the process; record writes the event to the log under tag "Metrics".
 */
public final class AndroidMetricsFactoryImpl implements MetricsFactory {
    static final String TAG = "Metrics";

    private static AndroidMetricsFactoryImpl sInstance;

    private AndroidMetricsFactoryImpl() {
    }

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public ClickStreamMetricsEvent createClickStreamMetricEvent(String program, String source) {
        return new ClickStreamMetricsEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        Log.i(TAG, event.toString());
    }
}
