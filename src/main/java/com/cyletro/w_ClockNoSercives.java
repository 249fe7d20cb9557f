/*
 * Keeps a home-screen weather widget up to date by fetching several feeds and rendering them into
 * one RemoteViews. onCreate sets a repeating alarm and a receiver, and each start, alarm-driven
 * call or configuration change runs run() on a new worker thread. That thread blocks on each HTTP
 * fetch in turn, stores the split text in shared fields and posts a message per feed to a handler.
 * The handler fills in the views and, once the temperature, warning, icon and humidity messages of
 * a round have all arrived, saves a cache record and pushes the widget. A failed fetch instead
 * restores the last cached record, at most once per round.
 */
package com.cyletro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class w_ClockNoSercives extends Service implements Runnable {
	
	
	/**
	 * Set by the handler as the temperature, warning, icon and humidity messages arrive;
	 * saveToFile acts only when all four are 1, and the UV feed takes no part.
	 */
	int fCheck1=0;
	int fCheck2=0;
	int fCheck3=0;
	int fCheck4=0;
	/**
	 * Makes a failed fetch restore the cache only once per round, even when several feeds fail.
	 */
	int restoreDataOneTime=0;
	
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	public static String ACTION_WIDGET_BROADCAST = "BoradCastRe";
	AppWidgetManager manager1;
	Context context1;
	int[] appids1;
	/**
	 * The split feed fields are written on the worker thread in xGETHTML and read on the handler's
	 * thread when the matching message is handled.
	 */
	String[] fields1;
	String[] wicon1;
	String[] alarmString1;
	String[] uvindex1;
	String[] wettext;
	/**
	 * Keeps the warning text unsplit so saveToFile can store it whole in the cache record's third
	 * field.
	 */
	String html_art;
	
	int backgroundStyle=1;
	SharedPreferences prefs=null;
	String locate ="HKO";
	String wet="HKO";
	
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	/**
	 * Set in onCreate so the static runThread can start this service's run(); it has no target
	 * before onCreate.
	 */
	static Runnable rcontext;
	/**
	 * Re-runs the update when the configuration changes, so the orientation-specific background is
	 * redrawn, or when boot completes.
	 */
	public BroadcastReceiver mScreen = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if( Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()) ||
				Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ) {
				w_ClockNoSercives.runThread();
			}
		}
	};
	
	PendingIntent alarmIntent;
	public void onCreate() {
		context1 = this;
		rcontext=this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = new Intent(this, w_WeatherNCUpdate.class);
		alarmIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
		// The period is in milliseconds and defaults to 10800000, which is three hours; a
		// preference that is not a number throws here.
		int updatetime=Integer.parseInt(prefs.getString("updateperiod", "10800000"));
		
		IntentFilter commandScreen = new IntentFilter();
		commandScreen.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		commandScreen.addAction(Intent.ACTION_BOOT_COMPLETED);
		getBaseContext().registerReceiver(mScreen, commandScreen);
		
		manager1 = AppWidgetManager.getInstance(this);
		appids1 = manager1.getAppWidgetIds(new ComponentName(this, xWeatherHKwNoClock.class));
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.SECOND, 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Fires first at the current time and then every updatetime milliseconds, broadcasting to
		// w_WeatherNCUpdate.
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), updatetime, alarmIntent); 
		
	}

	/**
	 * Each call starts a fresh thread, so overlapping calls can run two rounds at once against the
	 * same shared fields.
	 */
	public static void runThread() {
		Thread workerT1 = new Thread(rcontext);
		workerT1.start();
	}


	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		runThread();
	}
	
	
	public static void updateWeather() {
		runThread();
	}
	
	/**
	 * backgroundStyle becomes 2 only when "sevenbg" is true, otherwise 1; it returns 0 on any
	 * exception, and run then skips fetching.
	 */
	public int initialValue(){
		try{
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("sevenbg", false)==false){
				backgroundStyle=1;
			}else{
				backgroundStyle=2;
			}
			locate=prefs.getString("m_wg", "HKO");
			wet=prefs.getString("m_wet", "HKO");
			return 1;
		}catch (Exception ee) {
			return 0;
		}
	}
	
	public void run() {
		
		// This one RemoteViews object goes with every message of the round, so each handler branch
		// adds to the same view state before it is pushed.
		RemoteViews remoteViews1 = new RemoteViews(getPackageName(), R.layout.w_mainnc);

		Intent configIntent = new Intent(this, w_WeatherNCUpdate.class);
		configIntent.setAction(ACTION_WIDGET_BROADCAST);
		
		Intent configIntent2 = new Intent(this, cyletro.class);
		configIntent2.setAction(ACTION_WIDGET_CONFIGURE);
		
		PendingIntent configPendingIntent = PendingIntent.getBroadcast(this, 0, configIntent, 0);
		PendingIntent configPendingIntent2 = PendingIntent.getActivity(this, 0, configIntent2, 0);
		
		// Tapping a weather or warning image broadcasts to w_WeatherNCUpdate, while tapping either
		// temperature text opens the cyletro activity.
		remoteViews1.setOnClickPendingIntent(R.id.t_img_nc, configPendingIntent);
		remoteViews1.setOnClickPendingIntent(R.id.t_e_img_1_nc, configPendingIntent);
		remoteViews1.setOnClickPendingIntent(R.id.t_e_img_2_nc, configPendingIntent);
		remoteViews1.setOnClickPendingIntent(R.id.t_e_img_3_nc, configPendingIntent);
		remoteViews1.setOnClickPendingIntent(R.id.t_temp_nc, configPendingIntent2);
		remoteViews1.setOnClickPendingIntent(R.id.t_temp2_nc, configPendingIntent2);
		// Shown at once; saveToFile or a cache restore clears it when the round finishes.
		remoteViews1.setTextViewText(R.id.t_updating_nc,"Updating...");
		manager1.updateAppWidget(appids1, remoteViews1);
		
		if (initialValue()==1){
			runData(remoteViews1);
		}
		
	}
	
	public void runData(RemoteViews remoteViews1) {
		try{
			// Four backgrounds, chosen by orientation and backgroundStyle; for example, landscape
			// with style 2 uses ncbgn_land.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 	
				if (backgroundStyle==1){
					remoteViews1.setImageViewResource(R.id.t_bg_nc, R.drawable.ncbg2_land);
				}else{
					remoteViews1.setImageViewResource(R.id.t_bg_nc, R.drawable.ncbgn_land);
				}
		    } else {
		    	if (backgroundStyle==1){
					remoteViews1.setImageViewResource(R.id.t_bg_nc, R.drawable.ncbg2);
				}else{
					remoteViews1.setImageViewResource(R.id.t_bg_nc, R.drawable.ncbgn);
				}
		    }
			
			// This gives each round its own single chance to restore from the cache, and its own
			// count of the four feeds before saving.
			restoreDataOneTime=0;
			fCheck1=0;
			fCheck2=0;
			fCheck3=0;
			fCheck4=0;
			
			// With the UV option off the UV text is cleared and no UV request is made.
			if (prefs.getBoolean("uvindex", false)==false){
				remoteViews1.setTextViewText(R.id.t_temp3a_nc,"");
			}else{
				xGETHTML("http://pda.weather.gov.hk/locspc/android_data/uvIndexc.xml",4,remoteViews1);
			}
			
			// The station and humidity feeds are named by the m_wg and m_wet preferences that
			// initialValue reads. Both default to "HKO".
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/"+locate,1,remoteViews1);
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/"+wet,5,remoteViews1);
			// Each fetch blocks this worker thread in turn, so the feeds are read in the order UV,
			// station, humidity, warnings, forecast.
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/warning.xml",2,remoteViews1);
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/flwc.xml",3,remoteViews1);
		}catch (Exception ee) {
			
		}
	}
	
	/**
	 * Created when the service is constructed, so messages are handled on that thread's looper
	 * rather than the worker thread; arg1 picks the branch and obj carries the RemoteViews.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message mymsg) {
			super.handleMessage(mymsg);
			
			RemoteViews remoteViews1=(RemoteViews)mymsg.obj;
			
			if (mymsg.arg1==1){
				try {
					// An empty or missing temperature is stored as "N/A", so that text goes into
					// the cache record and is later shown as "N/A℃".
					if (!fields1[0].trim().equals("")){
						remoteViews1.setTextViewText(R.id.t_temp_nc,fields1[0].trim()+"\u2103");
					}else{
						fields1[0]="N/A";
						remoteViews1.setTextViewText(R.id.t_temp_nc,"- \u2103");
					}
				}catch (Exception e) {
					fields1[0]="N/A";
					remoteViews1.setTextViewText(R.id.t_temp_nc,"- \u2103");
				}
				fCheck1=1;
				saveToFile(remoteViews1);
				
			}else if (mymsg.arg1==2){
				// Up to three warning codes fill the three slots, each named by a drawable; for
				// example, "a1##a3" splits into three entries, and the empty middle one shows
				// ncpicre.
				if (!alarmString1[0].trim().equals("")){
					int[] arr_alarm={R.id.t_e_img_1_nc,R.id.t_e_img_2_nc,R.id.t_e_img_3_nc};
					remoteViews1.setImageViewResource(R.id.t_e_img_1_nc, R.drawable.a0);
					remoteViews1.setImageViewResource(R.id.t_e_img_2_nc, R.drawable.a0);
					remoteViews1.setImageViewResource(R.id.t_e_img_3_nc, R.drawable.a0);
					for (int j=0;j<=alarmString1.length-1;j++){
						if (!alarmString1[j].trim().equals("")){
							remoteViews1.setImageViewResource(arr_alarm[j], context1.getResources().getIdentifier(alarmString1[j].trim(), "drawable", context1.getPackageName()));
						} else{
							alarmString1[j]="ncpicre";
							remoteViews1.setImageViewResource(arr_alarm[j], R.drawable.ncpicre);
						}
						// Codes after the third are ignored, because only three image slots exist.
						if (j==2){
							break;
						}
					}
				}else{
					remoteViews1.setImageViewResource(R.id.t_e_img_1_nc, R.drawable.a0);
					remoteViews1.setImageViewResource(R.id.t_e_img_2_nc, R.drawable.a0);
					remoteViews1.setImageViewResource(R.id.t_e_img_3_nc, R.drawable.a0);
				}
				fCheck2=1;
				saveToFile(remoteViews1);
				
			}else if (mymsg.arg1==3){
				// An empty icon code leaves the previous image, while a code such as "50" selects
				// the drawable "ncpic50", with ncpic00 used if the lookup throws.
				if (!wicon1[0].trim().equals("")){
					try {
						remoteViews1.setImageViewResource(R.id.t_img_nc, context1.getResources().getIdentifier("ncpic"+wicon1[0].trim(), "drawable", context1.getPackageName()));
					}catch (Exception e) {
						remoteViews1.setImageViewResource(R.id.t_img_nc, context1.getResources().getIdentifier("ncpic00", "drawable", context1.getPackageName()));
					}
				}
				fCheck3=1;
				saveToFile(remoteViews1);
			
			}else if (mymsg.arg1==4){
				try {
					// "//" leaves the UV text as it was, "0" clears it, and any other value such
					// as "7" shows "(7)".
					if (!uvindex1[0].trim().equals("//")){
						if (!uvindex1[0].trim().equals("0")){
						remoteViews1.setTextViewText(R.id.t_temp3a_nc,"("+uvindex1[0].trim()+")");
						}else{
							remoteViews1.setTextViewText(R.id.t_temp3a_nc,"");
						}
					}
				}catch (Exception e) {
					remoteViews1.setTextViewText(R.id.t_temp3a_nc,"");
				}
				
			}else if (mymsg.arg1==5){
				// Runs for any failed fetch; the record is "temperature;humidity;warnings;icon",
				// so "28;75;a1#a2;50" shows 28℃, 75％, two warning images and ncpic50.
				if (restoreDataOneTime==0){
					restoreDataOneTime=1;
					try {
						FileInputStream fIn = context1.openFileInput("data.dat");
						InputStreamReader isr = new InputStreamReader(fIn);
						// Only the first 200 characters of the record are read; a missing field
						// throws an index error, which is swallowed after the earlier fields have
						// been applied.
						char[] inputBuffer = new char[200];
						isr.read(inputBuffer);
						// Closed once read, so a short record that throws below leaves nothing open.
						fIn.close();
						isr.close();
						String[] newS = new String(inputBuffer).split(";");
						remoteViews1.setTextViewText(R.id.t_temp_nc,newS[0].trim()+"\u2103");
						remoteViews1.setTextViewText(R.id.t_temp2_nc,newS[1].trim()+"\uff05");
						String[] alarmString = newS[2].split("#");
						if (!alarmString[0].trim().equals("")){//weather warning
							int[] arr_alarm={R.id.t_e_img_1_nc,R.id.t_e_img_2_nc,R.id.t_e_img_3_nc};
							remoteViews1.setImageViewResource(R.id.t_e_img_1_nc, R.drawable.a0);
							remoteViews1.setImageViewResource(R.id.t_e_img_2_nc, R.drawable.a0);
							remoteViews1.setImageViewResource(R.id.t_e_img_3_nc, R.drawable.a0);
							
							for (int j=0;j<=alarmString.length-1;j++){
								remoteViews1.setImageViewResource(arr_alarm[j], context1.getResources().getIdentifier(alarmString[j].trim(), "drawable", context1.getPackageName()));
								if (j==2){
									break;
								}
							}
						}else{
							remoteViews1.setImageViewResource(R.id.t_e_img_1_nc, R.drawable.a0);
							remoteViews1.setImageViewResource(R.id.t_e_img_2_nc, R.drawable.a0);
							remoteViews1.setImageViewResource(R.id.t_e_img_3_nc, R.drawable.a0);
						}
						
						remoteViews1.setImageViewResource(R.id.t_img_nc, context1.getResources().getIdentifier("ncpic"+newS[3].trim(), "drawable", context1.getPackageName()));
						
						remoteViews1.setTextViewText(R.id.t_updating_nc,"");
						manager1.updateAppWidget(appids1, remoteViews1);
						
					} catch (Exception e3) {
						
					}
					try{if (Looper.myLooper() != Looper.getMainLooper()) Thread.currentThread().interrupt(); }catch (Exception ee) { }
				}
				
			}else if (mymsg.arg1==6){
				try {
					// Humidity is the second "#" field of the humidity feed, and empty or missing
					// values are stored as "N/A".
					if (!wettext[1].trim().equals("")){
						remoteViews1.setTextViewText(R.id.t_temp2_nc,wettext[1].trim()+"\uff05");
					}else{
						wettext[1]="N/A";
						remoteViews1.setTextViewText(R.id.t_temp2_nc,"- \uff05");
					}
				}catch (Exception e) {
					wettext[1]="N/A";
					remoteViews1.setTextViewText(R.id.t_temp2_nc,"- \uff05");
				}
				fCheck4=1;
				saveToFile(remoteViews1);
			}
		}
	};
	
	
	/**
	 * Connection and read timeouts are 5 and 10 seconds; the whole body is read in 1024-byte
	 * chunks, decoded as UTF-8 and split on "#".
	 */
	public void xGETHTML(String xURL,int type,RemoteViews remoteViews1) {
		try {
			HttpGet get1= new HttpGet(xURL);  
			HttpParams httpParameters1 = new BasicHttpParams();
			int timeoutConnection1 = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters1, timeoutConnection1);
			int timeoutSocket1 = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters1, timeoutSocket1);
			HttpClient  client1 = new DefaultHttpClient(httpParameters1); 
			HttpResponse rp1 = client1.execute(get1);
			if (rp1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is1 = rp1.getEntity().getContent();
				byte[] data1 = new byte[1024];
				ByteArrayBuffer buf1 = new ByteArrayBuffer(1024);
				while (true)
				{
				   int n1 = is1.read(data1);
				   if (n1 == -1) break;
				   buf1.append(data1, 0, n1);
				}
			    String html1 = new String(buf1.toByteArray(),"UTF-8") ;
				switch (type){
					case 1 : 
						fields1=html1.split("#");
						// Every message has what 1, and arg1 holds the feed type that selects the
						// handler branch.
						Message msg1=handler.obtainMessage(1, 1, 0, remoteViews1);
						handler.sendMessage(msg1);
						break;
					case 2 : 
						html_art=html1;
						alarmString1=html1.split("#");
						Message msg2=handler.obtainMessage(1, 2, 0, remoteViews1);
						handler.sendMessage(msg2);
						break;
					case 3 : 
						wicon1=html1.split("#");
						Message msg3=handler.obtainMessage(1, 3, 0, remoteViews1);
						handler.sendMessage(msg3);
						break;
					case 4 : 
						uvindex1=html1.split("#");
						Message msg4=handler.obtainMessage(1, 4, 0, remoteViews1);
						handler.sendMessage(msg4);
						
					break;
					case 5 : 
						wettext=html1.split("#");
						// Humidity is sent as arg1 6 because arg1 5 is the failure signal that
						// restores the cache.
						Message msg5=handler.obtainMessage(1, 6, 0, remoteViews1);
						handler.sendMessage(msg5);
					break;
				}
			}else{
				// A non-200 status and any exception both post the failure message, so a single
				// failed feed triggers the cache restore.
				Message msg6=handler.obtainMessage(1, 5, 0, remoteViews1);
				handler.sendMessage(msg6);
			}
			// Reached only on the normal path, since an exception jumps straight to the catch.
			client1.getConnectionManager().shutdown();
		}catch (Exception e) {
			Message msg7=handler.obtainMessage(1, 5, 0, remoteViews1);
			handler.sendMessage(msg7);
		}
	}
	
	/**
	 * Each cleanup step has its own try, so a failure in one does not stop the others.
	 */
	public void onDestroy() {
		super.onDestroy();
		try{
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
    		// The repeating alarm set in onCreate is cancelled here, and the receiver goes.
    		am.cancel(alarmIntent);
		}catch (Exception ee) { }
		try{ unregisterReceiver(mScreen); }catch (Exception ee) { }
		try{ this.stopSelf(); }catch (Exception ee) { }
	}
	
	public void saveToFile(RemoteViews remoteViews1){
		// Resetting the flags before writing lets the next round count its four feeds from zero,
		// even when the write fails.
		if (fCheck1==1 && fCheck2==1 && fCheck3==1 && fCheck4==1){
			fCheck1=0;
			fCheck2=0;
			fCheck3=0;
			fCheck4=0;
			try{  
				// The UV index is not part of the record, so a cache restore leaves the UV text
				// unchanged.
				String a=fields1[0].trim()+";"+wettext[1].trim()+";"+html_art+";"+wicon1[0].trim();
				FileOutputStream fOut = openFileOutput("data.dat", Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut); 
				osw.write(a);
				osw.flush();
				osw.close();
				
				// The widget is pushed only after the record is written; if the write throws, this
				// round's views are not shown.
				remoteViews1.setTextViewText(R.id.t_updating_nc,"");
				manager1.updateAppWidget(appids1, remoteViews1);
				
			}catch (Exception ee) { }
			try{if (Looper.myLooper() != Looper.getMainLooper()) Thread.currentThread().interrupt(); }catch (Exception ee) { }
		}
		
	}
	
	
}
