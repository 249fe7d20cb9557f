package com.cyletro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget provider; w_ClockServicesFull keeps its widgets up to date.
 */
public class xWeatherHKwFull extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, w_ClockServicesFull.class));
	}

	@Override
	public void onDisabled(Context context) {
		// The last widget is gone; the service's onDestroy cancels its alarm.
		context.stopService(new Intent(context, w_ClockServicesFull.class));
	}
}
