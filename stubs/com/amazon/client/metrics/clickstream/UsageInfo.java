/*
 * Stand-in for the device's metrics client library, which no package registry serves. It builds
 * events and writes each recorded one as a log line; nothing is uploaded.
 */
package com.amazon.client.metrics.clickstream;

/**
 * Where an event happened: page type, action, package and component, with optional details.
 */
public class UsageInfo {
    private final String mPageType;
    private final String mHitType;
    private final String mPackageName;
    private final String mComponentName;
    private String mPageAction;
    private String mSubPageType;
    private String mPageTypeID;

    public UsageInfo(String pageType, String hitType, String packageName, String componentName) {
        mPageType = pageType;
        mHitType = hitType;
        mPackageName = packageName;
        mComponentName = componentName;
    }

    public void setPageAction(String pageAction) {
        mPageAction = pageAction;
    }

    public void setSubPageType(String subPageType) {
        mSubPageType = subPageType;
    }

    public void setPageTypeID(String pageTypeID) {
        mPageTypeID = pageTypeID;
    }

    @Override
    public String toString() {
        return "{pageType=" + mPageType + ", hitType=" + mHitType + ", package=" + mPackageName
                + ", component=" + mComponentName + ", pageAction=" + mPageAction
                + ", subPageType=" + mSubPageType + ", pageTypeID=" + mPageTypeID + "}";
    }
}
