/*
 * Launcher screen: each of the eleven icons starts its own screen, and so does each of the five
 * options-menu entries, matched through parallel arrays by index. onCreate starts a worker thread
 * (run) that uses xGETHTML to fetch two things over HTTP: temperature and humidity for the
 * stations named by the preferences m_wg and m_wet, and the seven-day forecast. The worker stores
 * the results in the temp, wet and seven fields, then posts a message. On the main thread the
 * handler shows the values and, when the forecast is non-empty, writes temp;wet;forecast into the
 * private file weather.dat.
 */
package com.cyletro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Launcher: opens every screen, shows the current temperature and humidity and caches them with
 * the seven-day forecast in weather.dat (temperature;humidity;days) for sevendays and the widgets.
 */
public class cyletro extends Activity implements Runnable {
	Context context;
	TextView temperature, humidity;
	String temp, wet, seven;
	Message msg;

	/**
	 * icons[i] opens screens[i], so both arrays must keep the same length and order; onCreate
	 * indexes screens with the icon's position.
	 */
	int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6, R.id.icon8,
			R.id.icon9, R.id.icon10, R.id.icon11, R.id.icon12};
	Class<?>[] screens = {localweather.class, sevendays.class, radar.class, satellite.class, rain.class,
			strom.class, tides.class, uvindex.class, weatherphoto.class, eachwearther.class, lightning.class};
	// Options menu entries, in the order of their titles.
	String[] menuTitles = {"輻射", "天氣警告", "問題", "Skins", "設定"};
	/**
	 * The item added with id i in onCreateOptionsMenu opens menuScreens[i], so this array follows
	 * menuTitles entry for entry.
	 */
	Class<?>[] menuScreens = {rmn.class, alertd.class, question.class, skin_tab.class, wconfg.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		temperature = (TextView) findViewById(R.id.temperature);
		humidity = (TextView) findViewById(R.id.humidity);
		for (int i = 0; i < icons.length; i++) {
			// Copying into a final local gives each listener its own class to open, rather than
			// the changing loop index.
			final Class<?> screen = screens[i];
			findViewById(icons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(context, screen));
				}
			});
		}
		// The network calls run off the main thread; their results return through handler.
		new Thread(this).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < menuTitles.length; i++) {
			// The item id is the array index, which onOptionsItemSelected uses directly to pick
			// the screen.
			menu.add(0, i, i, menuTitles[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, menuScreens[item.getItemId()]));
		return true;
	}

	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The temperature is the first '#' field of the reply. After a failed fetch, "".split("#")
		// gives one empty element, so t[0] is "" and the screen later shows N/A.
		String[] t = xGETHTML("http://pda.weather.gov.hk/locspc/android_data/" + prefs.getString("m_wg", "HKO")).split("#");
		String[] h = xGETHTML("http://pda.weather.gov.hk/locspc/android_data/" + prefs.getString("m_wet", "HKO")).split("#");
		seven = xGETHTML("http://pda.weather.gov.hk/locspc/android_data/7daysc.xml");
		temp = t[0].trim();
		// Humidity is the second field of its station's reply; for example, "28.3#75" gives 75. A
		// reply without '#' leaves wet empty.
		wet = h.length > 1 ? h[1].trim() : "";
		// arg1 = 1 is the only value handleMessage acts on.
		msg = handler.obtainMessage(1, 1, 0);
		handler.sendMessage(msg);
	}

	/** The body of a 200 reply as UTF-8, or "" on any failure. */
	public String xGETHTML(String xURL) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The client allows five seconds to connect and ten seconds between reads. A timeout
			// throws, is swallowed below, and the caller gets "".
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpResponse rp = new DefaultHttpClient(httpParameters).execute(new HttpGet(xURL));
			// A status other than 200 also falls through to the empty result.
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = rp.getEntity().getContent();
				byte[] data = new byte[1024];
				int n;
				ByteArrayBuffer buf = new ByteArrayBuffer(1024);
				// Each read appends only the n bytes it actually returned, in chunks of up to
				// 1024.
				while ((n = is.read(data)) != -1) {
					buf.append(data, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
		}
		return "";
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message mymsg) {
			if (mymsg.arg1 == 1) {
				// This runs on the main thread after run has set all three fields, so touching the
				// views is allowed here.
				temperature.setText((temp.equals("") ? "N/A" : temp) + "℃");
				humidity.setText((wet.equals("") ? "N/A" : wet) + "％");
				// A failed forecast fetch keeps the cache from the last good one.
				if (!seven.trim().equals("")) {
					saveToFile();
				}
			}
		}
	};

	public void saveToFile() {
		try {
			// MODE_PRIVATE replaces any earlier content rather than appending to it.
			FileOutputStream fOut = openFileOutput("weather.dat", MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			// Readers of weather.dat split on ';'. For example, a reply of 28.3#75 is saved as
			// 28.3;75; followed by the forecast text.
			osw.write(temp + ";" + wet + ";" + seven.trim());
			osw.flush();
			osw.close();
		} catch (Exception e) {
		}
	}
}
