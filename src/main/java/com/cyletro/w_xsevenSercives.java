/*
 * Keeps a seven-day forecast home-screen widget up to date from a background service. onCreate
 * reads preferences, registers a receiver for configuration changes and boot, looks up the widget
 * ids and sets a repeating wake-up alarm that broadcasts to w_WeatherXseven every "updateperiod"
 * milliseconds. Each start or receiver event runs run() on a new worker thread. That thread shows
 * a "." marker, reloads display settings through initialValue and downloads the forecast, then
 * posts the result to the Handler. handleMessage passes the downloaded text, or the cached
 * weather.dat after a failure, to printData, which fills the seven day slots and pushes them to
 * every widget id. The static rcontext must be set by onCreate before runThread is used.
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
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class w_xsevenSercives extends Service implements Runnable {
	/**
	 * Body of the latest successful download; xGETHTML resets it to empty at the start of each
	 * fetch.
	 */
	String html1;
	Context context;
	Intent intentup;
	PendingIntent alarmIntent;
	AppWidgetManager manager;
	SharedPreferences prefs;
	/**
	 * Widget ids of the xseven provider, read once in onCreate; every updateAppWidget call updates
	 * all of them together.
	 */
	int[] appids;
	File vSDCard = null;
	String iconBaseUri = null;
	/**
	 * 1 only when the custom icon folder for icon_path was found on external storage; printData
	 * then loads icons from iconBaseUri.
	 */
	int icon_flag = 0;
	boolean icon_b;
	String icon_path;
	/**
	 * Background choice: 1 for the default orientation-dependent image, 2 for the alternate one,
	 * set from the "sevenbg" preference.
	 */
	int sbg;
	public static String ACTION_WIDGET_BROADCAST = "BoradCastRe";
	/**
	 * Starts a fresh refresh on configuration change, such as rotation, so that the background and
	 * temperature format match the new orientation, and on boot.
	 */
	public BroadcastReceiver mScreen = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())
					|| Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				runThread();
			}
		}
	};
	/**
	 * Static so that runThread and updateWeather can start a refresh without an instance; it
	 * points at the last created service.
	 */
	static Runnable rcontext;
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported, so the service is used only through startService.
		return null;
	}
	@Override  
	public void onCreate() {  
		super.onCreate();
		context = this;
		rcontext = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The period is stored as a string of milliseconds, and the default 10800000 is three
		// hours; a non-numeric value throws NumberFormatException out of onCreate.
		int updatetime = Integer.parseInt(prefs.getString("updateperiod",
				"10800000"));
		IntentFilter commandScreen = new IntentFilter();
		commandScreen.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		commandScreen.addAction(Intent.ACTION_BOOT_COMPLETED);
		getBaseContext().registerReceiver(mScreen, commandScreen);
		intentup = new Intent(this, w_WeatherXseven.class);
		// Request code 1 with no flags; onDestroy cancels the alarm with this same PendingIntent.
		alarmIntent = PendingIntent.getBroadcast(this, 1, intentup, 0);
		//Search SDcard 
		icon_path = prefs.getString("m_icon_path", "");
		try {
			// Only MEDIA_REMOVED counts as absent, so any other storage state still takes the else
			// branch and tries to create the theme folder.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				vSDCard = null;
			} else {
				vSDCard = Environment.getExternalStorageDirectory();
				File main_Path = new File(vSDCard.getAbsolutePath()
						+ "/data/cyleTro/theme/");
				if(!(main_Path.exists())){
            		main_Path.mkdirs();
            	}
			}
		} catch (Exception e) {
			vSDCard = null;
		}
		manager = AppWidgetManager.getInstance(this);
		appids = manager.getAppWidgetIds(new ComponentName(this,
				xseven.class));	
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Adding zero seconds leaves the time at now, so the first alarm fires at once and then
		// repeats every updatetime.
		c.add(Calendar.SECOND, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
				updatetime, alarmIntent);
	}
	/**
	 * Returns 1 when settings loaded and 0 if an unexpected exception escaped; run downloads only
	 * on 1.
	 */
	public int initialValue() {
		try { 
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// icon_flag and iconBaseUri are only refreshed while icon_b is true, so values from an
			// earlier run persist otherwise but are then unused.
			if (!prefs.getBoolean("icontype", false)) {
				icon_b = false;
			} else {
				icon_b = true;
			}
			if (!prefs.getBoolean("sevenbg", false)) {
				sbg = 1;
			} else {
				sbg = 2;
			}
			icon_path = prefs.getString("m_icon_path", "");
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
					vSDCard = null;
				} else {
					vSDCard = Environment.getExternalStorageDirectory();
					File main_Path = new File(vSDCard.getAbsolutePath()
							+ "/data/cyleTro/theme/");
					if(!(main_Path.exists())){
	            		main_Path.mkdirs();
	            	}
				}
			} catch (Exception e) {
				vSDCard = null;
			}
			try {
				// Checks storage again without creating any folder, so vSDCard reflects the
				// current state before the icon lookup.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
					vSDCard = null;
				} else {
					vSDCard = Environment.getExternalStorageDirectory();
				}
			} catch (Exception e) {
				vSDCard = null;
			}
			if (icon_b) {
				try {
					if (vSDCard != null) {
						// With icon_path "set1" this is <sdcard>/data/cyleTro/icon/set1/; an empty
						// icon_path points at the icon folder itself.
						File vPath = new File(vSDCard.getAbsolutePath()
								+ "/data/cyleTro/icon/" + icon_path + "/");						
						if (!vPath.exists()) {
							icon_flag = 0;
						} else {
							icon_flag = 1;
							iconBaseUri = vSDCard.getAbsolutePath()
								+ "/data/cyleTro/icon/" + icon_path + "/";
						}
					}else{
						icon_flag = 0;
					}
				} catch (Exception e) {
					icon_flag = 0;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		runThread();
	}
	/**
	 * Each call starts a new thread on the same Runnable, so refreshes can overlap; xGETHTML being
	 * synchronized keeps their downloads in sequence.
	 */
	public static void runThread(){
		Thread workerT = new Thread(rcontext);
		workerT.start();
	}
	public static void updateWeather() {
		runThread();
	}
	@Override
	public void run(){
		// A new RemoteViews is built for each run; the "." set below marks a refresh in progress
		// until printData clears it after a successful draw.
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.w_seven);
		Intent configIntent = new Intent(this, w_WeatherXseven.class);
		configIntent.setAction(ACTION_WIDGET_BROADCAST);
		// Tapping the widget background broadcasts ACTION_WIDGET_BROADCAST to w_WeatherXseven.
		PendingIntent configPendingIntent = PendingIntent.getBroadcast(this, 0,
				configIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.t_seven_bg,
				configPendingIntent);
		remoteViews.setTextViewText(R.id.t_seven_update, ".");
		manager.updateAppWidget(appids, remoteViews);
		// initialValue must run before fetching because printData relies on sbg, icon_b, icon_flag
		// and iconBaseUri that it sets.
		if (initialValue() == 1) {
			// get weather information
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/7daysc.xml",remoteViews);
		}
	}
	/**
	 * Connects with a 5 s timeout and reads with a 10 s timeout. arg1 1 carries the text on HTTP
	 * 200, and arg1 5 is sent for any other status or any exception, so the Handler falls back to
	 * the cache.
	 */
	public synchronized void xGETHTML(String xURL,RemoteViews remoteViews){		
		try {
			html1 = "";
			HttpGet get1 = new HttpGet(xURL);
			HttpParams httpParameters1 = new BasicHttpParams();
			int timeoutConnection1 = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters1,
					timeoutConnection1);
			int timeoutSocket1 = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters1, timeoutSocket1);
			DefaultHttpClient client1 = new DefaultHttpClient(httpParameters1);
			HttpResponse rp1 = client1.execute(get1);
			if (rp1.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				InputStream is1 = rp1.getEntity().getContent();
				ByteArrayBuffer buf1 = new ByteArrayBuffer(1024);
				byte[] data1 = new byte[1024];
				int n1;
				// Collects 1024-byte chunks and decodes as UTF-8 only once the stream ends, so
				// multibyte characters split across chunks stay intact.
				while ((n1 = is1.read(data1)) != -1) {
					buf1.append(data1, 0, n1);
				}
				html1 = new String(buf1.toByteArray(), "UTF-8");
				// A later worker may overwrite html1 before the handler runs, so the message
				// carries its own copy.
				Message msg1 = handler.obtainMessage(1,1,0,remoteViews);
				msg1.getData().putString("html1", html1);
				handler.sendMessage(msg1);
			}else{
				Message msg1 = handler.obtainMessage(1,5,0,remoteViews);
				handler.sendMessage(msg1);
			}
			client1.getConnectionManager().shutdown();
			return;
		} catch (Exception e) {
			Message msg1 = handler.obtainMessage(1,5,0,remoteViews);
			handler.sendMessage(msg1);
		}
	}
	/**
	 * Parses yyyyMMdd text and returns null if it does not parse; printData then throws on getDay
	 * and stops drawing.
	 */
	public Date formatDate(String datef) {
		Date today;
		try {
			SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
			today = parser.parse(datef);
		} catch (Exception e) {
			today = null;
			e.printStackTrace();
		}
		return today;
	}
	/**
	 * Maps Date.getDay values 0 to 6, starting with Sunday, to short names; anything else gives
	 * "--".
	 */
	public String dateToName(int inputb) {
		String returndate;
		switch (inputb) {
		case 0:
			returndate = "Sun";
			break;
		case 1:
			returndate = "Mon";
			break;
		case 2:
			returndate = "Tue";
			break;
		case 3:
			returndate = "Wed";
			break;
		case 4:
			returndate = "Thu";
			break;
		case 5:
			returndate = "Fri";
			break;
		case 6:
			returndate = "Sat";
			break;
		default:
			returndate = "--";
			break;
		}
		return returndate;
	}
	/**
	 * Type 1 splits the text on sp1 into days. Type 2 takes the third sp1 field and splits it on
	 * sp2, so "a;b;d1@d2" with ";" and "@" yields two days. Each day is '#'-separated: [0] is the
	 * date, [1] goes to the low view, [2] to the high view and [5] is the icon number. Any
	 * exception, including more than seven days or too few fields, skips the widget update and
	 * leaves the "." marker showing.
	 */
	public void printData(String readString, String sp1, String sp2,
			int type, RemoteViews remoteViews) {
		try {
			String[] sevendaysString;
			if (type == 1) {
				sevendaysString = readString.split(sp1);
			} else {
				sevendaysString = readString.split(sp1)[2].split(sp2);
			}
			switch (sbg) {
			case 1:
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					remoteViews.setImageViewResource(R.id.t_seven_bg, R.drawable.seven_bg_land);
				} else {
					remoteViews.setImageViewResource(R.id.t_seven_bg, R.drawable.seven_bg);
				}
				break;
			case 2:
				remoteViews.setImageViewResource(R.id.t_seven_bg, R.drawable.ncbgn);
				break;
			}

			int[] dayNameViews = new int[] { R.id.t_seven_wet1, R.id.t_seven_wet2,
					R.id.t_seven_wet3, R.id.t_seven_wet4, R.id.t_seven_wet5,
					R.id.t_seven_wet6, R.id.t_seven_wet7 };
			int[] highTempViews = new int[] { R.id.t_seven_temp1, R.id.t_seven_temp2,
					R.id.t_seven_temp3, R.id.t_seven_temp4, R.id.t_seven_temp5,
					R.id.t_seven_temp6, R.id.t_seven_temp7 };
			int[] lowTempViews = new int[] { R.id.t_seven_temp1_2,
					R.id.t_seven_temp2_2, R.id.t_seven_temp3_2,
					R.id.t_seven_temp4_2, R.id.t_seven_temp5_2,
					R.id.t_seven_temp6_2, R.id.t_seven_temp7_2 };
			int[] icon = new int[] { R.id.t_seven_img1, R.id.t_seven_img2,
					R.id.t_seven_img3, R.id.t_seven_img4, R.id.t_seven_img5,
					R.id.t_seven_img6, R.id.t_seven_img7 };
			// The loop runs over the parsed day count, not seven, so with fewer days the remaining
			// slots keep their layout defaults in this new RemoteViews.
			for (int i = 0; i < sevendaysString.length; i++) {
				String[] eachday = sevendaysString[i].split("#");
				Date date = formatDate(eachday[0]);
				if (icon_b) {
					if (icon_flag == 1) {
						// iconBaseUri ends with "/", so day icon 3 resolves to
						// <iconBaseUri>ncpic3.png.
						remoteViews.setImageViewUri(
								icon[i],
								Uri.parse(iconBaseUri + "ncpic"
										+ eachday[5] + ".png"));
					} else {
						// A missing custom folder falls back to the single packaged "ncpicre"
						// drawable for every day.
						remoteViews
								.setImageViewResource(
										icon[i],
										getResources().getIdentifier(
												"ncpicre", "drawable",
												getPackageName()));
					}
				} else {
					// Packaged icons are looked up by name, so icon number 3 resolves to drawable
					// ncpic3; an unknown name gives id 0.
					remoteViews
							.setImageViewResource(
									icon[i],
									getResources().getIdentifier(
											"ncpic" + eachday[5], "drawable",
											getPackageName()));

				}
				remoteViews.setTextViewText(dayNameViews[i],
						dateToName(date.getDay()));
				// In landscape the high temperature gets a "/" prefix, so 28 is shown as "/28°".
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					remoteViews.setTextViewText(highTempViews[i],
							"/" + eachday[2] + "°");
				} else {
					remoteViews.setTextViewText(highTempViews[i],
							eachday[2] + "°");
				}
				remoteViews.setTextViewText(lowTempViews[i],
						eachday[1] + "°");
			}
			remoteViews.setTextViewText(R.id.t_seven_update, "");
			manager.updateAppWidget(appids, remoteViews);
		} catch (Exception e) {
		}
		try {
			// When called off the main thread, this sets the interrupt flag of the current thread.
			if (Looper.myLooper() != Looper.getMainLooper()) Thread.currentThread().interrupt();
		}catch(Exception e){
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message myMessage) {
			// The fetch runs on a worker thread; this Handler hands the result to printData, and
			// arg1 selects the source: 1 parses the fresh download the message carries, 5 falls
			// back to the cached weather.dat.
			super.handleMessage(myMessage);
			RemoteViews remoteViews = (RemoteViews) myMessage.obj;
			if (myMessage.arg1 == 1) {
				printData(myMessage.getData().getString("html1"), "@", "#", 1, remoteViews);
			} else if (myMessage.arg1 == 5) {
				try {
					FileInputStream fIn = openFileInput("weather.dat");
					InputStreamReader isr = new InputStreamReader(fIn);
					char[] inputBuffer = new char[512];
					isr.read(inputBuffer);
					String readString = new String(inputBuffer);
					printData(readString, ";", "@", 2, remoteViews);
					fIn.close();
					isr.close();
				} catch (Exception e) {
				}
			} 
		}
	};
	/**
	 * Cancelling with the same PendingIntent stops the repeating alarm set in onCreate; the
	 * receiver registered there goes too.
	 */
	public void onDestroy() {
		try {
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(alarmIntent);
		} catch (Exception e) {
		}
		try{ unregisterReceiver(mScreen); }catch(Exception e){}
		try{
			stopSelf();
		}catch(Exception e){
		}
	}	
}
