/*
 * Robolectric tests for the launcher and for the seven-day screen that reads its cache. They check
 * that each icon and menu entry starts the expected activity. They also check that opening the
 * launcher shows the fetched values and writes weather.dat as temperature;humidity;forecast, and
 * that a failed forecast leaves the file untouched. Finally, they check that sevendays stops
 * filling rows at a malformed day or a short file.
 */
package com.cyletro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Two days separated by '@'. Each day has '#' fields: date, lowest and highest temperature,
	 * lowest and highest humidity, icon number, then two text parts.
	 */
	static final String SEVEN = "20261212#18#24#60#85#62#天晴#乾燥@20261213#19#25#65#90#51#晴朗#>有雨";

	@Before
	public void setUp() {
		Phone.reset();
	}

	@Test
	public void everyEntryStartsItsScreen() {
		cyletro a = Robolectric.setupActivity(cyletro.class);
		int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6, R.id.icon8,
				R.id.icon9, R.id.icon10, R.id.icon11, R.id.icon12};
		Class<?>[] screens = {localweather.class, sevendays.class, radar.class, satellite.class, rain.class,
				strom.class, tides.class, uvindex.class, weatherphoto.class, eachwearther.class, lightning.class};
		for (int i = 0; i < icons.length; i++) {
			a.findViewById(icons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		Class<?>[] menu = {rmn.class, alertd.class, question.class, skin_tab.class, wconfg.class};
		for (int i = 0; i < menu.length; i++) {
			// RoboMenuItem(i) has id i, the same id onCreateOptionsMenu gives to the i-th entry.
			a.onOptionsItemSelected(new RoboMenuItem(i));
			assertEquals(menu[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void openingCachesTheWeatherThatSevenDaysShows() throws Exception {
		// With no preference set, both fetches use the default station code HKO; the reply is
		// temperature#humidity.
		Phone.serve("locspc/android_data/HKO", "28.3#75");
		Phone.serve("locspc/android_data/7daysc.xml", SEVEN);
		cyletro a = Robolectric.setupActivity(cyletro.class);
		Phone.waitFor(() -> Phone.text(a, R.id.temperature).length() > 0);
		assertEquals("28.3℃", Phone.text(a, R.id.temperature));
		assertEquals("75％", Phone.text(a, R.id.humidity));
		assertEquals("28.3;75;" + SEVEN, new String(Files.readAllBytes(a.getFileStreamPath("weather.dat").toPath()), "UTF-8"));

		Activity s = Robolectric.setupActivity(sevendays.class);
		// The date field becomes month/day with a weekday in brackets, followed by the temperature
		// range and the humidity range; icon 62 selects pic62.
		assertEquals("12/12 [六] (18~24℃) (60~85％)", Phone.text(s, R.id.sday1));
		assertEquals("天晴乾燥", Phone.text(s, R.id.sday1_d));
		// The last day carries the unread tail of the 512-char buffer.
		assertEquals("晴朗有雨", Phone.text(s, R.id.sday2_d).trim());
		assertEquals(R.drawable.pic62, Phone.resource(s, R.id.sday1_p));
		assertEquals(R.drawable.pic51, Phone.resource(s, R.id.sday2_p));
	}

	@Test
	public void aFailedForecastKeepsTheCache() throws Exception {
		Activity s = Robolectric.setupActivity(sevendays.class);
		// An old cache is written first. Nothing is served, so every fetch fails and the launcher
		// shows N/A.
		write(s, "weather.dat", "1;2;" + SEVEN);
		cyletro a = Robolectric.setupActivity(cyletro.class);
		Phone.waitFor(() -> Phone.text(a, R.id.temperature).length() > 0);
		assertEquals("N/A℃", Phone.text(a, R.id.temperature));
		// The file keeps its old content because saveToFile is skipped when the forecast is empty.
		assertEquals("1;2;" + SEVEN, new String(Files.readAllBytes(a.getFileStreamPath("weather.dat").toPath()), "UTF-8"));
	}

	static void write(Activity a, String name, String text) throws Exception {
		FileOutputStream out = a.openFileOutput(name, 0);
		out.write(text.getBytes(Charset.forName("UTF-8")));
		out.close();
	}

	@Test
	public void aBadDateOrAShortFileStopsTheFilling() throws Exception {
		Activity s = Robolectric.setupActivity(sevendays.class);
		// The second day's date field is not a number, so only the first row is filled and the
		// later rows stay empty.
		write(s, "weather.dat", "1;2;20261212#18#24#60#85#62#天晴#@2026x#19#25#65#90#51#晴朗#@20261214#20#26#70#90#60#多雲#");
		s = Robolectric.setupActivity(sevendays.class);
		assertEquals("12/12 [六] (18~24℃) (60~85％)", Phone.text(s, R.id.sday1));
		assertEquals("", Phone.text(s, R.id.sday2));
		assertEquals("", Phone.text(s, R.id.sday3));

		// With only two ';' parts, no row is filled.
		write(s, "weather.dat", "1;" + SEVEN);
		s = Robolectric.setupActivity(sevendays.class);
		assertEquals("", Phone.text(s, R.id.sday1));
	}
}
