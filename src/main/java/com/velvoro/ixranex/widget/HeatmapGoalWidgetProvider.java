/*
 * Declares no members and inherits BaseWidgetProvider's update handling unchanged.
 */
package com.velvoro.ixranex.widget;

public class HeatmapGoalWidgetProvider extends BaseWidgetProvider {
}
