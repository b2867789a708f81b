/*
 * Adds nothing of its own, so it refreshes exactly as BaseWidgetProvider does.
 */
package com.velvoro.ixranex.widget;

public class HeatmapWidgetProvider extends BaseWidgetProvider {
}
