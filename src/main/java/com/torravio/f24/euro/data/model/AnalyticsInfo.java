/*
 * Holds the analytics id that ApplicationInfo.getAnalyticsId returns.
 */
package com.torravio.f24.euro.data.model;

class AnalyticsInfo {
    String id;
}
