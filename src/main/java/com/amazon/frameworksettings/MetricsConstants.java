/*
 * Name strings for metric events: package, component, event, counter, action and data-point names
 * for toggle, view, click and discrete-value metrics. MetricsManager static-imports them when
 * building UsageInfo and counters.
 */
package com.amazon.frameworksettings;

public class MetricsConstants {
    public static final String PACKAGE_NAME = "com.android.frameworksettings";
    public static final String COMPONENT_NAME = "AmazonFrameworkSettings";

    /**
     * Aliases COMPONENT_NAME, so toggle, view and click metrics report under the same component.
     */
    public static final String TOGGLE_COUNT_COMPONENT_NAME = COMPONENT_NAME;
    public static final String TOGGLE_COUNT_METRIC_EVENT = "PrefToggleEvent";

    public static final String TOGGLE_ON_COUNTER_NAME = "ToggleOn";
    public static final String TOGGLE_OFF_COUNTER_NAME = "ToggleOff";

    public static final String VIEW_ACTION_NAME = "ViewAction";
    public static final String VIEWCOUNT_COUNTER_NAME = "ViewCount";
    public static final String VIEWCOUNT_COMPONENT_NAME = COMPONENT_NAME;

    public static final String CLICK_ACTION_NAME = "ClickAction";
    public static final String CLICK_COUNT_COUNTER_NAME = "ClickCounter";
    public static final String CLICK_COUNT_COMPONENT_NAME = COMPONENT_NAME;

    public static final String DISCRETE_VALUE_ACTION_NAME = "AmazonFrameworkSettings";
    public static final String DISCRETE_VALUE_COMPONENT_NAME = "AmazonFrameworkSettings";
    public static final String CLICK_DATA_POINT_NAME = "ClickEventValue";
}
