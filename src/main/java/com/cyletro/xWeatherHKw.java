package com.cyletro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Clock and weather widget; its service keeps the widgets up to date. The other widgets' providers
 * extend this one with their own service.
 */
public class xWeatherHKw extends AppWidgetProvider {
	/**
	 * Subclasses override only this. onUpdate and onDisabled then start and stop the same service.
	 */
	Class<?> service() {
		return w_ClockServices.class;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// This runs on every update. A service that is already running gets another
		// onStartCommand, not a second instance.
		context.startService(new Intent(context, service()));
	}

	@Override
	public void onDisabled(Context context) {
		// The last widget is gone; the service's onDestroy cancels its alarm.
		context.stopService(new Intent(context, service()));
	}
}
