/*
 * Keeps a home-screen clock and weather widget current: a worker thread running run() draws the
 * clock, then either restores the last weather from a private cache file or fetches the weather
 * feeds over HTTP. The static mode field, set just before runThread by onStart, updateWeather and
 * the two receivers, picks which path the thread takes. Each fetch splits its body into a shared
 * array on the worker thread and posts a message to the main-thread handler, which fills the same
 * RemoteViews. Once the four counted feeds have all arrived, saveToFile writes the cache and
 * pushes the views, while a failed fetch restores from the cache.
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
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class w_ClockServices extends Service implements Runnable{
	/**
	 * Created while the service is built on the main thread, so every message handled here runs on
	 * the main looper, whatever thread posted it. Each message carries the round's RemoteViews in
	 * obj and a feed code in arg1: 1 temperature, 2 warnings, 3 icon, 4 UV, 5 failure, 6 humidity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message mymsg){
			super.handleMessage(mymsg);
			
			RemoteViews remoteViews = (RemoteViews)mymsg.obj;
			
			if(mymsg.arg1 == 1){
				
				try {
					// An empty temperature is stored back as "N/A", so the cache written by
					// saveToFile holds "N/A" rather than a blank, while the widget shows "- ℃".
					if(!fields[0].trim().equals("")){
						remoteViews.setTextViewText(R.id.t_temp, fields[0].trim()+"℃");
					}else{
						fields[0] = "N/A";
						remoteViews.setTextViewText(R.id.t_temp, "- ℃");
					}
				} catch (Exception e) {
					fields[0] = "N/A";
					remoteViews.setTextViewText(R.id.t_temp, "- ℃");
				}
				// Counted whether the value was real or "N/A"; the round is saved only once all
				// four counters reach 1.
				fCheck1 =1;
				saveToFile(remoteViews);
			}
			
			else if(mymsg.arg1 == 2){
				// If the first warning entry is blank, all three slots fall back to a0; otherwise
				// the slots are reset to a0 and refilled from the split entries.
				if(!alarmString[0].trim().equals("")){
					int arr_alarm[] = {R.id.t_e_img_1,R.id.t_e_img_2,R.id.t_e_img_3};
					remoteViews.setImageViewResource(R.id.t_e_img_1, R.drawable.a0);
					remoteViews.setImageViewResource(R.id.t_e_img_2, R.drawable.a0);
					remoteViews.setImageViewResource(R.id.t_e_img_3, R.drawable.a0);
					
					// Each entry is a drawable name; a blank one becomes "ncpicre", which is also
					// what the cache then stores. With "a1#a2" the third slot keeps a0, and with
					// four or more entries the break at j == 2 keeps only the first three.
					for(int j=0;j<=alarmString.length-1;j++){
						if(!alarmString[j].trim().equals("")){
							remoteViews.setImageViewResource(arr_alarm[j], context.getResources().getIdentifier(alarmString[j].trim(), "drawable", context.getPackageName()));
						}else{
							alarmString[j] = "ncpicre";
							remoteViews.setImageViewResource(arr_alarm[j], R.drawable.ncpicre);
						}
						if(j==2){break;}
					}
				}else{
					remoteViews.setImageViewResource(R.id.t_e_img_1, R.drawable.a0);
					remoteViews.setImageViewResource(R.id.t_e_img_2, R.drawable.a0);
					remoteViews.setImageViewResource(R.id.t_e_img_3, R.drawable.a0);
				}
				
				fCheck2 =1;
				saveToFile(remoteViews);
			}
			
			else if(mymsg.arg1 == 3){
				if(!wicon[0].trim().equals("")){
					// The icon drawable is named "ncpic" plus the feed's first field; any
					// exception falls back to ncpic00.
					try{remoteViews.setImageViewResource(R.id.t_img, context.getResources().getIdentifier("ncpic"+wicon[0].trim(), "drawable", context.getPackageName()));}
	     			catch (Exception e){remoteViews.setImageViewResource(R.id.t_img, context.getResources().getIdentifier("ncpic00", "drawable", context.getPackageName()));}
				}
				
				fCheck3 =1;
				saveToFile(remoteViews);
			}
			
			else if(mymsg.arg1 == 4){
				try {
					if(!uvindex[0].trim().equals("")){
	     				// A value of "//" blanks the UV label; anything else is shown in
	     				// parentheses, e.g. "5" becomes "(5)".
	     				if(!uvindex[0].equals("//")){
	     					remoteViews.setTextViewText(R.id.t_temp3, "("+uvindex[0]+")");
	     				}else{remoteViews.setTextViewText(R.id.t_temp3, "");}
					}
				} catch (Exception e) {
					uvindex[0] = "-";
					remoteViews.setTextViewText(R.id.t_temp3, "");
				}
				
			}
			
			else if(mymsg.arg1 == 5){
				// Several fetches in one round can fail, so this flag, cleared in runData, lets
				// only the first failure restore from the cache.
				if(restoreDataOneTime == 0){
					restoreDataOneTime = 1;
					restoreData(remoteViews);
				}
			}
			
			else if(mymsg.arg1 == 6){
				try {
					// Humidity comes from the second '#' field of its feed, e.g. "x#75" shows
					// "75％".
					if(!wettext[1].trim().equals("")){
	     				remoteViews.setTextViewText(R.id.t_temp2, wettext[1].trim()+"％");
					}else{
						wettext[1] = "N/A";
						remoteViews.setTextViewText(R.id.t_temp2, "- ％");
					}
				} catch (Exception e) {
					wettext[1] = "N/A";
					remoteViews.setTextViewText(R.id.t_temp2, "- ％");
				}
				
				fCheck4 =1;
				saveToFile(remoteViews);
			}
		}
	};
	
	//===============Broadcast Object==========
	IntentFilter commandTime;
	
	/**
	 * Re-read in initialValue; runData also reads the uvindex switch from it.
	 */
	SharedPreferences prefs;
	
	// =============Global Variable================
		Context context;
		/**
		 * Both names default to "HKO" and are appended to feed paths; locate is also looked up as
		 * a string resource for the location label.
		 */
		String locate = "HKO";
		String wet = "HKO";
		PendingIntent alarmIntent;
		int[] appids;
		AppWidgetManager manager;
		/**
		 * 0 means no failure has been restored in the current round yet.
		 */
		int restoreDataOneTime = 0;
		/**
		 * 1 selects the ncbg backgrounds and 2 the ncbgn ones, each with a landscape variant.
		 */
		int tbg = 1;
		/**
		 * Flags for the temperature, warning, icon and humidity feeds; the UV feed is not counted.
		 */
		int fCheck1 = 0,fCheck2 = 0,fCheck3 = 0,fCheck4 = 0;
		/**
		 * 2 shows the location label and any other value clears it.
		 */
		int locateshow = 2;
		/**
		 * True selects the 12-hour clock with an AM/PM label.
		 */
		boolean time_b;
		/**
		 * Arrays split from the latest feed bodies; the worker thread writes them and the handler
		 * reads them afterwards.
		 */
		String[] fields;
		String[] wicon;
		String[] wettext;
		String[] alarmString;
		String[] uvindex;
		/**
		 * The raw warning body, kept unsplit so saveToFile can write it as a single cache field.
		 */
		String html_art;
		/**
		 * Set in onCreate so the static entry points can start worker threads; before that it is
		 * null, and a Thread with a null target runs nothing.
		 */
		static Runnable rcontext;
		/**
		 * Read by run() when the thread starts, so it holds the value set by the latest caller: 0
		 * screen on, 1 clock only, 2 full fetch.
		 */
		static int mode = 0;
		public static String ACTION_WIDGET_BROADCAST = "BoradCastRe";
		public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
		
		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}
	
	// ======On create Service============		
		@Override
		public void onCreate() {
			super.onCreate();
			context = this;
			rcontext = this;
			
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The period is handed to setRepeating as milliseconds; the default 10800000 ms is
			// three hours.
			int updatetime = Integer.parseInt(prefs.getString("updateperiod", "10800000"));
			
			commandTime = new IntentFilter();
			commandTime.addAction(Intent.ACTION_TIME_TICK);
			commandTime.addAction(Intent.ACTION_TIME_CHANGED);
			commandTime.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	
			// Minute ticks drive the clock; mScreen removes this receiver when the screen turns
			// off, and mode 0 adds it back.
			getBaseContext().registerReceiver(mTime, commandTime);
			
			IntentFilter commandScreen = new IntentFilter();
			commandScreen.addAction(Intent.ACTION_SCREEN_ON);
			commandScreen.addAction(Intent.ACTION_SCREEN_OFF);
			commandScreen.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			commandScreen.addAction(Intent.ACTION_BOOT_COMPLETED);
			getBaseContext().registerReceiver(mScreen, commandScreen);
			
			Intent intent = new Intent(this, w_WeatherUpdate.class);
			// Each alarm sends a broadcast to w_WeatherUpdate, which calls updateWeather for a
			// full fetch.
			alarmIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
			manager = AppWidgetManager.getInstance(this);
			appids = manager.getAppWidgetIds(new ComponentName(this, xWeatherHKw.class));
	         
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.SECOND, 0);
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			// The first trigger time is now, so the first fetch fires at once and the next ones
			// follow each period.
			am.setRepeating(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(),updatetime,alarmIntent);
		}
		
		@Override 
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			
			// Every start of the service forces a full weather fetch.
			mode = 2;
			runThread();
		}
		

		//============Run Thread================
		@Override
		public void run() {
			// A fresh RemoteViews is built for each run and shared by every fetch and handler
			// message of this round.
			RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.w_main);
			Intent configIntent = new Intent(this, w_WeatherUpdate.class);
			configIntent.setAction(ACTION_WIDGET_BROADCAST);
			Intent configIntent2 = new Intent(this, cyletro.class);
			configIntent2.setAction(ACTION_WIDGET_CONFIGURE);

			// Taps on the weather areas broadcast a refresh, while taps on the date and time open
			// the cyletro activity.
			PendingIntent configPendingIntent = PendingIntent.getBroadcast(this, 0, configIntent, 0);
			PendingIntent configPendingIntent2 = PendingIntent.getActivity(this,0,configIntent2,0);
			
			remoteViews.setOnClickPendingIntent(R.id.t_img, configPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.t_e_img_1, configPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.t_e_img_2, configPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.t_e_img_3, configPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.t_temp, configPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.t_temp2, configPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.t_ampm, configPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.t_day, configPendingIntent2);
			remoteViews.setOnClickPendingIntent(R.id.t_time, configPendingIntent2);

			manager = AppWidgetManager.getInstance(this);
			appids = manager.getAppWidgetIds(new ComponentName(this, xWeatherHKw.class));
			// Pushed straight away so "Updating..." shows while the fetches run; restoreData and
			// saveToFile clear it.
			if(mode == 2 ){remoteViews.setTextViewText(R.id.t_updating, "Updating...");}
			manager.updateAppWidget(appids, remoteViews);
	
			
	
	        switch (mode)
	        {
	        	case 0:
	        		runTime(remoteViews);
	        		restoreData(remoteViews);
	        		// Mode 0 follows screen-on, so this restores the minute ticks dropped at
	        		// screen-off.
	        		getBaseContext().registerReceiver(mTime, commandTime);
	        		break;
	        	case 1: 
	        		// If the preferences cannot be read, the clock is skipped but the cached
	        		// weather is still shown.
	        		if(initialValue() == 1){runTime(remoteViews);}
	        		restoreData(remoteViews);
	        		break;
	        	case 2:
	        		if(initialValue() == 1){
	        			runTime(remoteViews);
	        			runData(remoteViews);	
	        		} 
	        		break;    	
	        }
	        
	        
	        
	        
		}
		
		/**
		 * Called from static contexts, such as the receivers and updateWeather, so it uses
		 * rcontext rather than this.
		 */
		public static void runThread(){
			Thread workerT = new Thread(rcontext);
			workerT.start();
		}
		
		public BroadcastReceiver mTime = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// ACTION_TIME_TICK arrives each minute; clock changes and zone changes redraw at
				// once instead of waiting for the next tick.
				if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_TICK.equals(intent.getAction()) || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
					mode = 1;
					runThread();
				}
			}
		};
		
		public BroadcastReceiver mScreen = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					mode = 0;
					runThread();
				}else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					// Wrapped because unregistering a receiver that is not registered throws, for
					// example after two screen-offs in a row.
					try{ unregisterReceiver(mTime);}catch(Exception e){}
				}else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
					mode = 1;
					runThread();
				}
				
			}
		};
		
		
		
		// ======On destroy Service============	
			@Override
			public void onDestroy() {
				super.onDestroy();
				// Each step has its own try, so one failure does not skip cancelling the alarm or
				// the other receiver.
				try{
					unregisterReceiver(mTime);
				}catch(Exception e){}
				
				try{
					unregisterReceiver(mScreen);
				}catch(Exception e){}
		        
		        try{
		        	AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		        	am.cancel(alarmIntent);
		        } catch(Exception e){}
		        
		        try{stopSelf(); }catch(Exception e){}
			}
			
			public static void updateWeather() {
				mode = 2;
				runThread();
			}
			//=========Initial Value============
			public int initialValue() {
				// Returns 1 only when every preference read succeeds; a throw leaves 0 and any
				// fields read so far keep their new values.
				int resultis = 0;
				try{
					prefs = PreferenceManager.getDefaultSharedPreferences(this);
		            locate = prefs.getString("m_wg", "HKO"); wet = prefs.getString("m_wet", "HKO");
		            
		            if(!prefs.getBoolean("timeformat", false)){time_b = false;}
		            else{time_b = true;}
		            
		            if(!prefs.getBoolean("sevenbg", false)){tbg = 1;}
		            else{tbg = 2;}
		            
		            if(!prefs.getBoolean("locateshow", false)){locateshow = 1;}
		            else{locateshow = 2;}
		           
		            resultis = 1;
				} catch (Exception e) {}
	            
	            return resultis;
			}
			//=============Run Time=============
			public void runTime(RemoteViews remoteViews){
				try{
				Date date = new Date();
				
				// The weekday is added by dateToName, giving text such as "dd/MM/yyyy, Tue".
				Format f_date = new SimpleDateFormat("dd/MM/yyyy, ");
				
				// For 14:05, the 12-hour branch shows "02:05" with "PM", and the 24-hour branch
				// shows "14:05" with an empty label.
				if(time_b){
					Format f_time = new SimpleDateFormat("hh:mm");
					Format f_ampm = new SimpleDateFormat("a",Locale.US);
					
					remoteViews.setTextViewText(R.id.t_time, f_time.format(date));
					remoteViews.setTextViewText(R.id.t_ampm, f_ampm.format(date));	
				}else{
					remoteViews.setTextViewText(R.id.t_time, new SimpleDateFormat("HH:mm").format(date));
					remoteViews.setTextViewText(R.id.t_ampm, "");
				}
				
				remoteViews.setTextViewText(R.id.t_day, f_date.format(date)+dateToName(date.getDay()));
				
				if(locateshow == 2){
					// locate must name a string resource; if the lookup throws, the fields set so
					// far are still pushed below.
					remoteViews.setTextViewText(R.id.t_locate, getString(getResources().getIdentifier(locate, "string", getPackageName())));
				}else{
					remoteViews.setTextViewText(R.id.t_locate, "");
				}
				
				} catch (Exception e) {}
				
				updateView(remoteViews);
			}
			
			//================Run Data==============
			public void runData(RemoteViews remoteViews){
				try {
					if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						if(tbg == 1){remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbg_land);}
						else{remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbgn_land);}
					}else{
						if(tbg == 1){remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbg);}
						else{remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbgn);}
					}
					
					restoreDataOneTime = 0;
					// Each round counts its own four feeds before saving.
					fCheck1 =0; fCheck2 =0; fCheck3 =0; fCheck4 =0;
					
					// The UV fetch is optional and does not count toward the save; its text
					// reaches the widget with the next push of the same views.
					if(!prefs.getBoolean("uvindex", false)){remoteViews.setTextViewText(R.id.t_temp3, "");}
					else{xGETHTML("http://pda.weather.gov.hk/locspc/android_data/uvIndexc.xml",4,remoteViews);}
					
					// Each fetch blocks this worker thread in turn, so the feeds are requested one
					// after another, not in parallel.
					xGETHTML("http://pda.weather.gov.hk/locspc/data/"+locate,1,remoteViews);
					// The humidity feed is fetched with type 5 but posted as message 6, since 5 is
					// the failure code.
					xGETHTML("http://pda.weather.gov.hk/locspc/android_data/"+wet,5,remoteViews);
					xGETHTML("http://pda.weather.gov.hk/locspc/data/warning.xml",2,remoteViews);
					xGETHTML("http://pda.weather.gov.hk/locspc/data/flwc.xml",3,remoteViews);
				} catch (Exception e) {}
			}
			
			//====================xGetHTML=====================
			public void xGETHTML(String xURL,int type,RemoteViews remoteViews) {
				InputStream is = null;
				String html="";
				
				try{
					HttpGet get = new HttpGet(xURL);
					HttpParams httpParameters = new BasicHttpParams();
					// The connection may take up to 5 seconds and each read up to 10, so one feed
					// can stall the round for about 15 seconds before it falls back.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		                      
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpResponse rp = httpClient.execute(get);
					
					if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						HttpEntity entity = rp.getEntity();
						is = entity.getContent();
								
				        byte[] data = new byte[1024];
						int n = -1;
						ByteArrayBuffer buf = new ByteArrayBuffer(1024);
						// Reads the whole body in 1024-byte chunks before decoding it as UTF-8, so
						// a multibyte character split across chunks is still decoded whole.
						while((n=is.read(data))!=-1) {buf.append(data, 0, n); }
						html = new String(buf.toByteArray(), "UTF-8");
						
						// Each branch splits the body on '#' into its shared array before posting,
						// so the handler finds the data already in place.
						switch (type) {
							case 1:
								fields=html.split("#");
				 	      		
								Message msg1 = handler.obtainMessage(1, 1, 0,remoteViews);
				     			handler.sendMessage(msg1);
								break;
							case 2:
								html_art = html;
								alarmString=html.split("#");
								
								Message msg2 = handler.obtainMessage(1, 2, 0,remoteViews);
				     			handler.sendMessage(msg2);
								break;
							case 3:
								wicon=html.split("#");
								
								Message msg3 = handler.obtainMessage(1, 3, 0,remoteViews);
				     			handler.sendMessage(msg3);
								break;
							case 4:
								uvindex=html.split("#");
								
								Message msg4 = handler.obtainMessage(1, 4, 0,remoteViews);
			     				handler.sendMessage(msg4);
								break;
							case 5:
								wettext=html.split("#");
								
								Message msg6 = handler.obtainMessage(1, 6, 0,remoteViews);
			     				handler.sendMessage(msg6);
								break;
							default:
								break;
						}
					}else{
						// A status other than 200 is treated like a network error: message 5
						// restores the cached values.
						Message msg = handler.obtainMessage(1, 5, 0,remoteViews);
		     			handler.sendMessage(msg);
					}
					httpClient.getConnectionManager().shutdown();
				}catch (Exception e){
					Message msg = handler.obtainMessage(1, 5, 0,remoteViews); 
		     		handler.sendMessage(msg);
				}
			}
			
			//====================Restore Data===========================
			public void restoreData(RemoteViews remoteViews) {
				try{
					if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						if(tbg == 1){remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbg_land);}
						else{remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbgn_land);}
					}else{
						if(tbg == 1){remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbg);}
						else{remoteViews.setImageViewResource(R.id.t_bg, R.drawable.ncbgn);}
					}
			
					// The cache holds four ';'-separated fields: temperature, humidity, raw
					// warning text and icon code.
					FileInputStream fIn = context.openFileInput("data.dat");
					InputStreamReader isr = new InputStreamReader(fIn);
	
					char[] inputBuffer = new char[100]; isr.read(inputBuffer); 
					// Closed once read, so a short record that throws below leaves nothing open.
					fIn.close(); 
					isr.close();
					String[] newS = new String(inputBuffer).split(";");
	
					// A missing file or a short record throws before or partway through these
					// steps, leaving the background and any fields set so far, and the views are
					// still pushed below.
					remoteViews.setTextViewText(R.id.t_temp, newS[0].trim()+"℃");
					remoteViews.setTextViewText(R.id.t_temp2, newS[1].trim()+"％");
					
					String alarmString[] = newS[2].split("#");
					
					if(!alarmString[0].trim().equals("")){
						int arr_alarm[] = {R.id.t_e_img_1,R.id.t_e_img_2,R.id.t_e_img_3};
						remoteViews.setImageViewResource(R.id.t_e_img_1, R.drawable.a0);
						remoteViews.setImageViewResource(R.id.t_e_img_2, R.drawable.a0);
						remoteViews.setImageViewResource(R.id.t_e_img_3, R.drawable.a0);
						
						// Unlike the live path, blank entries are not replaced here; only the
						// first three entries are used.
						for(int j=0;j<=alarmString.length-1;j++){
							remoteViews.setImageViewResource(arr_alarm[j], context.getResources().getIdentifier(alarmString[j].trim(), "drawable", context.getPackageName()));
							if(j==2){break;}
						}
					}else{
						remoteViews.setImageViewResource(R.id.t_e_img_1, R.drawable.a0);
						remoteViews.setImageViewResource(R.id.t_e_img_2, R.drawable.a0);
						remoteViews.setImageViewResource(R.id.t_e_img_3, R.drawable.a0);
					}
					
					remoteViews.setImageViewResource(R.id.t_img, context.getResources().getIdentifier("ncpic"+newS[3].trim(), "drawable", context.getPackageName()));
				} catch (Exception e) {}
				
				// Cleared even when the cache could not be read, so "Updating..." never stays
				// after a failure.
				remoteViews.setTextViewText(R.id.t_updating, "");
				
				updateView(remoteViews);
			}
			
			//======================Save to File========================
			public void saveToFile(RemoteViews remoteViews) {
				// Requires all four counted feeds from this round; resetting the flags at once
				// stops a second save in the same round.
				if(fCheck1 == 1 && fCheck2 == 1 && fCheck3 == 1 && fCheck4 == 1){
					fCheck1 =0; fCheck2 =0; fCheck3 =0; fCheck4 =0;
					try {
						// Format matches restoreData, e.g. "28;75;a1#a2;50".
						String con = fields[0].trim()+";"+wettext[1].trim()+";"+html_art+";"+wicon[0].trim();
						
						// Only this app reads the cache.
						FileOutputStream  fOut = openFileOutput("data.dat",MODE_PRIVATE);
				     	OutputStreamWriter osw = new OutputStreamWriter(fOut); 
				     	
				     	osw.write(con); osw.flush(); osw.close();
					} catch (Exception e) {}
					
					remoteViews.setTextViewText(R.id.t_updating, "");
					updateView(remoteViews);
				}
			}
		
			//==================Date to Name==========================
			public String dateToName(int inputb){
				// Maps Date.getDay() values, 0 for Sunday to 6 for Saturday; any other value gives
				// "--".
				String xdate = "";
				switch (inputb) {
					case 0: xdate = "Sun"; break;
					case 1: xdate = "Mon"; break;
					case 2: xdate = "Tue"; break;
					case 3: xdate = "Wed"; break;
					case 4: xdate = "Thu"; break;
					case 5: xdate = "Fri"; break;
					case 6: xdate = "Sat"; break;
					default: xdate = "--"; break;
				}
				
				return xdate;
			}
			
			public void updateView(RemoteViews  remoteViews){
				try {
					// Sends the same views to every widget id in appids, which run() refreshes at
					// the start of each round.
					manager.updateAppWidget(appids, remoteViews);
					// Only sets the interrupt flag on a worker thread; it does not stop it. The main
					// thread, where the handler calls this, is left alone.
					if (Looper.myLooper() != Looper.getMainLooper()) Thread.currentThread().interrupt();
				} catch (Exception e) {}

			}
		
		
}
