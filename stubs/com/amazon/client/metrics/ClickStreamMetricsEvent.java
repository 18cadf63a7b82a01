/*
 * Stand-in for the device's metrics client library, which no package registry serves. It builds
 * events and writes each recorded one as a log line; nothing is uploaded.
 */
package com.amazon.client.metrics;

import com.amazon.client.metrics.clickstream.UsageInfo;

/**
 * A metric event that also carries where in the app it happened.
 */
public class ClickStreamMetricsEvent extends MetricEvent {
    private UsageInfo mUsageInfo;

    public ClickStreamMetricsEvent(String program, String source) {
        super(program, source);
    }

    public void setUsageInfo(UsageInfo usageInfo) {
        mUsageInfo = usageInfo;
    }

    @Override
    public String toString() {
        return super.toString() + " usage=" + mUsageInfo;
    }
}
