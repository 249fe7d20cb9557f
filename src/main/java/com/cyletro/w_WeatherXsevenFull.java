/*
 * Forwards each received broadcast, whatever its action, to w_xsevenSercivesFull.updateWeather().
 */
package com.cyletro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class w_WeatherXsevenFull extends BroadcastReceiver {
	@Override
     public void onReceive(Context context, Intent intent) {
  	 w_xsevenSercivesFull.updateWeather();
     }

}
