/*
 * Forwards each broadcast, including the alarm and widget taps, to w_ClockServices.updateWeather()
 * for a full fetch.
 */
package com.cyletro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class w_WeatherUpdate extends BroadcastReceiver {
	@Override
     public void onReceive(Context context, Intent intent) {
  	 w_ClockServices.updateWeather();
     }

}
