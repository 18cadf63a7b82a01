/*
 * Stand-in for the device's metrics client library, which no package registry serves. It builds
 * events and writes each recorded one as a log line; nothing is uploaded.
 */
package com.amazon.client.metrics;

/**
 * Creates metric events and records them.
 */
public interface MetricsFactory {
    ClickStreamMetricsEvent createClickStreamMetricEvent(String program, String source);

    void record(MetricEvent event);
}
