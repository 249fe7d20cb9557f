/*
 * Forwards each received broadcast, whatever its action, to w_ClockServicesFull.updateWeather().
 */
package com.cyletro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class w_WeatherUpdateFull extends BroadcastReceiver {
	@Override
     public void onReceive(Context context, Intent intent) {
  	 w_ClockServicesFull.updateWeather();
     }

}
