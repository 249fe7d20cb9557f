/*
 * Robolectric tests for the home-screen widgets. add() creates a widget through the shadow
 * AppWidgetManager, checks which service the provider started, and runs that service; view, text
 * and image then read the widget's rendered views. The services fetch the served feeds, fill the
 * widget and write data.dat. Later updates come from the scheduled alarm, a time tick, a tap, or a
 * static updateWeather call. When feeds fail, the widgets fall back to data.dat or weather.dat,
 * which write seeds before a widget is added.
 */
package com.cyletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * Seven forecast days joined by @, each being date#min temp#max temp#min humidity#max
	 * humidity#icon#text. 20261212 falls on a Saturday and 20261218 on a Friday, which the
	 * seven-day assertions rely on.
	 */
	static final String SEVEN = "20261212#18#24#60#85#62#天晴#@20261213#19#25#65#90#51#晴朗#@20261214#20#26#70#90#60#多雲#@20261215#19#24#70#95#63#驟雨#@20261216#17#22#60#85#76#天晴#@20261217#16#21#55#80#50#天晴#@20261218#16#22#55#80#52#多雲#";
	Application app;
	ShadowAppWidgetManager widgets;
	/**
	 * Set by add() and read by view(), so every lookup goes to the widget added last.
	 */
	int id;

	@Before
	public void setUp() {
		Phone.reset();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** The station, warning and flwc feeds under the folder a widget reads them from (humidity and UV: android_data). */
	void serveFeeds(String folder, String station, String warnings, String icon) {
		Phone.serve("locspc/android_data/HKO", station);
		Phone.serve("locspc/android_data/uvIndexc.xml", "7#高");
		Phone.serve(folder + "HKO", station);
		Phone.serve(folder + "warning.xml", warnings);
		// The icon code is the first # field of flwc.xml; the widgets show it as ncpic plus the
		// code, so 62 becomes ncpic62.
		Phone.serve(folder + "flwc.xml", icon + "#天晴");
	}

	/** Adds a widget as the home screen does and starts the service its provider asks for. */
	<S extends Service> S add(Class<? extends AppWidgetProvider> provider, int layout, Class<S> service) {
		id = widgets.createWidget(provider, layout);
		// The provider's update starts the service; the intent it used is taken here so the
		// service is built with exactly that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		// create and then startCommand run the service's start path as a first start would, with
		// flags 0 and start id 1.
		return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
	}

	View view(int viewId) {
		return widgets.getViewFor(id).findViewById(viewId);
	}

	String text(int viewId) {
		return ((TextView) view(viewId)).getText().toString();
	}

	int image(int viewId) {
		// Compares by the resource id the drawable was created from, so tests can assert which
		// R.drawable a widget shows.
		return shadowOf(((ImageView) view(viewId)).getDrawable()).getCreatedFromResId();
	}

	String dataDat() {
		File f = app.getFileStreamPath("data.dat");
		try {
			// A missing file reads as an empty string rather than failing, so waits polling it
			// keep going until the service writes it.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	void write(String name, String text) throws Exception {
		// Mode 0 is MODE_PRIVATE, the same app-private store that getFileStreamPath reads in
		// dataDat.
		FileOutputStream out = app.openFileOutput(name, 0);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void clockWidgetFillsFromTheFeedsAndSavesThem() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("uvindex", true).putBoolean("locateshow", true).commit();
		// The warnings feed is split on #: tc8ne and raina fill the first two icon slots, and the
		// unused third slot shows a0.
		serveFeeds("locspc/data/", "28.3#75", "tc8ne#raina", "62");
		add(xWeatherHKw.class, R.layout.w_main, w_ClockServices.class);
		Phone.waitFor(() -> text(R.id.t_updating).isEmpty() && !text(R.id.t_temp).isEmpty());
		assertEquals("28.3℃", text(R.id.t_temp));
		assertEquals("75％", text(R.id.t_temp2));
		assertEquals("(7)", text(R.id.t_temp3));
		assertEquals("天文台", text(R.id.t_locate));
		assertEquals(R.drawable.tc8ne, image(R.id.t_e_img_1));
		assertEquals(R.drawable.raina, image(R.id.t_e_img_2));
		assertEquals(R.drawable.a0, image(R.id.t_e_img_3));
		assertEquals(R.drawable.ncpic62, image(R.id.t_img));
		// data.dat saves temperature;humidity;warnings;icon so that a later failed update can
		// restore them.
		assertEquals("28.3;75;tc8ne#raina;62", dataDat());
		assertTrue(text(R.id.t_time).matches("\\d\\d:\\d\\d"));
		// Without the timeformat preference the clock is 24-hour and the AM/PM label stays empty.
		assertEquals("", text(R.id.t_ampm));

		// The alarm's broadcast fetches again.
		serveFeeds("locspc/data/", "30#80", "", "50");
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Sending the scheduled alarm's PendingIntent triggers the same refresh the alarm would.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Phone.waitFor(() -> text(R.id.t_temp).equals("30℃") && text(R.id.t_updating).isEmpty());
		assertEquals(R.drawable.a0, image(R.id.t_e_img_1));
		// Empty warnings leave every slot at a0 and an empty third field in data.dat.
		assertEquals("30;80;;50", dataDat());
	}

	@Test
	public void aTimeTickRedrawsTheClockInTwelveHours() {
		w_ClockServices service = add(xWeatherHKw.class, R.layout.w_main, w_ClockServices.class);
		Phone.waitFor(() -> text(R.id.t_updating).isEmpty());
		assertEquals("", text(R.id.t_ampm));
		// The preference is read on each redraw, so a tick after the change is enough to switch to
		// 12-hour time.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("timeformat", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Phone.waitFor(() -> !text(R.id.t_ampm).isEmpty());
		assertEquals(new Date().getHours() < 12 ? "AM" : "PM", text(R.id.t_ampm));
		// The hour is always shown with two digits.
		assertTrue(text(R.id.t_time).matches("(0\\d|1[0-2]):\\d\\d"));

		// The last widget goes: the service stops, and its alarm with it.
		widgets.getAppWidgetProviderFor(id).onDisabled(app);
		// onDisabled only asks for the service to stop. The test runs onDestroy itself, and that
		// is where the update alarm is cancelled.
		assertEquals(w_ClockServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.onDestroy();
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void aFailingFeedRestoresTheSavedWeather() throws Exception {
		// Seeded cache in the data.dat format temperature;humidity;warnings;icon.
		write("data.dat", "21;66;tc3;50");
		// Only the station feed is served; warning.xml and flwc.xml are missing. The update
		// therefore fails as a whole and the widget shows the cached 21 rather than 30.
		Phone.serve("locspc/android_data/HKO", "30#80");
		add(xWeatherHKwNoClock.class, R.layout.w_mainnc, w_ClockNoSercives.class);
		Phone.waitFor(() -> text(R.id.t_updating_nc).isEmpty());
		assertEquals("21℃", text(R.id.t_temp_nc));
		assertEquals("66％", text(R.id.t_temp2_nc));
		assertEquals(R.drawable.tc3, image(R.id.t_e_img_1_nc));
		assertEquals(R.drawable.ncpic50, image(R.id.t_img_nc));
		// The failed update leaves data.dat unchanged.
		assertEquals("21;66;tc3;50", dataDat());

		// A tap on the icon sends the update broadcast.
		serveFeeds("locspc/android_data/", "30#80", "cold", "51");
		// The icon's click sends the update broadcast. With every feed now served, the fresh
		// values replace the cached ones and cold fills the first warning slot.
		view(R.id.t_img_nc).performClick();
		Phone.waitFor(() -> text(R.id.t_temp_nc).equals("30℃") && text(R.id.t_updating_nc).isEmpty());
		assertEquals(R.drawable.cold, image(R.id.t_e_img_1_nc));
		assertEquals(R.drawable.ncpic51, image(R.id.t_img_nc));
	}

	@Test
	public void fullClockFillsAndDrawsItsDigits() {
		serveFeeds("locspc/android_data/", "28.3#75", "ts", "62");
		w_ClockServicesFull s = add(xWeatherHKwFull.class, R.layout.w_clockfull, w_ClockServicesFull.class);
		Phone.waitFor(() -> text(R.id.c_full_clock_update).isEmpty() && !text(R.id.c_full_clock_tmp1).isEmpty());
		assertEquals(R.drawable.ncpic62, image(R.id.c_full_clock_icon));
		assertEquals(R.drawable.ts, image(R.id.c_full_clock_a1));
		assertEquals(R.drawable.hbg, image(R.id.c_full_clock_bg));

		// Each row is hour, first digit, second digit, AM/PM image: 0 shows 00 AM, 12 shows 12 PM,
		// 13 shows 01 PM and 23 shows 11 PM.
		int[][] twelve = {{0, R.drawable.h0, R.drawable.h0, R.drawable.ham}, {12, R.drawable.h1, R.drawable.h2, R.drawable.hpm},
				{13, R.drawable.h0, R.drawable.h1, R.drawable.hpm}, {23, R.drawable.h1, R.drawable.h1, R.drawable.hpm}};
		for (int[] hour : twelve) {
			// A fresh RemoteViews per hour, applied to real views, isolates what set12hrs alone
			// puts on the digits.
			RemoteViews rv = new RemoteViews(app.getPackageName(), R.layout.w_clockfull);
			s.set12hrs(hour[0], rv);
			View v = rv.apply(app, null);
			assertEquals(hour[1], shadowOf(((ImageView) v.findViewById(R.id.c_full_clock_c1)).getDrawable()).getCreatedFromResId());
			assertEquals(hour[2], shadowOf(((ImageView) v.findViewById(R.id.c_full_clock_c2)).getDrawable()).getCreatedFromResId());
			assertEquals(hour[3], shadowOf(((ImageView) v.findViewById(R.id.c_full_clock_ampm)).getDrawable()).getCreatedFromResId());
		}
		RemoteViews rv = new RemoteViews(app.getPackageName(), R.layout.w_clockfull);
		s.set24hrs(23, rv);
		Date date = new Date();
		date.setMinutes(7);
		s.setmins(date, rv);
		View v = rv.apply(app, null);
		int[] ids = {R.id.c_full_clock_c1, R.id.c_full_clock_c2, R.id.c_full_clock_c3, R.id.c_full_clock_c4, R.id.c_full_clock_ampm};
		// set24hrs(23) gives digits 2 and 3 and blanks the AM/PM image with arrow_null, and
		// setmins takes only the minute 7, filling c3 and c4 with 0 and 7.
		int[] shown = {R.drawable.h2, R.drawable.h3, R.drawable.h0, R.drawable.h7, R.drawable.arrow_null};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], shadowOf(((ImageView) v.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aFeedThatFailedLastTimeDoesNotCountInTheNextUpdate() throws Exception {
		// m_wet selects SHA, and HKO is not served on the first update, so that update gets only
		// SHA, warnings and icon.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("m_wet", "SHA").commit();
		Phone.serve("locspc/android_data/SHA", "19#75");
		Phone.serve("locspc/android_data/warning.xml", "");
		Phone.serve("locspc/android_data/flwc.xml", "62#天晴");
		add(xWeatherHKwFull.class, R.layout.w_clockfull, w_ClockServicesFull.class);
		Phone.waitFor(() -> text(R.id.c_full_clock_update).isEmpty());

		Phone.serve("locspc/android_data/HKO", "25#70");
		Phone.serve("locspc/android_data/SHA", "19#80");
		w_ClockServicesFull.updateWeather();
		Phone.waitFor(() -> dataDat().startsWith("25;"));
		// The second update reaches HKO as well. The temperature 25 comes from HKO, the humidity
		// 80 from SHA's second field rather than HKO's 70, and data.dat gains a fifth field, HKO.
		assertEquals("25;80;;62;HKO", dataDat());
		assertEquals("80％", text(R.id.c_full_clock_tmp2));
	}

	@Test
	public void sevenDayWidgetsFillFromTheForecast() {
		Phone.serve("locspc/android_data/7daysc.xml", SEVEN);
		add(xseven.class, R.layout.w_seven, w_xsevenSercives.class);
		Phone.waitFor(() -> text(R.id.t_seven_update).isEmpty());
		// Day one, 20261212, is a Saturday; its min 18 and max 24 go to temp1_2 and temp1 in that
		// order.
		assertEquals("Sat", text(R.id.t_seven_wet1));
		assertEquals("18°", text(R.id.t_seven_temp1_2));
		assertEquals("24°", text(R.id.t_seven_temp1));
		assertEquals("Fri", text(R.id.t_seven_wet7));
		// The seventh record's icon 52 becomes ncpic52, while the full widget uses pic plus the
		// code.
		assertEquals(R.drawable.ncpic52, image(R.id.t_seven_img7));

		add(xsevenFull.class, R.layout.w_sevenfull, w_xsevenSercivesFull.class);
		Phone.waitFor(() -> text(R.id.t_full_seven_update).isEmpty());
		// The full widget shows the date as day/month, a weekday character, the max temperature
		// with ℃ and the min humidity with ％.
		assertEquals("12/12", text(R.id.fseven_day1_date));
		assertEquals("六", text(R.id.fseven_day1_l_daten));
		assertEquals("24℃", text(R.id.fseven_day1_h_temp));
		assertEquals("60％", text(R.id.fseven_day1_l_wet));
		assertEquals(R.drawable.pic62, image(R.id.fseven_day1));
	}

	@Test
	public void sevenDayWidgetsFallBackToWeatherDat() throws Exception {
		// weather.dat holds temperature;humidity; followed by the seven-day text. The replace
		// changes day one's icon from 62 to 65, and no forecast feed is served, so pic65 can only
		// come from the file.
		write("weather.dat", "28;75;" + SEVEN.replace("#62#", "#65#"));
		add(xsevenFull.class, R.layout.w_sevenfull, w_xsevenSercivesFull.class);
		Phone.waitFor(() -> text(R.id.t_full_seven_update).isEmpty());
		assertEquals(R.drawable.pic65, image(R.id.fseven_day1));
		// Day seven, 20261218, shows as 18/12.
		assertEquals("18/12", text(R.id.fseven_day7_date));

		add(xseven.class, R.layout.w_seven, w_xsevenSercives.class);
		Phone.waitFor(() -> text(R.id.t_seven_update).isEmpty());
		assertEquals(R.drawable.ncpic65, image(R.id.t_seven_img1));
		// A short cache leaves the widget marked as updating.
		write("weather.dat", "28;75");
		// With only two fields there is no forecast to read, so the update never clears the .
		// marker.
		w_xsevenSercives.updateWeather();
		Phone.waitFor(() -> true);
		assertEquals(".", text(R.id.t_seven_update));
	}
}
