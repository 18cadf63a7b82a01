/*
 * Stand-in for the device's metrics client library, which no package registry serves. It builds
 * events and writes each recorded one as a log line; nothing is uploaded.
 */
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event holding counters; adding to a counter twice sums the values.
 */
public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<>();

    public MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public void addCounter(String name, double value) {
        mCounters.merge(name, value, Double::sum);
    }

    @Override
    public String toString() {
        return mProgram + "/" + mSource + " counters=" + mCounters;
    }
}
