/*
 * Empty subclass whose updates all go through BaseWidgetProvider's shared refresh.
 */
package com.velvoro.ixranex.widget;

public class DashboardWidgetProvider extends BaseWidgetProvider {
}
