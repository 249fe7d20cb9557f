/*
 * Robolectric tests for the settings and the skin screens. They cover the preference keys the
 * widgets read and the three tabs of skin_tab. They cover listing, applying and deleting the
 * themes and icon sets found under data/cyleTro on external storage. They also cover downloading a
 * theme from the server named in link_url, and the full clock widget drawing the chosen theme and
 * icons. setUp mounts storage and empties the served folder before each test; prefs is the app's
 * default preferences, which the screens write.
 */
package com.cyletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Creates and returns a folder under data/cyleTro on external storage. For example,
	 * skins("theme/Blue") installs an empty theme named Blue.
	 */
	static File skins(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), "data/cyleTro/" + path);
		f.mkdirs();
		return f;
	}

	/**
	 * Clicks a list row as a user would, passing the row's view built by the adapter along with
	 * its position.
	 */
	static void clickRow(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.ListView01);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void settingsHoldTheKeysTheWidgetsRead() {
		PreferenceActivity a = Robolectric.setupActivity(wconfg.class);
		for (String key : new String[] {"updateperiod", "m_wg", "m_wet", "sevenbg", "uvindex", "timeformat", "locateshow", "icontype", "fullclock2bg", "link_url"}) {
			assertTrue(key, a.findPreference(key) != null);
		}
		// Each period value must parse as an int; otherwise parseInt throws and the test fails.
		for (CharSequence period : ((ListPreference) a.findPreference("updateperiod")).getEntryValues()) {
			Integer.parseInt(period.toString());
		}
		// A station code names both its feed and the string that shows its name.
		for (String key : new String[] {"m_wg", "m_wet"}) {
			for (CharSequence code : ((ListPreference) a.findPreference(key)).getEntryValues()) {
				// getIdentifier returns 0 for a name that has no string resource.
				assertTrue(code.toString(), a.getResources().getIdentifier(code.toString(), "string", a.getPackageName()) != 0);
			}
		}
		((ListPreference) a.findPreference("m_wg")).setValue("SHA");
		assertEquals("SHA", prefs.getString("m_wg", "HKO"));
	}

	@Test
	public void skinTabHoldsThemeIconAndDownload() {
		TabHost tabs = ((android.app.TabActivity) Robolectric.setupActivity(skin_tab.class)).getTabHost();
		String[] tags = {"Theme", "Icon", "Download"};
		Class<?>[] screens = {skin_view.class, icon_view.class, skin_download.class};
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec tab = shadowOf(tabs).getSpecByTag(tags[i]);
			assertEquals(tags[i], shadowOf(tab).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void themesAreListedAppliedAndDeleted() {
		skins("theme/Blue");
		// Red holds an am.png folder; the list should still count exactly two themes.
		new File(skins("theme/Red"), "am.png").mkdirs();
		Activity a = Robolectric.setupActivity(skin_view.class);
		ListView list = (ListView) a.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		// The row is looked up by name in themename, because row order follows that list.
		int blue = ((skin_view) a).themename.indexOf("Blue");
		clickRow(a, blue);
		// The positive button applies the theme, storing its folder name in m_theme_path. The
		// negative button, used below, deletes the folder and removes its row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> true);
		assertEquals("Blue", prefs.getString("m_theme_path", ""));

		clickRow(a, blue);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.waitFor(() -> true);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "data/cyleTro/theme/Blue").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void iconSetsAreListedAndAppliedAndNoneSaysSo() {
		Activity none = Robolectric.setupActivity(icon_view.class);
		// With no icon folder, the screen shows a toast and sets no adapter.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("沒有安裝任何Icon"));
		assertNull(((ListView) none.findViewById(R.id.ListView01)).getAdapter());

		skins("icon/Round");
		Activity a = Robolectric.setupActivity(icon_view.class);
		clickRow(a, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> true);
		assertEquals("Round", prefs.getString("m_icon_path", ""));

		// The set goes while the tab is in the background: the list comes back empty.
		ActivityController<icon_view> tab = Robolectric.buildActivity(icon_view.class).setup();
		// The folder is deleted after the screen is set up, so only the later resume can notice
		// that it is gone.
		Phone.delete(skins("icon/Round"));
		tab.pause().resume();
		ListView list = (ListView) tab.get().findViewById(R.id.ListView01);
		// The layout is forced so that getChildCount reflects the adapter's rows.
		list.layout(0, 0, 100, 100);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void downloadsAThemeFromTheServerInTheSetting() {
		prefs.edit().putString("link_url", "http://localhost/skins/").commit();
		// Two entries separated by '@'. Clicking the second entry must be refused without creating
		// data/cyleTro/evil.
		Phone.serve("skins/mylist.txt", "Blue;../evil@Round");
		Phone.serve("skins/theme/Blue/Blue.jpg", Phone.image(8, 8, "jpg"));
		// downloadList names the files a theme consists of; each one is served so the download can
		// complete.
		for (String name : new skin_download().downloadList) {
			Phone.serve("skins/theme/Blue/" + name, Phone.image(8, 8, "png"));
		}
		skin_download a = Robolectric.setupActivity(skin_download.class);
		ListView list = (ListView) a.findViewById(R.id.ListView01);
		Phone.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.skin_icon)).getDrawable() != null);

		clickRow(a, 0);
		Phone.waitFor(() -> "Download Complete!".equals(ShadowToast.getTextOfLatestToast()));
		File blue = new File(Environment.getExternalStorageDirectory(), "data/cyleTro/theme/Blue");
		assertTrue(new File(blue, "Blue.jpg").length() > 0);
		for (String name : a.downloadList) {
			assertTrue(name, new File(blue, name).length() > 0);
		}
		// A second click on an installed theme is refused with a toast, without downloading.
		clickRow(a, 0);
		assertEquals("This theme alreay installed!", ShadowToast.getTextOfLatestToast());
		clickRow(a, 1);
		assertEquals("Invalid theme name!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "data/cyleTro/evil").exists());
	}

	@Test
	public void aThemeThatFailsToDownloadCanBeFetchedAgain() {
		prefs.edit().putString("link_url", "http://localhost/skins/").commit();
		Phone.serve("skins/mylist.txt", "Blue@Round");
		skin_download a = Robolectric.setupActivity(skin_download.class);
		Phone.waitFor(() -> ((ListView) a.findViewById(R.id.ListView01)).getAdapter() != null);
		// The server stops after the list has loaded, so the theme download fails and leaves no
		// folder behind. After reset, the same row downloads again.
		Phone.offline();
		clickRow(a, 0);
		Phone.waitFor(() -> "No Server! 此功能並未開啟".equals(ShadowToast.getTextOfLatestToast()));
		File blue = new File(Environment.getExternalStorageDirectory(), "data/cyleTro/theme/Blue");
		assertFalse(blue.exists());

		Phone.reset();
		for (String name : a.downloadList) {
			Phone.serve("skins/theme/Blue/" + name, Phone.image(8, 8, "png"));
		}
		clickRow(a, 0);
		Phone.waitFor(() -> "Download Complete!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(blue, a.downloadList[0]).length() > 0);
	}

	@Test
	public void withoutStorageTheDownloadTabSaysSo() {
		prefs.edit().putString("link_url", "http://localhost/skins/").commit();
		Phone.serve("skins/mylist.txt", "Blue@Round");
		// Without storage the screen refuses when it opens, and it refuses a click again if
		// storage goes away while the screen is open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.setupActivity(skin_download.class);
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Error! Program need SDCard to support!", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		skin_download a = Robolectric.setupActivity(skin_download.class);
		Phone.waitFor(() -> ((ListView) a.findViewById(R.id.ListView01)).getAdapter() != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Clears earlier toasts so the check sees only the toast from the click.
		ShadowToast.reset();
		clickRow(a, 0);
		assertEquals("Error! Program need SDCard to support!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noServerSaysSo() {
		// Nothing is served under this path, so the list fetch fails.
		prefs.edit().putString("link_url", "http://localhost/none/").commit();
		Robolectric.setupActivity(skin_download.class);
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No Server! 此功能並未開啟", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullClockDrawsTheAppliedThemeAndIcons() throws Exception {
		File theme = skins("theme/Blue");
		File icons = skins("icon/Round");
		Phone.serve("locspc/android_data/flwc.xml", "62#x");
		Phone.serve("locspc/android_data/HKO", "28#75");
		Phone.serve("locspc/android_data/warning.xml", "");
		// ncpic62.png matches the icon number 62 that flwc.xml serves.
		Files.write(new File(icons, "ncpic62.png").toPath(), Phone.image(8, 8, "png"));
		for (String name : new skin_download().downloadList) {
			Files.write(new File(theme, name).toPath(), Phone.image(8, 8, "png"));
		}
		// fullclock2bg and icontype turn on the theme and the icon set; the two paths name their
		// folders under theme and icon.
		prefs.edit().putBoolean("fullclock2bg", true).putString("m_theme_path", "Blue").putBoolean("icontype", true).putString("m_icon_path", "Round").commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(xWeatherHKwFull.class, R.layout.w_clockfull);
		// Creating the widget starts the full clock service. The test builds a service from that
		// started intent and runs one start command.
		Robolectric.buildService(w_ClockServicesFull.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Waits until the icon view in the widget's rendered views has a URI, read by reflection.
		Phone.waitFor(() -> ReflectionHelpers.getField(widgets.getViewFor(id).findViewById(R.id.c_full_clock_icon), "mUri") != null);
		assertEquals(theme.getAbsolutePath() + "/background.png", uri(widgets, id, R.id.c_full_clock_bg));
		assertEquals(theme.getAbsolutePath() + "/dots.png", uri(widgets, id, R.id.c_full_clock_dot));
		assertTrue(uri(widgets, id, R.id.c_full_clock_c1).startsWith(theme.getAbsolutePath() + "/number_"));
		assertEquals(icons.getAbsolutePath() + "/ncpic62.png", uri(widgets, id, R.id.c_full_clock_icon));

		// A theme folder that is gone: built-in digits, and the option goes off.
		prefs.edit().putString("m_theme_path", "Gone").commit();
		// Redraws with a theme folder that does not exist. The service then turns fullclock2bg off
		// and leaves the digit view without a URI.
		w_ClockServicesFull.updateWeather();
		Phone.waitFor(() -> !prefs.getBoolean("fullclock2bg", true));
		assertNull(ReflectionHelpers.getField(widgets.getViewFor(id).findViewById(R.id.c_full_clock_c1), "mUri"));
	}

	/**
	 * Reads the mUri field of a view in the widget's rendered views, as a string, or null when
	 * none is set.
	 */
	static String uri(ShadowAppWidgetManager widgets, int id, int viewId) {
		Object uri = ReflectionHelpers.getField(widgets.getViewFor(id).findViewById(viewId), "mUri");
		return uri == null ? null : uri.toString();
	}
}
