package com.amazon.frameworksettings;

import static com.amazon.frameworksettings.MetricsConstants.*;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.ClickStreamMetricsEvent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.clickstream.UsageInfo;

/**
 * Static helpers that build click-stream metric events and hand them to one background thread for
 * recording.
 */
public class MetricsManager {
    private static final String TAG = "FireSettingsMetricsManager";

    /**
     * Records a ToggleOn or ToggleOff metric event based on isEnabled for the preference with
     * preferenceKey. Example, when a SwitchPreference is toggled, a ToggleOff or a ToggleOn
     * metric event with the name of the preference will be logged.
     * @param context App context
     * @param preferenceKey, Required (Cannot be null). Key for the preference associated with the
     *                       counter
     * @param isEnabled whether the preference just toggled has been enabled or has to be toggled
     *                    off. isEnable = true -> ToggleOn : isEnabled = false -> ToggleOff
     */
    public static void recordToggleCountMetric(Context context, String preferenceKey,
                                               boolean isEnabled) {
        // A null key is logged with a stack trace and nothing is recorded; no exception reaches
        // the caller.
        if(preferenceKey == null) {
            Log.e(TAG, "recordToggleCountMetric: preferenceKey cannot be null. StackTrace "
                    + Log.getStackTraceString(new IllegalArgumentException()));
            return;
        }
        final String pageAction;
        if (isEnabled) {
            pageAction = TOGGLE_ON_COUNTER_NAME;
        } else {
            pageAction = TOGGLE_OFF_COUNTER_NAME;
        }
        // The preference key becomes the page type, so each preference is counted separately.
        final UsageInfo usageInfo = new UsageInfo(preferenceKey, TOGGLE_COUNT_METRIC_EVENT,
                PACKAGE_NAME, TOGGLE_COUNT_COMPONENT_NAME);
        usageInfo.setPageAction(pageAction);
        recordCounter(context, TOGGLE_COUNT_COMPONENT_NAME, preferenceKey, pageAction, usageInfo);
    }

    /**
     * Records a click counter metric event with the metric event name eventName.
     * @param context context
     * @param eventName Name of the metric event
     */
    public static void recordClickCountMetric(Context context, String eventName) {
        final UsageInfo usageInfo = new UsageInfo(eventName, CLICK_ACTION_NAME,
                PACKAGE_NAME, CLICK_COUNT_COMPONENT_NAME);
        usageInfo.setPageAction(CLICK_ACTION_NAME);
        recordCounter(context, CLICK_COUNT_COMPONENT_NAME, eventName, CLICK_COUNT_COUNTER_NAME, usageInfo);
    }

    /**
     * Records a ClickEventValue metric event where dataPointValue is the recorded value
     * @param context context
     * @param dataPointName Name of the metric event
     * @param dataPointValue Value for the metric being tracked
     * @param usageInfo Page type of the UsageInfo attached with the metric event to be recorded
     */
    public static void recordDiscreteValueMetric(Context context, String dataPointName,
                      double dataPointValue, String usageInfo) {

        final UsageInfo usage = new UsageInfo(usageInfo, DISCRETE_VALUE_ACTION_NAME,
                PACKAGE_NAME, DISCRETE_VALUE_COMPONENT_NAME);
        usage.setPageAction(DISCRETE_VALUE_ACTION_NAME);
        // The value is passed as text and stored as the page type ID by recordDiscreteValue.
        recordDiscreteValue(context, DISCRETE_VALUE_ACTION_NAME, dataPointName, CLICK_DATA_POINT_NAME,
                Double.toString(dataPointValue), usage);
    }

    /**
     * Enum singleton: the handler thread starts once, on the first recorded event, and is never
     * quit.
     */
    private enum MetricsHandler {
        INSTANCE;

        private Handler mMetricsHandler;

        MetricsHandler() {
            HandlerThread thread = new HandlerThread("MetricsHandlerThread");
            thread.start();

            // Events are recorded on this thread in the order they were sent, never on the
            // caller's thread.
            mMetricsHandler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    final MetricData metricData = (MetricData) msg.obj;
                    final MetricsFactory metricsFactory = getMetricsFactory(metricData.getContext());
                    if (metricsFactory != null) {
                        metricsFactory.record(metricData.getMetricEvent());
                    }
                }
            };
        }

        public final void sendMessage(Context context, MetricEvent metricEvent) {
            mMetricsHandler.sendMessage(mMetricsHandler.obtainMessage(0, new MetricData(
                            metricEvent, context)));
        }

        private class MetricData {
            private Context mContext;
            private MetricEvent mMetricEvent;

            public MetricData(MetricEvent metricEvent, Context context) {
                mContext = context;
                mMetricEvent = metricEvent;
            }

            public Context getContext() {
                return mContext;
            }

            public MetricEvent getMetricEvent() {
                return mMetricEvent;
            }
        }
    }

    /**
     * Get an instance of the MetricsFactory
     *
     * @param context
     * @return null if some error occurs
     */
    private static MetricsFactory getMetricsFactory(Context context) {
        // Catching Throwable also covers errors such as a missing metrics library; callers drop
        // the event when null comes back.
        MetricsFactory metricFactory = null;
        try {
            metricFactory = AndroidMetricsFactoryImpl.getInstance(context);
        }
        catch (Throwable e) {
            Log.e(TAG, "Failed to get MetricsFactory instance:", e);
        }
        return metricFactory;
    }

    // use for sending a metric event that tracks a discrete value
    public static void recordDiscreteValue(Context context,
                                    String name,
                                    String eventKey,
                                    String counterName,
                                    String counterValue,
                                    final UsageInfo usageInfo) {
        // asynchronous call to record the metric, so do not block calling thread
        final MetricsFactory metricsFactory = getMetricsFactory(context);
        // Without a factory the event is dropped silently.
        if (metricsFactory != null) {
            final ClickStreamMetricsEvent metricEvent = metricsFactory.createClickStreamMetricEvent(name, eventKey);
            // A null usageInfo is only logged; the event is still recorded with it set to null.
            if (usageInfo != null) {
                usageInfo.setSubPageType(counterName);
                usageInfo.setPageTypeID(counterValue);
            } else {
                Log.e(TAG, "UsageInfo cannot be null. Component:" + name + " Event:" + eventKey
                        + " datPointName:" + counterName + " value:" + counterValue);
            }
            metricEvent.setUsageInfo(usageInfo);
            record(context, metricEvent);
        }
    }

    /**
     * Records the counter with no usage info attached.
     */
    public static void recordCounter(Context context, String name, String eventKey, String counterName) {
        recordCounter(context, name, eventKey, counterName, null);
    }

    public static void recordCounter(Context context,
                                     String name,
                                     String eventKey,
                                     String counterName,
                                     final UsageInfo usageInfo) {
        // asynchronous call to record the metric, so do not block calling thread
        final MetricsFactory metricsFactory = getMetricsFactory(context);
        if (metricsFactory != null) {
            final ClickStreamMetricsEvent metricEvent = metricsFactory.createClickStreamMetricEvent(name, eventKey);
            // Each call counts as one occurrence; totals are summed by the metrics service.
            metricEvent.addCounter(counterName, 1.0);
            if (usageInfo != null) {
                metricEvent.setUsageInfo(usageInfo);
            }
            record(context, metricEvent);
        }
    }

    /**
     * Only enqueues the event and returns at once.
     */
    public static void record(Context context, MetricEvent metricEvent) {
        MetricsHandler.INSTANCE.sendMessage(context, metricEvent);
    }
}
