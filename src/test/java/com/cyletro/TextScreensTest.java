/*
 * Robolectric tests for the app's text and chart screens. Each test tells Phone what body a feed
 * path returns, starts one activity, and waits with Phone.waitFor until the screen's background
 * work has filled a view or raised a toast. It then checks the text, images, spinner entries and
 * button states. A path never served makes the screen take its error path, and Phone.offline
 * removes the network entirely.
 */
package com.cyletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {
	@Before
	public void setUp() {
		// Runs before every test so that feeds or network state set by one test cannot leak into
		// the next.
		Phone.reset();
	}

	@Test
	public void alertdShowsTheAnnouncementAsPlainText() {
		// The expected text leaves out the first paragraph, the bold heading. The second paragraph
		// keeps its words, with the &nbsp; dropped and the <br> turned into a newline.
		Phone.serveBig5("announcc.htm", "<HTML><body><p><b><u>特別天氣提示</u></b></p><p>強烈季候風信號&nbsp;現正生效。<br>請留意。</p>\n</HTML>");
		Activity a = Robolectric.setupActivity(alertd.class);
		// The view is filled asynchronously, so the assertion has to wait until the text is
		// non-empty.
		Phone.waitFor(() -> Phone.text(a, R.id.alerttext1).length() > 0);
		assertEquals("強烈季候風信號現正生效。\n請留意。", Phone.text(a, R.id.alerttext1));
	}

	@Test
	public void alertdSaysErrorForAPageWithoutTheAnnouncement() {
		// A page without the announcement paragraphs makes the screen raise an "error" toast
		// instead of filling the text.
		Phone.serveBig5("announcc.htm", "<HTML><body>維修中</body></HTML>");
		Robolectric.setupActivity(alertd.class);
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uvindexShowsTheIndexAndTheChart() {
		// The feed is split on #: the 7 goes to uvtext2 and the level word to uvtext4. The chart
		// is a separate PNG fetch.
		Phone.serve("locspc/android_data/uvIndexc.xml", "7#高");
		Phone.serve("wxinfo/uvindex/today.png", Phone.image(40, 30, "png"));
		Activity a = Robolectric.setupActivity(uvindex.class);
		// The text and the image load independently, so the wait covers both before asserting.
		Phone.waitFor(() -> Phone.text(a, R.id.uvtext4).length() > 0 && Phone.loaded(a, R.id.uvimage));
		assertEquals("7", Phone.text(a, R.id.uvtext2));
		assertEquals("高", Phone.text(a, R.id.uvtext4));
	}

	@Test
	public void uvindexNoReadingShowsZeroAndNil() {
		// A // index with an empty level field is the no-reading case, shown as 0 and NIL.
		Phone.serve("locspc/android_data/uvIndexc.xml", "//#");
		Activity a = Robolectric.setupActivity(uvindex.class);
		Phone.waitFor(() -> Phone.text(a, R.id.uvtext4).length() > 0);
		assertEquals("0", Phone.text(a, R.id.uvtext2));
		assertEquals("NIL", Phone.text(a, R.id.uvtext4));
	}

	@Test
	public void tidesShowsSunMoonAndTidesThenAStationImage() {
		// Split on #, fields 0 and 3 give sunrise 06:42 and moonset 08:30. From field 4 on the
		// fields come in height-then-time pairs: 1.23 with 0315 fills tt6, 0.8 with an empty time
		// fills tt8 (the height is dropped too), and 1.9 with 2100 fills tt9.
		Phone.serveBig5("locspc/android_data/astro_tide.xml", "0642#1815#2010#0830#1.23#0315#2.10#0920#0.8##1.9#2100");
		Phone.serve("locspc/data/img/tide/hko_wl.gif", Phone.image(20, 20, "gif"));
		Activity a = Robolectric.setupActivity(tides.class);
		Phone.waitFor(() -> Phone.text(a, R.id.tt9).length() > 0);
		assertEquals("日出時間: 06:42", Phone.text(a, R.id.tt1));
		assertEquals("月落時間: 08:30", Phone.text(a, R.id.tt4));
		assertEquals("退潮時間: 03:15 - 1.23米", Phone.text(a, R.id.tt6));
		// An empty field shows ---.
		assertEquals("退潮時間: ---", Phone.text(a, R.id.tt8));
		assertEquals("漲潮時間: 21:00 - 1.9米", Phone.text(a, R.id.tt9));

		((Spinner) a.findViewById(R.id.tispinnner1)).setSelection(1);
		// Picking the second spinner entry swaps the text lines for the station image: tiimage
		// becomes visible and tt1 invisible once the GIF loads.
		Phone.waitFor(() -> Phone.loaded(a, R.id.tiimage));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tiimage).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tt1).getVisibility());
	}

	@Test
	public void tidesWithoutAFeedHidesEverythingAndSaysError() {
		// No feed is served here, so the fetch fails; the screen toasts error and hides its text
		// lines.
		Activity a = Robolectric.setupActivity(tides.class);
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tt1).getVisibility());

		// With no network at all it says the same.
		Phone.offline();
		// The toast shadow keeps the last toast, so it is cleared first; otherwise the wait would
		// pass at once on the old toast.
		ShadowToast.reset();
		Robolectric.setupActivity(tides.class);
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stromListsCyclonesAndFetchesTheirCharts() {
		// The list is split on ; and each entry's quoted tc= number and name are taken, giving two
		// spinner items. The first entry's number, 12, becomes typhoonNo and selects nwp_12.png
		// and tc_12.png.
		Phone.serveBig5("tc_gis_list.html", "var tclist;\"tc=12\",x,\"KOMPASU\";\"tc=13\",y,\"MALOU\";end");
		Phone.serve("wxinfo/currwx/nwp_12.png", Phone.image(30, 30, "png"));
		Phone.serve("wxinfo/currwx/tc_12.png", Phone.image(30, 30, "png"));
		strom a = Robolectric.setupActivity(strom.class);
		Phone.waitFor(() -> Phone.loaded(a, R.id.stimage));
		Spinner spinner = (Spinner) a.findViewById(R.id.stormspinnner1);
		assertEquals(2, spinner.getCount());
		assertEquals("MALOU", spinner.getItemAtPosition(1));
		assertEquals("12", a.typhoonNo);
		assertFalse(a.findViewById(R.id.stbut1).isEnabled());

		// The current bitmap is kept so that the wait after the stbut2 click can detect a
		// different image replacing it.
		Object nwp = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.stimage)).getDrawable()).getBitmap();
		a.findViewById(R.id.stbut2).performClick();
		Phone.waitFor(() -> ((BitmapDrawable) ((ImageView) a.findViewById(R.id.stimage)).getDrawable()).getBitmap() != nwp);
		// No zoom chart on the stand-in: the failed fetch shows storm_no.
		a.findViewById(R.id.stbut3).performClick();
		Phone.waitFor(() -> Phone.resource(a, R.id.stimage) == R.drawable.storm_no);
	}

	@Test
	public void stromNilSaysNoCycloneAndKeepsTheButtonsOff() {
		// A NIL list yields the no-cyclone message and leaves all three chart buttons disabled.
		Phone.serveBig5("tc_gis_list.html", "NIL");
		Activity a = Robolectric.setupActivity(strom.class);
		Phone.waitFor(() -> Phone.text(a, R.id.sttext1).length() > 0);
		assertEquals("現時並沒有熱帶氣旋", Phone.text(a, R.id.sttext1));
		assertFalse(a.findViewById(R.id.stbut1).isEnabled() || a.findViewById(R.id.stbut2).isEnabled() || a.findViewById(R.id.stbut3).isEnabled());
	}

	@Test
	public void stromWithoutNetworkShowsNoChart() {
		Phone.offline();
		Activity a = Robolectric.setupActivity(strom.class);
		// Offline, the chart fetch fails and the image falls back to the storm_no drawable.
		Phone.waitFor(() -> Phone.resource(a, R.id.stimage) == R.drawable.storm_no);
	}

	@Test
	public void rainListsMapTimesAndShowsThePickedMap() {
		// The list holds file names split on @. The digits 201001011200 in a name are shown as
		// 12:00 01/01/2010, and selecting an entry fetches that file from wxinfo/rainfall.
		Phone.serveBig5("locspc/android_data/rf_p1hrc.xml", "rfmap201001011200c.png@rfmap201001011300c.png");
		Phone.serve("wxinfo/rainfall/rfmap201001011300c.png", Phone.image(25, 25, "png"));
		Activity a = Robolectric.setupActivity(rain.class);
		// rainbut1 loads the hourly list rf_p1hrc.xml. The spinner is filled asynchronously, hence
		// the wait on its count.
		a.findViewById(R.id.rainbut1).performClick();
		Spinner spinner = (Spinner) a.findViewById(R.id.rainspinnner1);
		Phone.waitFor(() -> spinner.getCount() == 2);
		assertEquals("12:00 01/01/2010", spinner.getItemAtPosition(0));
		spinner.setSelection(1);
		Phone.waitFor(() -> Phone.loaded(a, R.id.rainimage));
		// The pressed list button is disabled and the other enabled, so only the other list can be
		// chosen next.
		assertFalse(a.findViewById(R.id.rainbut1).isEnabled());
		assertTrue(a.findViewById(R.id.rainbut2).isEnabled());
	}

	@Test
	public void rainShowsTwentyFourHourTimesAndSaysWhenTheListIsMissing() {
		// rainbut2 reads the 24-hour list, whose names carry only an hour and minute, so
		// rfmap24hrs2100c.png is shown as 21:00.
		Phone.serveBig5("locspc/android_data/rf_p24hrc.xml", "rfmap24hrs2100c.png");
		Activity a = Robolectric.setupActivity(rain.class);
		a.findViewById(R.id.rainbut2).performClick();
		Spinner spinner = (Spinner) a.findViewById(R.id.rainspinnner1);
		Phone.waitFor(() -> spinner.getCount() == 1);
		assertEquals("21:00", spinner.getItemAtPosition(0));

		// After the reset the hourly list is no longer served, and the screen reports no
		// connection rather than error.
		Phone.reset();
		a.findViewById(R.id.rainbut1).performClick();
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No network connection!", ShadowToast.getTextOfLatestToast());

		// With no network at all it says the same.
		Phone.offline();
		ShadowToast.reset();
		a.findViewById(R.id.rainbut2).performClick();
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No network connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void questionShowsTheHelpText() {
		Activity a = Robolectric.setupActivity(question.class);
		// The help text needs no feed and is already set after setup, so no wait is needed.
		assertTrue(Phone.text(a, R.id.qtext).startsWith("問題01:"));
	}
}
