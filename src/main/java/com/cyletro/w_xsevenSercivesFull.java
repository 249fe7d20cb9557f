/*
 * Keeps a seven-day forecast home-screen widget up to date from a background service. onCreate
 * sets a repeating alarm that broadcasts to the widget's receiver class, registers for
 * configuration-change and boot broadcasts, and captures the widget ids. Start commands, those
 * broadcasts and the static runThread each launch a worker that runs run. run shows a loading
 * marker, then xGETHTML downloads the forecast XML and posts the result to the main-thread
 * handler. The handler passes the fresh text, or the cached weather.dat when the download fails,
 * to printData, which fills the seven days and pushes them to the captured widget ids.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class w_xsevenSercivesFull extends  Service implements Runnable{
	Context context;
	/**
	 * Set in onCreate to the most recently created instance; runThread and updateWeather use it as
	 * the worker's Runnable, so they need a service to have been created first.
	 */
	static Runnable rcontext;
	AppWidgetManager manager;
	SharedPreferences prefs;
	/**
	 * Body of the last successful download; it is reset to empty at the start of each fetch and
	 * reaches the handler through the message data.
	 */
	String html1;
	PendingIntent alarmIntent;
	Intent intentup;
	/**
	 * Widget ids for the xsevenFull provider, read once in onCreate; every update in run and
	 * printData goes to exactly this array.
	 */
	int[] appids;
	public static String ACTION_WIDGET_BROADCAST="BoradCastRe";
	/**
	 * One row per forecast day, first to seventh; printData indexes the columns 0 to 5 in this
	 * order, so reordering them changes what each view shows.
	 */
	int[][] dayn=	{{R.id.fseven_day1_date,R.id.fseven_day1_h_temp,R.id.fseven_day1_l_temp,R.id.fseven_day1_h_wet,R.id.fseven_day1_l_wet,R.id.fseven_day1_l_daten},
					 {R.id.fseven_day2_date,R.id.fseven_day2_h_temp,R.id.fseven_day2_l_temp,R.id.fseven_day2_h_wet,R.id.fseven_day2_l_wet,R.id.fseven_day2_l_daten},
					 {R.id.fseven_day3_date,R.id.fseven_day3_h_temp,R.id.fseven_day3_l_temp,R.id.fseven_day3_h_wet,R.id.fseven_day3_l_wet,R.id.fseven_day3_l_daten},
					 {R.id.fseven_day4_date,R.id.fseven_day4_h_temp,R.id.fseven_day4_l_temp,R.id.fseven_day4_h_wet,R.id.fseven_day4_l_wet,R.id.fseven_day4_l_daten},
					 {R.id.fseven_day5_date,R.id.fseven_day5_h_temp,R.id.fseven_day5_l_temp,R.id.fseven_day5_h_wet,R.id.fseven_day5_l_wet,R.id.fseven_day5_l_daten},
					 {R.id.fseven_day6_date,R.id.fseven_day6_h_temp,R.id.fseven_day6_l_temp,R.id.fseven_day6_h_wet,R.id.fseven_day6_l_wet,R.id.fseven_day6_l_daten},
					 {R.id.fseven_day7_date,R.id.fseven_day7_h_temp,R.id.fseven_day7_l_temp,R.id.fseven_day7_h_wet,R.id.fseven_day7_l_wet,R.id.fseven_day7_l_daten}};
	/**
	 * Forecast icon view for each day, in the same order as the rows of dayn.
	 */
	int[] dayim={R.id.fseven_day1,R.id.fseven_day2,R.id.fseven_day3,R.id.fseven_day4,R.id.fseven_day5,R.id.fseven_day6,R.id.fseven_day7};
	
	public BroadcastReceiver mScreen = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // A configuration change such as rotation re-runs the update, so printData can pick
	        // the landscape or portrait background again.
	        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())||Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
	        	runThread();
	        }
	    }
	};
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate(){
		super.onCreate();
		this.context=this;
		rcontext=this;
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// Period in milliseconds, stored as a string; the default 10800000 is three hours.
		int updatetime=Integer.parseInt(prefs.getString("updateperiod", "10800000"));
		IntentFilter commandScreen = new IntentFilter();
        commandScreen.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        commandScreen.addAction(Intent.ACTION_BOOT_COMPLETED);
        // Registered at run time, so the receiver only hears these broadcasts while this service
        // is alive; onDestroy unregisters it.
        getBaseContext().registerReceiver(mScreen, commandScreen);
		intentup = new Intent(this, w_WeatherXsevenFull.class);
		// Request code 1 keeps this alarm PendingIntent apart from the click PendingIntent made in
		// run with code 0; onDestroy cancels using this same object.
		alarmIntent=PendingIntent.getBroadcast(this, 1, intentup, 0);
		manager=AppWidgetManager.getInstance(this);
		appids=manager.getAppWidgetIds(new ComponentName(this,xsevenFull.class));
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.SECOND, 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The first alarm fires one period after now and then repeats every period, so the default
		// gives three hours and then every three hours; RTC_WAKEUP wakes the device for it.
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + updatetime, updatetime, alarmIntent);
	}
	int sbg;
	/**
	 * Stores the sevenbg preference in sbg as 1 when it is off or unset and 2 when it is on, and
	 * printData picks the background from it; returns 1 on success and 0 if reading fails, and run
	 * downloads only on 1.
	 */
	public int initialValue(){
		try{
			prefs=PreferenceManager.getDefaultSharedPreferences(this);
			if(!prefs.getBoolean("sevenbg", false)){sbg=1;} else {sbg=2;}
			return 1;
		} catch (Exception e){
			return 0;
		}
	}
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		// Every start command spawns a new worker, including repeats while the service is already
		// running; run and xGETHTML are synchronized, so workers on this instance queue up rather
		// than overlap.
		runThread();
	}
	public static void runThread(){
		Thread workerT=new Thread(rcontext);
		workerT.start();
	}
	public static void updateWeather(){
		runThread();
	}
	@Override
	public synchronized void run(){
		// A fresh RemoteViews is built on each run and carried through the handler to printData,
		// so the loading marker and the forecast land in the same views object.
		RemoteViews remoteViews = new RemoteViews(this.getPackageName(),R.layout.w_sevenfull);
		Intent configIntent = new Intent(this,w_WeatherXsevenFull.class);
		configIntent.setAction(ACTION_WIDGET_BROADCAST);
        // Tapping the background sends ACTION_WIDGET_BROADCAST to w_WeatherXsevenFull.
        PendingIntent configPendingIntent =PendingIntent.getBroadcast(this,0,configIntent,0);
        remoteViews.setOnClickPendingIntent(R.id.t_full_seven_bg,configPendingIntent);
		// A dot in the update view marks a fetch in progress; printData clears it only after all
		// seven days are filled, so a failed parse leaves it showing.
		remoteViews.setTextViewText(R.id.t_full_seven_update,".");
		manager.updateAppWidget(appids,remoteViews);	
		if(initialValue()==1){
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/7daysc.xml",remoteViews);
		}
	}
	/**
	 * Created with the service on the main thread, so printData and the widget update run there.
	 * arg1 1 means the message carries fresh data; arg1 5 means use the cache.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message mymsg){
			super.handleMessage(mymsg);
			RemoteViews remoteViews= (RemoteViews) mymsg.obj;
			if(mymsg.arg1==1){
				printData(mymsg.getData().getString("html1"), "@", "#", 1, remoteViews);
			} else if(mymsg.arg1==5) {
				// Download failed: fall back to the cached data
				try{
			    	// A single read takes at most 512 characters and ignores anything beyond them;
			    	// any exception, including a missing file, is swallowed and the widget stays
			    	// as last pushed.
			    	FileInputStream fIn = openFileInput("weather.dat");
			    	InputStreamReader isr = new InputStreamReader(fIn);
			    	char[] inputBuffer = new char[512];
			    	isr.read(inputBuffer);
			    	String readString = new String(inputBuffer);
					printData(readString,";" ,"@", 2, remoteViews);
			    	fIn.close();
			    	isr.close();
			    } catch (Exception e){
			    	
			    }
			}
		}
	};
	public synchronized void xGETHTML( String xURL,RemoteViews remoteViews){
		try{
			html1="";
			HttpGet getRequest1;
			getRequest1 = new HttpGet(xURL);
			HttpParams httpParameters1 = new BasicHttpParams();
		    // Connecting gives up after 5 seconds and waiting for data after 10, so a stalled
		    // server ends in the cache path.
		    int timeoutConnection1 = 5000;
		    HttpConnectionParams.setConnectionTimeout(httpParameters1, timeoutConnection1);
		    int timeoutSocket1 = 10000;
		    HttpConnectionParams.setSoTimeout(httpParameters1, timeoutSocket1);
			HttpClient client1 = new DefaultHttpClient(httpParameters1);
			HttpResponse rp1;
			rp1 = client1.execute(getRequest1);
			if (rp1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity1 = rp1.getEntity();
				InputStream is1 = entity1.getContent();
				int n1;
				byte[] data1 = new byte[1024];
				ByteArrayBuffer buf1 = new ByteArrayBuffer(1024);
				while (true) {
					// Reads up to 1024 bytes at a time and appends only the n1 bytes actually
					// read; -1 marks the end of the stream.
					n1 = is1.read(data1);
					if (n1 == -1) {
						break;
					}
					buf1.append(data1, 0, n1);
				}
				// The whole body is decoded as UTF-8 in one step, so multi-byte characters split
				// across chunk boundaries stay intact.
				html1 = new String(buf1.toByteArray(), "UTF-8");
				// what is 1, arg1 is the result code, the RemoteViews ride along as obj and the body
				// in the data.
				Message msg1 = handler.obtainMessage(1,1,0,remoteViews);
				msg1.getData().putString("html1", html1);
				handler.sendMessage(msg1);
			} else {
				// Any status other than 200 takes the same cache path as a thrown exception.
				Message msg1 = handler.obtainMessage(1,5,0,remoteViews);
				handler.sendMessage(msg1);
			}
			client1.getConnectionManager().shutdown();
		} catch (Exception e){
			Message msg1 = handler.obtainMessage(1,5,0,remoteViews);
			handler.sendMessage(msg1);
		}
	}
	/**
	 * Parses an eight-digit year-month-day string and returns null when parsing fails; printData
	 * then throws at the first use of the date and skips the update.
	 */
	public Date formatDate (String datef){
		Date today = null;
		try{
			SimpleDateFormat parser =new SimpleDateFormat("yyyyMMdd");
			today=parser.parse(datef);
		} catch(Exception e)
		{
			
		}
		return today;
	}
	/**
	 * Maps Date.getDay values, 0 for Sunday through 6 for Saturday, to one-character day names;
	 * any other value gives two dashes.
	 */
	public String dateToName(int inputb){
		String s;
		switch(inputb){
			case 0:s="日";break;
			case 1:s="一";break;
			case 2:s="二";break;
			case 3:s="三";break;
			case 4:s="四";break;
			case 5:s="五";break;
			case 6:s="六";break;
			default:s="--";break;
		}
		return s;
	}
	/**
	 * Fresh text (type 1) is split on sp1 straight into days. Cached text (type 2) is split on
	 * sp1, and its third piece is split on sp2. Each of the first seven days is then split on #
	 * whatever sp2 is, and fewer than seven days or six fields throws into the catch, leaving the
	 * widget as last pushed.
	 */
	public void printData(String readString,String sp1,String sp2, int type, RemoteViews remoteViews){
		try{
		String[] sevendaysString;
		if(type==1){sevendaysString=readString.split(sp1);}else{sevendaysString=readString.split(sp1)[2].split(sp2);}
	    	// An sbg of 0, meaning preferences were never read, matches no case and leaves the
	    	// background unchanged.
	    	switch(sbg){
	    	case 1:
	    	if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
				remoteViews.setImageViewResource(R.id.t_full_seven_bg,R.drawable.sevenfullbg_land);
			} else {
				remoteViews.setImageViewResource(R.id.t_full_seven_bg,R.drawable.sevenfullbg);
			}
			break;
	    		case 2:remoteViews.setImageViewResource(R.id.t_full_seven_bg,R.drawable.ncbgn);break;
	    	}
			for(int k=0;k<=6;k++){
				String[] eachday=sevendaysString[k].split("#");
				Date nows=formatDate(eachday[0]);
				// getMonth is zero-based, hence the +1; day 5 with month index 2 shows as 5/3.
				remoteViews.setTextViewText(dayn[k][0],nows.getDate()+"/"+(nows.getMonth()+1));
				// Field 2 goes to the h_temp view and field 1 to the l_temp view; likewise field 4
				// goes to h_wet and field 3 to l_wet.
				remoteViews.setTextViewText(dayn[k][1], eachday[2]+"℃");
				remoteViews.setTextViewText(dayn[k][2], eachday[1]+"℃");
				remoteViews.setTextViewText(dayn[k][3], eachday[4]+"％");
				remoteViews.setTextViewText(dayn[k][4], eachday[3]+"％");
				remoteViews.setTextViewText(dayn[k][5], dateToName(nows.getDay()));
				// The icon is looked up by name, so a field 5 of 12 selects drawable pic12.
				remoteViews.setImageViewResource(dayim[k], getResources().getIdentifier("pic"+eachday[5], "drawable", getPackageName()));
			}
		remoteViews.setTextViewText(R.id.t_full_seven_update,"");
		manager.updateAppWidget(appids,remoteViews);
		} catch (Exception e){
			
		}
		try{
			// Interrupts only when called off the main thread; the handler calls it on the main
			// looper, so there this is skipped.
			if (Looper.myLooper() != Looper.getMainLooper()) Thread.currentThread().interrupt();
		} catch(Exception e){
			
		}
	}
	@Override
	public void onDestroy(){	
		try{
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			// Cancelling needs the same PendingIntent made in onCreate; each step has its own
			// guard, so one failure does not skip the next.
			am.cancel(alarmIntent);}catch(Exception e){}
			try{unregisterReceiver(mScreen);}catch(Exception e){}
			try{stopSelf();}catch(Exception e){}
	}
}
