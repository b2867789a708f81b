package com.velvoro.ixranex.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.widget.compat.CompatHelper;

/** The 30-minute sweep alarm that refreshWidgets sets: refreshes the widgets while any is placed. */
public class WidgetSweepReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.velvoro.ixranex.widget.SWEEP".equals(intent.getAction()) && CompatHelper.hasWidgetInstances(context)) {
            CompatHelper.updateAllWidgets(context);
        }
    }
}
