/*
 * Draws a home-screen clock from digit images, together with weather readings, into RemoteViews
 * and pushes them to every xWeatherHKwFull widget. Broadcast receivers, onStart and the static
 * updateWeather each set the shared static mode and call runThread, which starts a new thread over
 * rcontext so that run() does the drawing. Mode 1 redraws the clock and cached data, mode 0 does
 * the same and re-registers the tick receiver, and mode 2 downloads the feeds one after another on
 * the worker thread. Each feed's result is posted to a main-thread Handler, which fills in its
 * views and sets a flag. Once four flags are set, saveToFile writes a semicolon record to the
 * private file data.dat, and restoreData reads that record back when no download runs or when one
 * fails.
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
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.Format;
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

public class w_ClockServicesFull extends Service implements Runnable {
	/**
	 * Set to the newest instance in onCreate; runThread hands it to each new Thread, and before
	 * any onCreate it is null, so the started thread does nothing.
	 */
	static Runnable rcontext;
	/**
	 * Written by every trigger just before runThread and read once by run() on the worker thread
	 * to choose its branch.
	 */
	static int mode=0;//0 = screen on; 1 = clock refresh; 2 = update weather
	/**
	 * Parts of the warning feed split on '#'; the handler draws at most the first three as images.
	 */
	String[] alarmString;
	/**
	 * Parts of the location feed; only index 0 is used, as the temperature, and the handler
	 * replaces an empty value with N/A so the cache record stays filled.
	 */
	String[] fields;
	/**
	 * Parts of the second location feed; index 1, not index 0, holds the percentage reading that
	 * is shown and saved.
	 */
	String[] wettext;
	/**
	 * Index 0 holds the forecast icon code, which is appended to "ncpic" to name a drawable or an
	 * icon file; fallbacks store "00" so the cache record still has a code.
	 */
	String[] wicon;
	/**
	 * Index 0 is shown in parentheses; "//" blanks the view instead.
	 */
	String[] uvindex;
	/**
	 * Raw text of the warning feed, saved as-is as the third field of the cache record so
	 * restoreData can split it again.
	 */
	String html_art;
	
	/**
	 * Repeating broadcast to w_WeatherUpdateFull with request code 1; onCreate creates it and
	 * onDestroy cancels this same object.
	 */
	PendingIntent alarmIntent;
	/**
	 * Kept as a field so mode 0 in run() can register mTime again after a screen-off unregistered
	 * it.
	 */
	IntentFilter commandTime;

	Context context;
	
	/**
	 * Widget ids are looked up once in onCreate, so each later push goes only to the widgets that
	 * existed at that point.
	 */
	AppWidgetManager manager;
	int[] appids;
	SharedPreferences prefs;
	
	/**
	 * 1 selects the built-in hbg backgrounds and 2 selects ncbgn, following the "sevenbg"
	 * preference.
	 */
	int bgStyle=1;
	/**
	 * Reset to 0 by runData and set to 1 by the handler's failure branch, so the several failing
	 * feeds of one update trigger at most one cache restore.
	 */
	int restoreDataOneTime=0;
	/**
	 * 2 shows the location name and 1 blanks it; the field starts at 2, but initialValue sets 1
	 * whenever the "locateshow" preference is false.
	 */
	int locateshow=2;
	/**
	 * Used both as a file name appended to the feed base address and as the name of a string
	 * resource for the location label.
	 */
	String locate="HKO";
	/**
	 * Folder names below the icon and theme directories on external storage, read from
	 * preferences.
	 */
	String icon_path="";
	String theme_path="";
	String wet="HKO";
	/**
	 * theme_b selects theme digit files, icon_b selects icon files, and time_b selects the 12-hour
	 * layout.
	 */
	boolean theme_b=false,icon_b=false,time_b=false;
	/**
	 * One flag each for the location, warning, icon and percentage feeds; saveToFile writes only
	 * when all four are 1. The UV feed has no flag, so it never holds back a save.
	 */
	int fCheck1=0,fCheck2=0,fCheck3=0,fCheck4=0;
	/**
	 * 1 only when initialValue found the chosen folder; each flag is recomputed only while its
	 * preference is on, so otherwise it keeps its last value.
	 */
	int icon_flag=0,theme_flag=0;
	File vSDCard=null;
	/**
	 * Directory paths ending in a slash; file names are appended and the result is parsed into a
	 * Uri. They change only when the folder is found.
	 */
	String iconBaseUri=null;
	String themeBaseUri=null;
	int checkrestart=0;
	
	/**
	 * Set on the tap intents built in run().
	 */
	public static String ACTION_WIDGET_BROADCAST = "BoradCastRe";
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    /**
     * Any time tick, clock change or time-zone change triggers a mode 1 redraw, which happens
     * about once a minute while this receiver is registered.
     */
    public BroadcastReceiver mTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
        	if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())||
        		Intent.ACTION_TIME_TICK.equals(intent.getAction())||
        		Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {mode=1;runThread();}
        }
    };
    /**
     * Screen-on triggers mode 0, which redraws and registers mTime again. Screen-off unregisters
     * mTime so ticks stop while the screen is dark. A configuration change or boot triggers mode
     * 1.
     */
    public BroadcastReceiver mScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
        	if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {mode=0;runThread();}
        	else
        	if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        		// unregisterReceiver throws IllegalArgumentException when the receiver is not
        		// registered, for example after a second screen-off, so the error is swallowed.
        		try{
        			unregisterReceiver(mTime);
        		}catch(Exception e){}
        	}else
        	if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())||
        		Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {mode=1;runThread();}
        }
    };
	
	/**
	 * Only delegates; orientation changes are redrawn through mScreen's
	 * ACTION_CONFIGURATION_CHANGED branch instead.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }
	
    public void onCreate() {
    	super.onCreate();
    	
        context=this;
        rcontext=this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The period is stored as a string of milliseconds, and the default of 10800000 is three
        // hours. A value that is not numeric makes parseInt throw, which ends onCreate before the
        // receivers and the alarm are set up.
        int updatetime=Integer.parseInt(prefs.getString("updateperiod","10800000"));
        
        commandTime = new IntentFilter();
       	commandTime.addAction(Intent.ACTION_TIME_TICK);
       	commandTime.addAction(Intent.ACTION_TIME_CHANGED);
       	commandTime.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Time ticks reach only receivers registered at runtime, so this receiver is registered
        // here rather than declared in the manifest.
        getBaseContext().registerReceiver(mTime, commandTime);
        IntentFilter commandScreen = new IntentFilter();
       	commandScreen.addAction(Intent.ACTION_SCREEN_ON);
       	commandScreen.addAction(Intent.ACTION_SCREEN_OFF);
       	commandScreen.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
       	commandScreen.addAction(Intent.ACTION_BOOT_COMPLETED);
        getBaseContext().registerReceiver(mScreen, commandScreen);
        
        manager = AppWidgetManager.getInstance(this);
        appids = manager.getAppWidgetIds(new ComponentName(this, xWeatherHKwFull.class));
        // Request code 1 keeps this PendingIntent apart from the code 0 tap broadcast that run()
        // builds for the same receiver class.
        alarmIntent=PendingIntent.getBroadcast(this, 1, new Intent(this, w_WeatherUpdateFull.class), 0);
        
    	icon_path=prefs.getString("m_icon_path","");
    	theme_path=prefs.getString("m_theme_path","");
    	
    	// Creates the theme directory when storage is present; any failure leaves vSDCard null,
    	// and initialValue later treats that as no theme and no icons.
    	try{
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {vSDCard=null;}
    		else{
    			vSDCard = Environment.getExternalStorageDirectory();
    			File main_Path = new File(vSDCard.getAbsolutePath()+"/data/cyleTro/theme/");
        		if(!main_Path.exists()){main_Path.mkdirs();}
    		}
    	}catch(Exception e){vSDCard=null;}
    	
        // Adding zero seconds leaves the calendar at the current time, so the first alarm fires
        // one period from now. With the default period it fires after three hours and then every
        // three hours, and RTC_WAKEUP wakes the device each time.
        Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    calendar.add(Calendar.SECOND, 0); //First running time
	    AlarmManager am=(AlarmManager) getSystemService(ALARM_SERVICE);
	    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+updatetime, updatetime, alarmIntent);
	    
    }
    
    /**
     * Every start request, including the alarm path, forces a full download in mode 2.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mode=2;
        runThread();
    }
    
    /**
     * Each step is wrapped separately, so a receiver that is already unregistered, such as mTime
     * after a screen-off, does not stop the alarm from being cancelled.
     */
    public void onDestroy() {
    	super.onDestroy();
    	try{
			unregisterReceiver(mTime);
		}catch(Exception e){}
    	try{
			unregisterReceiver(mScreen);
		}catch(Exception e){}
		try { 
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarmIntent);
		} catch (Exception ex) { }
		try { stopSelf(); }
		catch (Exception ex) { }
    }
    
    /**
     * Worker body. It rebuilds the RemoteViews from scratch, attaches the tap handlers, then draws
     * according to mode.
     */
    public void run() {
    	// A fresh RemoteViews is built on each run and the tap handlers are attached every time,
    	// so each push carries them.
    	RemoteViews remoteViews= new RemoteViews(getPackageName(), R.layout.w_clockfull);
            Intent configIntent = new Intent(this, w_WeatherUpdateFull.class);
            configIntent.setAction(ACTION_WIDGET_BROADCAST);
            Intent configIntent2 = new Intent(this, cyletro.class);
            configIntent2.setAction(ACTION_WIDGET_CONFIGURE);
            // Tapping the background sends the broadcast action; tapping a digit or the dot opens
            // the cyletro activity.
            PendingIntent configPendingIntent = PendingIntent.getBroadcast(this, 0, configIntent, 0);
            PendingIntent configPendingIntent2 = PendingIntent.getActivity(this, 0, configIntent2, 0);
            remoteViews.setOnClickPendingIntent(R.id.c_full_clock_bg, configPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.c_full_clock_c1, configPendingIntent2);
            remoteViews.setOnClickPendingIntent(R.id.c_full_clock_c2, configPendingIntent2);
            remoteViews.setOnClickPendingIntent(R.id.c_full_clock_c3, configPendingIntent2);
            remoteViews.setOnClickPendingIntent(R.id.c_full_clock_c4, configPendingIntent2);
            remoteViews.setOnClickPendingIntent(R.id.c_full_clock_dot, configPendingIntent2);
			
        // Pushed before any drawing, so the status text appears while the downloads are still
        // running.
        if(mode==2){remoteViews.setTextViewText(R.id.c_full_clock_update, "Updating...");}
		manager.updateAppWidget(appids, remoteViews);
		
		switch (mode) {
			case 1:				
					// Mode 1 draws only if initialValue reloaded the preferences without error.
					if(initialValue()==1){runTime(remoteViews);restoreData(remoteViews);}			
					break;
			case 0:
					// Mode 0 skips initialValue and draws with the settings from the last
					// successful read.
					runTime(remoteViews);restoreData(remoteViews);
					getBaseContext().registerReceiver(mTime, commandTime);
					break;
			case 2:
					// Mode 2 downloads new data through runData instead of restoring the cache.
					if(initialValue()==1){runTime(remoteViews);runData(remoteViews);}
					break;
		}
    }
	
    /**
     * Static entry point for other classes; it works only once onCreate has set rcontext.
     */
    public static void updateWeather() {
    	mode=2;
    	runThread();
	}
    
    /**
     * Starts a new thread on each call, with no limit and no reuse.
     */
    public static void runThread() {
        Thread workerT = new Thread(rcontext);
        workerT.start();
	}
	
    /**
     * Returns 1 after reloading every setting, or 0 if reading a preference throws, for example
     * when a key holds a value of another type.
     */
    public int initialValue() {
    	try{
    		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		locate=prefs.getString("m_wg", "HKO");
    		wet=prefs.getString("m_wet", "HKO");
    		icon_path=prefs.getString("m_icon_path","");
    		theme_path=prefs.getString("m_theme_path","");

    		if(prefs.getBoolean("sevenbg", false)==false){bgStyle=1;}else{bgStyle=2;}
			if(prefs.getBoolean("timeformat", false)==false){time_b=false;}else{time_b=true;}
    		if(prefs.getBoolean("icontype", false)==false){icon_b=false;}else{icon_b=true;}
    		if(prefs.getBoolean("fullclock2bg", false)==false){theme_b=false;}else{theme_b=true;}
    		if(prefs.getBoolean("locateshow", false)==false){locateshow=1;}else{locateshow=2;}
    		
    		try{
        		// Checks storage again on every call, since the card can be removed while the
        		// service keeps running.
        		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {vSDCard=null;}
        		else{vSDCard = Environment.getExternalStorageDirectory();}
        	}catch(Exception e){vSDCard=null;}
        	
    		// On success themeBaseUri points at the chosen folder, and the theme drawing methods
    		// build their file names on it.
    		if(theme_b){
	        	try{
	        		if(vSDCard!=null){
	        			File tpath=new File(vSDCard.getAbsolutePath()+"/data/cyleTro/theme/"+theme_path+"/");
	            		if(!tpath.exists()){
	            			theme_flag=0;
	            		}else{
	            			theme_flag=1;
	            			themeBaseUri=vSDCard.getAbsolutePath()+"/data/cyleTro/theme/"+theme_path+"/";
	            		}
	        		}else{
	        			theme_flag=0;
	            	}
	        	}catch(Exception e){
	        		theme_flag=0;
	        	}
    		}
    		if(icon_b){
	        	try{
	        		if(vSDCard!=null){
	        			File vPath=new File(vSDCard.getAbsolutePath()+"/data/cyleTro/icon/"+icon_path+"/");
	            		if(!vPath.exists()){
	            			icon_flag=0;
	            		}else{
	            			icon_flag=1;
	            			iconBaseUri=vSDCard.getAbsolutePath()+"/data/cyleTro/icon/"+icon_path+"/";
	            		}
	        		}else{
	        			icon_flag=0;
	            	}
	        	}catch(Exception e){
	        		icon_flag=0;
	        	}
    		}
    	
    	}catch (Exception e){return 0;}
		return 1;
	}
    
    /**
     * Hour and minute come from the current local Date.
     */
    public void runTime(RemoteViews remoteViews) {
    	Format f_date = new SimpleDateFormat("dd/MM/yyyy");
    	try{
    		Date date = new Date();int hr = date.getHours();
    		if(!theme_b){
    			if(time_b){
    				set12hrs(hr, remoteViews);
    			}else{
    				set24hrs(hr, remoteViews);}
        		setmins(date, remoteViews);
    		}else{
    			if(theme_flag==1){
    				if(time_b){
        				set12hrsTheme(hr, remoteViews);
        			}else{
        				set24hrsTheme(hr, remoteViews);}
            		setminsTheme(date, remoteViews);
    			}else{
    				if(time_b){
        				set12hrs(hr, remoteViews);
        			}else{
        				set24hrs(hr, remoteViews);}
            		setmins(date, remoteViews);
    				prefs.edit().putBoolean("fullclock2bg",false).putBoolean("icontype",false).commit();
    			}
    		}
    		
    		// Day, month and four-digit year, each zero-padded.
    		remoteViews.setTextViewText(R.id.c_full_clock_date, f_date.format(date));
        	remoteViews.setTextViewText(R.id.c_full_clock_date2, dateToName(date.getDay()));
        	
        	if(locateshow==2){
	        	// If no string resource matches locate, getIdentifier returns 0, getString throws
	        	// and the outer catch skips the label. The date is already set at that point and
	        	// the push still happens.
	        	remoteViews.setTextViewText(R.id.c_full_locate, getString(getResources().getIdentifier(locate,"string", getPackageName())));
	        }else{
	        	remoteViews.setTextViewText(R.id.c_full_locate,"");
	        }
    	} catch (Exception ex) {}
    	updateView(remoteViews);
	}
    
    /**
     * The hour maps to two digit images named "h" plus a digit and an AM or PM mark. For example,
     * 15 becomes 3, drawn as h0 and h3 with PM; 22 becomes 10, drawn as h1 and h0 with PM; 0 is
     * drawn as 00 with AM; and 12 is drawn as 12 with PM.
     */
    public void set12hrs(int hr,RemoteViews remoteViews){//12 hours format
    	try{
    		if(hr==0){
    			remoteViews.setImageViewResource(R.id.c_full_clock_c1, R.drawable.h0);
    			remoteViews.setImageViewResource(R.id.c_full_clock_c2, R.drawable.h0);
    			remoteViews.setImageViewResource(R.id.c_full_clock_ampm, R.drawable.ham);
			}else if(hr==12){
				remoteViews.setImageViewResource(R.id.c_full_clock_c1, R.drawable.h1);
    			remoteViews.setImageViewResource(R.id.c_full_clock_c2, R.drawable.h2);
    			remoteViews.setImageViewResource(R.id.c_full_clock_ampm, R.drawable.hpm);
			}else if(hr>12){
				hr=hr-12;
				if(hr>=10){
					remoteViews.setImageViewResource(R.id.c_full_clock_c1, getResources().getIdentifier("h"+String.valueOf(hr).substring(0,1),"drawable", getPackageName()));
	    			remoteViews.setImageViewResource(R.id.c_full_clock_c2, getResources().getIdentifier("h"+String.valueOf(hr).substring(1,2),"drawable", getPackageName()));
				}else{
					remoteViews.setImageViewResource(R.id.c_full_clock_c1, R.drawable.h0);
    				remoteViews.setImageViewResource(R.id.c_full_clock_c2, getResources().getIdentifier("h"+String.valueOf(hr).substring(0,1),"drawable", getPackageName()));
				}
				remoteViews.setImageViewResource(R.id.c_full_clock_ampm, R.drawable.hpm);
			}else if(hr<12){
				if(hr>=10){
					remoteViews.setImageViewResource(R.id.c_full_clock_c1, getResources().getIdentifier("h"+String.valueOf(hr).substring(0,1),"drawable", getPackageName()));
	    			remoteViews.setImageViewResource(R.id.c_full_clock_c2, getResources().getIdentifier("h"+String.valueOf(hr).substring(1,2),"drawable", getPackageName()));
				}else{
					remoteViews.setImageViewResource(R.id.c_full_clock_c1, R.drawable.h0);
    				remoteViews.setImageViewResource(R.id.c_full_clock_c2, getResources().getIdentifier("h"+String.valueOf(hr).substring(0,1),"drawable", getPackageName()));
				}
				remoteViews.setImageViewResource(R.id.c_full_clock_ampm, R.drawable.ham);
			}
		} catch (Exception ex) {}
	}
    
    /**
     * Minutes below 10 get a leading h0, so 7 is drawn as h0 and h7, while 45 is split into h4 and
     * h5. The dot image is set on every call.
     */
    public void setmins(Date date,RemoteViews remoteViews){
    	try{
    		if(date.getMinutes()>=10){
    			remoteViews.setImageViewResource(R.id.c_full_clock_c3, getResources().getIdentifier("h"+String.valueOf(date.getMinutes()).substring(0,1),"drawable", getPackageName()));
    			remoteViews.setImageViewResource(R.id.c_full_clock_c4, getResources().getIdentifier("h"+String.valueOf(date.getMinutes()).substring(1,2),"drawable", getPackageName()));
    		}else{
    			remoteViews.setImageViewResource(R.id.c_full_clock_c3, R.drawable.h0);
    			remoteViews.setImageViewResource(R.id.c_full_clock_c4, getResources().getIdentifier("h"+String.valueOf(date.getMinutes()).substring(0,1),"drawable", getPackageName()));
    		}
    		remoteViews.setImageViewResource(R.id.c_full_clock_dot, getResources().getIdentifier("hdot","drawable", getPackageName()));
    	} catch (Exception ex) {}
    }
    
    /**
     * The AM/PM view gets the blank arrow_null image. The hour is drawn as is, so 9 becomes 09 and
     * 17 becomes 17.
     */
    public void set24hrs(int hr,RemoteViews remoteViews){
    	try{
    		remoteViews.setImageViewResource(R.id.c_full_clock_ampm, R.drawable.arrow_null);
			if(hr==0){
    			remoteViews.setImageViewResource(R.id.c_full_clock_c1, R.drawable.h0);
    			remoteViews.setImageViewResource(R.id.c_full_clock_c2, R.drawable.h0);
			}else if(hr==12){
				remoteViews.setImageViewResource(R.id.c_full_clock_c1, R.drawable.h1);
    			remoteViews.setImageViewResource(R.id.c_full_clock_c2, R.drawable.h2);
			}else{
				if(hr>=10){
					remoteViews.setImageViewResource(R.id.c_full_clock_c1, getResources().getIdentifier("h"+String.valueOf(hr).substring(0,1),"drawable", getPackageName()));
	    			remoteViews.setImageViewResource(R.id.c_full_clock_c2, getResources().getIdentifier("h"+String.valueOf(hr).substring(1,2),"drawable", getPackageName()));
				}else{
					remoteViews.setImageViewResource(R.id.c_full_clock_c1, R.drawable.h0);
    				remoteViews.setImageViewResource(R.id.c_full_clock_c2, getResources().getIdentifier("h"+String.valueOf(hr).substring(0,1),"drawable", getPackageName()));
				}
			}
    	} catch (Exception ex) {}
    }
    
    /**
     * Same digit logic as setmins, but it uses number_<digit>.png and dots.png from the theme
     * folder. Any exception turns the theme preference off and redraws with built-in images.
     */
    public void setminsTheme(Date date,RemoteViews remoteViews){
    	try{
    		if(date.getMinutes()>=10){
    			remoteViews.setImageViewUri(R.id.c_full_clock_c3,Uri.parse(themeBaseUri+"number_"+String.valueOf(date.getMinutes()).substring(0,1)+".png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_c4,Uri.parse(themeBaseUri+"number_"+String.valueOf(date.getMinutes()).substring(1,2)+".png"));
    		}else{
    			remoteViews.setImageViewUri(R.id.c_full_clock_c3,Uri.parse(themeBaseUri+"number_0.png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_c4,Uri.parse(themeBaseUri+"number_"+String.valueOf(date.getMinutes()).substring(0,1)+".png"));
    		}
    		remoteViews.setImageViewUri(R.id.c_full_clock_dot,Uri.parse(themeBaseUri+"dots.png"));
    	} catch (Exception ex) {
    		prefs.edit().putBoolean("fullclock2bg",false).commit();
    		setmins(date, remoteViews);
    	}
    }
    
    /**
     * Same hour mapping as set12hrs, using theme files number_<digit>.png, am.png and pm.png.
     */
    public void set12hrsTheme(int hr,RemoteViews remoteViews){
    	try{
    		if(hr==0){
    			remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_0.png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_0.png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_ampm,Uri.parse(themeBaseUri+"am.png"));
			}else if(hr==12){
				remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_1.png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_2.png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_ampm,Uri.parse(themeBaseUri+"pm.png"));
			}else if(hr>12){
				hr=hr-12;
				if(hr>=10){
					remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(0,1)+".png"));
					remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(1,2)+".png"));
				}else{
					remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_0.png"));
					remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(0,1)+".png"));
				}
				remoteViews.setImageViewUri(R.id.c_full_clock_ampm,Uri.parse(themeBaseUri+"pm.png"));
			}else if(hr<12){
				if(hr>=10){
					remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(0,1)+".png"));
					remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(1,2)+".png"));
				}else{
					remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_0.png"));
					remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(0,1)+".png"));
				}
				remoteViews.setImageViewUri(R.id.c_full_clock_ampm,Uri.parse(themeBaseUri+"am.png"));
			}
		} catch (Exception ex) {
			prefs.edit().putBoolean("fullclock2bg",false).commit();
			set12hrs(hr, remoteViews);
		}
	}
    
    /**
     * The AM/PM view always uses the built-in blank image, even in theme mode, because the theme
     * supplies only digits for this layout.
     */
    public void set24hrsTheme(int hr,RemoteViews remoteViews){
    	try{
    		remoteViews.setImageViewResource(R.id.c_full_clock_ampm, R.drawable.arrow_null);
			if(hr==0){
    			remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_0.png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_0.png"));
			}else if(hr==12){
				remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_1.png"));
    			remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_2.png"));
			}else{
				if(hr>=10){
					remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(0,1)+".png"));
					remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(1,2)+".png"));
				}else{
					remoteViews.setImageViewUri(R.id.c_full_clock_c1,Uri.parse(themeBaseUri+"number_0.png"));
					remoteViews.setImageViewUri(R.id.c_full_clock_c2,Uri.parse(themeBaseUri+"number_"+String.valueOf(hr).substring(0,1)+".png"));
				}
			}
    	} catch (Exception ex) {
    		prefs.edit().putBoolean("fullclock2bg",false).commit();
    		set24hrs(hr, remoteViews);
    	}
    }
	
    /**
     * The background depends on orientation: the theme's background-land.png or background.png
     * when the theme is on and its folder was found, otherwise a built-in image chosen by bgStyle.
     */
    public void runData(final RemoteViews remoteViews) {		
		try{
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				if(theme_b&&theme_flag!=0){
					remoteViews.setImageViewUri(R.id.c_full_clock_bg,Uri.parse(themeBaseUri+"background-land.png"));
				}else{
					if(bgStyle==1){remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.hbg_land);}
					else{remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.ncbgn);}
				}
			}else{
				if(theme_b&&theme_flag!=0){
					remoteViews.setImageViewUri(R.id.c_full_clock_bg,Uri.parse(themeBaseUri+"background.png"));
				}else{
					if(bgStyle==1){remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.hbg);}
					else{remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.ncbgn);}
				}
			}
			// Re-arms the one-time cache fallback and the four feed checks for this update.
			restoreDataOneTime=0;
			fCheck1=0;fCheck2=0;fCheck3=0;fCheck4=0;
			
			// Requests run in sequence on this worker thread, with types 4 (UV, only when
			// enabled), 1, 5, 2 and 3. Each result is handled on the main thread while later
			// requests are still pending.
			if(prefs.getBoolean("uvindex", false)==false){remoteViews.setTextViewText(R.id.c_full_clock_tmp3,"");}
        	else{xGETHTML("http://pda.weather.gov.hk/locspc/android_data/uvIndexc.xml",4,remoteViews);}
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/"+locate,1,remoteViews);
			xGETHTML("http://pda.weather.gov.hk/locspc/android_data/"+wet,5,remoteViews);
        	xGETHTML("http://pda.weather.gov.hk/locspc/android_data/warning.xml",2,remoteViews);
        	xGETHTML("http://pda.weather.gov.hk/locspc/android_data/flwc.xml",3,remoteViews);
		} catch (Exception ex) {}
		
	}
	
	/**
	 * Fetches one feed with a 5 s connect timeout and a 10 s read timeout and reads the whole body
	 * into a growing buffer decoded as UTF-8. It stores the '#'-split parts in the field for the
	 * given type and posts a message whose arg1 picks the handler branch. A non-200 status or any
	 * exception posts arg1 5 instead.
	 */
	public void xGETHTML(String xURL,final int type,final RemoteViews remoteViews){
		try {
				final HttpGet get = new HttpGet(xURL);
				final HttpParams httpParameters = new BasicHttpParams();
				final int timeoutConnection = 5000;
				final int timeoutSocket = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				final DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				final HttpResponse rp = client.execute(get);		
				
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					InputStream is = rp.getEntity().getContent();
					final byte[] data = new byte[2048];
					int n;
					final ByteArrayBuffer buf = new ByteArrayBuffer(2048);
					
					// Copies the body 2048 bytes at a time; the buffer grows as needed, so the
					// body size has no fixed cap.
					while ((n = is.read(data)) != -1){buf.append(data, 0, n);}
					final String html = new String(buf.toByteArray(),"UTF-8");
					switch (type){
						case 1:fields = html.split("#");
								Message msg1 = handler.obtainMessage(1,1,0,remoteViews);
				                handler.sendMessage(msg1);
								break;
						case 2:html_art=html;
								alarmString = html.split("#");
								Message msg2 = handler.obtainMessage(1,2,0,remoteViews);
				                handler.sendMessage(msg2);
								break;
						case 3:wicon = html.split("#");
								Message msg3 = handler.obtainMessage(1,3,0,remoteViews);
				                handler.sendMessage(msg3);
								break;
						case 4:uvindex = html.split("#");
							Message msg4 = handler.obtainMessage(1,4,0,remoteViews);
			                handler.sendMessage(msg4);
							break;
						// Type 5 maps to handler code 6, because code 5 is reserved for failures.
						case 5:wettext = html.split("#");
							Message msg6 = handler.obtainMessage(1,6,0,remoteViews);
			                handler.sendMessage(msg6);
							break;
					}
				}else{
					Message msg5 = handler.obtainMessage(1,5,0,remoteViews);
	                handler.sendMessage(msg5);
				}
				client.getConnectionManager().shutdown();
		} catch (Exception ex) {
			Message msg5 = handler.obtainMessage(1,5,0,remoteViews);
            handler.sendMessage(msg5);
		}
	}	
	
	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs there and
	 * may show toasts and call restoreData directly.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mymsg) {
                super.handleMessage(mymsg);
                RemoteViews remoteViews =(RemoteViews) mymsg.obj;
                if(mymsg.arg1==1){
                	try{
                		// A non-empty value is shown with the degree Celsius sign, for example 28
                		// becomes 28℃; an empty value shows "- ℃".
                		if(!fields[0].trim().equals("")){
							remoteViews.setTextViewText(R.id.c_full_clock_tmp1,fields[0].trim()+"\u2103");
						}else{fields[0]="N/A";
						remoteViews.setTextViewText(R.id.c_full_clock_tmp1,"- \u2103");}
                	}catch(Exception e){
                		fields[0]="N/A";
                		remoteViews.setTextViewText(R.id.c_full_clock_tmp1,"- \u2103");
                	}
					fCheck1=1;
					saveToFile(remoteViews);
                }else if(mymsg.arg1==2){
                	try{
	            		if(!alarmString[0].trim().equals("")){
	            			// All three slots are reset to a0 first, an empty part becomes
	            			// ncpicre, and the loop stops after index 2, so a feed with five parts
	            			// draws only the first three.
	            			int[] arr_alarm = {R.id.c_full_clock_a1,R.id.c_full_clock_a2,R.id.c_full_clock_a3};
	        				remoteViews.setImageViewResource(R.id.c_full_clock_a1,R.drawable.a0);
	        				remoteViews.setImageViewResource(R.id.c_full_clock_a2,R.drawable.a0);
	        				remoteViews.setImageViewResource(R.id.c_full_clock_a3,R.drawable.a0);
	        				for (int j=0;j<=alarmString.length-1;j++){
	        					if(!alarmString[j].trim().equals("")){
	        						remoteViews.setImageViewResource(arr_alarm[j],context.getResources().getIdentifier(alarmString[j].trim(),"drawable", context.getPackageName()));
	        					}else{alarmString[j]="ncpicre";
									remoteViews.setImageViewResource(arr_alarm[j],R.drawable.ncpicre);
	        					}
	        					if(j==2)break;
	        				}
						}else{
							remoteViews.setImageViewResource(R.id.c_full_clock_a1,R.drawable.a0);
        					remoteViews.setImageViewResource(R.id.c_full_clock_a2,R.drawable.a0);
        					remoteViews.setImageViewResource(R.id.c_full_clock_a3,R.drawable.a0);
						}
                	}catch(Exception e){
                		remoteViews.setImageViewResource(R.id.c_full_clock_a1,R.drawable.a0);
    					remoteViews.setImageViewResource(R.id.c_full_clock_a2,R.drawable.a0);
    					remoteViews.setImageViewResource(R.id.c_full_clock_a3,R.drawable.a0);
                	}
					fCheck2=1;
					saveToFile(remoteViews);
                }else if(mymsg.arg1==3){
                	try{
                		// With built-in icons, the code names a drawable "ncpic" plus the code.
                		// With custom icons whose folder is missing, the built-in icon is used, a
                		// toast is shown and the icon preference is cleared. With the folder
                		// present, the code's png is used if it exists, otherwise the same
                		// fallback applies.
                		if(!wicon[0].trim().equals("")){
							if(icon_b==false){
								remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpic"+wicon[0].trim(),"drawable", context.getPackageName()));
							}else{
								if(icon_flag==0){
									if(!wicon[0].trim().equals("")){remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpic"+wicon[0].trim(),"drawable", context.getPackageName()));}
									else{wicon[0]="00";remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));}
									Toast.makeText(context, "1 No Icon installed or SD-Card Removed!", Toast.LENGTH_SHORT).show();
            						prefs.edit().putBoolean("icontype",false).commit();
								}else{
									if(!wicon[0].trim().equals("")){
										File tFile=new File(vSDCard.getAbsolutePath()+"/data/cyleTro/icon/"+icon_path+"/"+"ncpic"+wicon[0].trim()+".png");
										if(tFile.exists()){
											remoteViews.setImageViewUri(R.id.c_full_clock_icon,Uri.parse(iconBaseUri+"ncpic"+wicon[0].trim()+".png"));
										}else{
											wicon[0]="00";remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));
											Toast.makeText(context, "Error Icon Format!", Toast.LENGTH_SHORT).show();
		            						prefs.edit().putBoolean("icontype",false).commit();
										}
									}else{wicon[0]="00";remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));}
								}
							}
						}else{wicon[0]="00";remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));}
                	}catch(Exception e){wicon[0]="00";remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));}
                	fCheck3=1;
					saveToFile(remoteViews);
                }else if(mymsg.arg1==4){
                	try{
                		if(!uvindex[0].trim().equals("")){
							// A value such as 5 is shown as (5). An empty value leaves the view as
							// it was, and there is no flag or save for this feed.
							if(!uvindex[0].equals("//"))remoteViews.setTextViewText(R.id.c_full_clock_tmp3,"("+uvindex[0]+")");
							else remoteViews.setTextViewText(R.id.c_full_clock_tmp3,"");
						}
                	}catch(Exception e){
                		uvindex[0]="-";remoteViews.setTextViewText(R.id.c_full_clock_tmp3,"");
                	}
                }else if(mymsg.arg1==5){
                	// download failed: fall back to the cached data once
                	if(restoreDataOneTime==0){restoreDataOneTime=1;restoreData(remoteViews);}
                }else if(mymsg.arg1==6){
                	try{
                		// Shows index 1 with a fullwidth percent sign, for example 75 becomes 75％;
                		// an empty value shows "- ％".
                		if(!wettext[1].trim().equals("")){
							remoteViews.setTextViewText(R.id.c_full_clock_tmp2,wettext[1].trim()+"\uFF05");
						}else{wettext[1]="N/A";
						remoteViews.setTextViewText(R.id.c_full_clock_tmp2,"- \uFF05");}
                	}catch(Exception e){
                		wettext[1]="N/A";
                		remoteViews.setTextViewText(R.id.c_full_clock_tmp2,"- \uFF05");
                	}
					fCheck4=1;
					saveToFile(remoteViews);
                }
        }
	};
	
	/**
	 * Redraws the background as runData does, then fills the readings from the last saved record.
	 * Runs on the worker thread for modes 0 and 1 and on the main thread after a failed download.
	 */
	public void restoreData(RemoteViews remoteViews){
		try{
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				if(theme_b&&theme_flag!=0){
					remoteViews.setImageViewUri(R.id.c_full_clock_bg,Uri.parse(themeBaseUri+"background-land.png"));
				}else{
					if(bgStyle==1){remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.hbg_land);}
					else{remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.ncbgn);}
				}
			}else{
				if(theme_b&&theme_flag!=0){
					remoteViews.setImageViewUri(R.id.c_full_clock_bg,Uri.parse(themeBaseUri+"background.png"));
				}else{
					if(bgStyle==1){remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.hbg);}
					else{remoteViews.setImageViewResource(R.id.c_full_clock_bg, R.drawable.ncbgn);}
				}
			}
        	// A missing file throws FileNotFoundException, which jumps to the outer catch: the
        	// readings stay unset, but the status text is still cleared and the views are pushed.
        	FileInputStream fIn=context.openFileInput("data.dat");
			InputStreamReader isr= new InputStreamReader(fIn);
			char []inputBuffer=new char[100];
			isr.read(inputBuffer);
			// Closed once read, so a short record that throws below leaves nothing open.
			fIn.close();
			isr.close();
			String tString;
			tString=new String(inputBuffer);
			// Fields are temperature, percentage, raw warning text, icon code and location. A
			// record with fewer than four fields throws an index error, which the outer catch
			// absorbs.
			String []newS=tString.split(";");
			remoteViews.setTextViewText(R.id.c_full_clock_tmp1,newS[0].trim()+"\u2103");
			remoteViews.setTextViewText(R.id.c_full_clock_tmp2,newS[1].trim()+"\uFF05");
			// Local array, so the field holding the latest downloaded warning parts is not
			// overwritten by cached data.
			String[] alarmString;
        	alarmString = newS[2].split("#");
        	if(!alarmString[0].trim().equals("")){
				int[] arr_alarm = {R.id.c_full_clock_a1,R.id.c_full_clock_a2,R.id.c_full_clock_a3};
				remoteViews.setImageViewResource(R.id.c_full_clock_a1,R.drawable.a0);
				remoteViews.setImageViewResource(R.id.c_full_clock_a2,R.drawable.a0);
				remoteViews.setImageViewResource(R.id.c_full_clock_a3,R.drawable.a0);
				// Up to three warning images are drawn from the cached parts, in the same way as
				// the handler.
				for (int j=0;j<=alarmString.length-1;j++){
					remoteViews.setImageViewResource(arr_alarm[j],context.getResources().getIdentifier(alarmString[j].trim(),"drawable", context.getPackageName()));
					if(j==2)break;
				}
			}else{
				remoteViews.setImageViewResource(R.id.c_full_clock_a1,R.drawable.a0);
				remoteViews.setImageViewResource(R.id.c_full_clock_a2,R.drawable.a0);
				remoteViews.setImageViewResource(R.id.c_full_clock_a3,R.drawable.a0);
			}
			if(icon_b==false){
				try{
					remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpic"+newS[3].trim(),"drawable", context.getPackageName()));
				}
				catch(Exception e){
					remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));
				}
			}else{
				if(icon_flag==0){
					try{
						remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpic"+newS[3].trim(),"drawable", context.getPackageName()));
					}
					catch(Exception e){
						remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));
					}
					// Shown through the handler: a clock tick runs this on the worker thread.
					handler.post(new Runnable(){public void run(){Toast.makeText(context, "2 No Icon installed or SD-Card Removed!", Toast.LENGTH_SHORT).show();}});
    				// Turns custom icons off, so the next initialValue leaves icon_b false.
    				prefs.edit().putBoolean("icontype",false).commit();
				}else{
					if(!newS[3].trim().equals("")){
						// The icon file is drawn only if it exists in the chosen folder; otherwise
						// the built-in ncpicre image is used.
						File tFile=new File(vSDCard.getAbsolutePath()+"/data/cyleTro/icon/"+icon_path+"/"+"ncpic"+newS[3].trim()+".png");
						if(tFile.exists()){
							remoteViews.setImageViewUri(R.id.c_full_clock_icon,Uri.parse(iconBaseUri+"ncpic"+newS[3].trim()+".png"));
						}else{remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));}
					}else remoteViews.setImageViewResource(R.id.c_full_clock_icon,context.getResources().getIdentifier("ncpicre","drawable", context.getPackageName()));
				}
			}
        }catch(Exception e) {}
        // Cleared whether or not the record was read, so a failed update does not leave the status
        // text showing.
        remoteViews.setTextViewText(R.id.c_full_clock_update, "");
        updateView(remoteViews);
	}
	
	/**
	 * Writes only after all four flagged feeds are handled and resets the flags first, so a later
	 * message in the same update cannot save again. For example, temperature 28, percentage 75,
	 * warning text a#b and icon 50 give "28;75;a#b;50;" followed by locate, which replaces the
	 * previous file.
	 */
	public void saveToFile(RemoteViews remoteViews) {
		if(fCheck1==1&&fCheck2==1&&fCheck3==1&&fCheck4==1){
			fCheck1=0;fCheck2=0;fCheck3=0;fCheck4=0;
			try{
				String data=fields[0].trim()+";"+wettext[1].trim()+";"+html_art.trim()+";"+wicon[0].trim()+";"+locate.trim();
				FileOutputStream fOut=openFileOutput("data.dat",Context.MODE_PRIVATE);
				OutputStreamWriter osw= new OutputStreamWriter(fOut);    
				osw.write(data);
				osw.flush();
				osw.close();
			}catch(Exception e) {}
			remoteViews.setTextViewText(R.id.c_full_clock_update, "");
			updateView(remoteViews);
		}
	}
	
	/**
	 * Takes Date.getDay values, 0 for Sunday through 6 for Saturday; any other value gives "--".
	 */
	public String dateToName(int inputb){
		String s;
		switch(inputb){
			case 0:s="Sun";break;
			case 1:s="Mon";break;
			case 2:s="Tue";break;
			case 3:s="Wed";break;
			case 4:s="Thu";break;
			case 5:s="Fri";break;
			case 6:s="Sat";break;
			default:s="--";break;
		}
	    return s;
	}
	
	/**
	 * Pushes to every widget id captured in onCreate.
	 */
	public void updateView(final RemoteViews remoteViews){
		try{
			manager.updateAppWidget(appids, remoteViews);
			// Sets the interrupt flag on a worker thread; the rest of run() continues unless it
			// checks the flag. The main thread, where the handler calls this, is left alone.
			if (Looper.myLooper() != Looper.getMainLooper()) Thread.currentThread().interrupt();
		}catch (Exception e) {}
	}
	
}
