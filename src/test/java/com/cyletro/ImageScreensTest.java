/*
 * Robolectric tests for the screens that show downloaded images: radar, satellite, lightning and
 * three spinner screens. Each test uses Phone.serve to put image files in the served folder, opens
 * the screen and clicks its buttons. Phone.waitFor lets the download threads finish before the
 * test checks which drawable is shown, which buttons are visible or enabled, and the radar's load
 * flags. setUp empties the served folder before every test, so each test sees only the files it
 * serves itself.
 */
package com.cyletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {
	@Before
	public void setUp() {
		Phone.reset();
	}

	/**
	 * Returns the drawable that an ImageView currently shows, so assertSame can compare it by
	 * identity.
	 */
	static Drawable shown(Activity a, int id) {
		return ((ImageView) a.findViewById(id)).getDrawable();
	}

	/**
	 * Serves the six frames of one radar range. For example, range "064" gives
	 * radar/rad_064_320/rad064_1.jpg through rad064_6.jpg, with widths of 11 to 16 pixels so every
	 * frame's bytes differ.
	 */
	static void serveRadar(String range) {
		for (int i = 1; i <= 6; i++) {
			Phone.serve("radar/rad_" + range + "_320/rad" + range + "_" + i + ".jpg", Phone.image(10 + i, 10, "jpg"));
		}
	}

	@Test
	public void radarLoadsSixFramesThenShowsTheLatestAndEachFrame() {
		serveRadar("064");
		radar a = Robolectric.setupActivity(radar.class);
		a.findViewById(R.id.but64).performClick();
		// The counter reads 6/6 once all frames have arrived. The latest frame, index 5, is then
		// shown and its own button is hidden.
		Phone.waitFor(() -> Phone.text(a, R.id.ratext1).equals("6/6"));
		assertEquals(1, a.flag64);
		assertSame(a.raphoto64[5], shown(a, R.id.radarimage));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.radar_b6).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.radar_next).getVisibility());

		// Picking frame 1 hides that frame's button and brings back the button of the frame shown
		// before.
		a.findViewById(R.id.radar_b1).performClick();
		assertSame(a.raphoto64[0], shown(a, R.id.radarimage));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.radar_b1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.radar_b6).getVisibility());
	}

	@Test
	public void radarSlideShowCyclesEverySecondUntilNewStopsIt() {
		serveRadar("128");
		radar a = Robolectric.setupActivity(radar.class);
		a.findViewById(R.id.but128).performClick();
		Phone.waitFor(() -> a.flag128 == 1 && Phone.text(a, R.id.ratext1).equals("6/6"));
		a.findViewById(R.id.radar_next).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.radar_b1).getVisibility());
		// In one-second steps the show starts from frame 0 and wraps around: the seventh step
		// (frame = 6) shows index 6 % 6 = 0 again.
		for (int frame = 0; frame < 7; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertSame(a.raphoto128[frame % 6], shown(a, R.id.radarimage));
		}
		// The new button stops the show on the latest frame, and three more idle seconds leave it
		// there.
		a.findViewById(R.id.radar_new).performClick();
		assertSame(a.raphoto128[5], shown(a, R.id.radarimage));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(a.raphoto128[5], shown(a, R.id.radarimage));
	}

	@Test
	public void radarShowsALoadedRangeFromMemoryAndAFailedRangeKeepsIt() {
		serveRadar("064");
		radar a = Robolectric.setupActivity(radar.class);
		a.findViewById(R.id.but64).performClick();
		Phone.waitFor(() -> a.flag64 == 1 && Phone.text(a, R.id.ratext1).equals("6/6"));
		// Kept so the test can check that clicking the loaded range again reuses the same drawable
		// instead of downloading.
		Drawable latest = a.raphoto64[5];
		// With the stand-in emptied, a fetch would fail and clear flag64.
		Phone.reset();
		a.findViewById(R.id.but64).performClick();
		// With an always-true condition, waitFor returns as soon as no Thread-* worker is alive
		// and the looper is idle.
		Phone.waitFor(() -> true);
		assertSame(latest, shown(a, R.id.radarimage));
		assertSame(latest, a.raphoto64[5]);
		assertEquals(1, a.flag64);

		// A range that fails leaves the loaded one loaded.
		a.findViewById(R.id.but256).performClick();
		Phone.waitFor(() -> true);
		// The 256 range was never served, so its flag stays 0.
		assertEquals(0, a.flag256);
		a.findViewById(R.id.but64).performClick();
		Phone.waitFor(() -> true);
		assertEquals(1, a.flag64);
		assertSame(latest, shown(a, R.id.radarimage));
	}

	@Test
	public void radarIsReadyOnlyWithAllSixFramesAndARetryCountsAgain() {
		serveRadar("064");
		// Deleting the first frame makes one of the six downloads fail.
		new File(Phone.WWW, "radar/rad_064_320/rad064_1.jpg").delete();
		radar a = Robolectric.setupActivity(radar.class);
		a.findViewById(R.id.but64).performClick();
		Phone.waitFor(() -> true);
		// A range counts as ready only with all of its frames: the counter shows 5/6, the flag
		// stays 0 and the slide-show button stays hidden.
		assertEquals("5/6", Phone.text(a, R.id.ratext1));
		assertEquals(0, a.flag64);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.radar_next).getVisibility());

		serveRadar("064");
		// Switching to 128 and back to 64 makes the 64 range fetch again, now that all of its
		// frames are served.
		a.findViewById(R.id.but128).performClick();
		a.findViewById(R.id.but64).performClick();
		Phone.waitFor(() -> a.flag64 == 1);
		assertEquals("6/6", Phone.text(a, R.id.ratext1));
		assertTrue(a.raphoto64[0] != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.radar_next).getVisibility());
	}

	@Test
	public void radarSlideShowStopsWithTheScreen() {
		serveRadar("256");
		ActivityController<radar> screen = Robolectric.buildActivity(radar.class).setup();
		radar a = screen.get();
		a.findViewById(R.id.but256).performClick();
		Phone.waitFor(() -> a.flag256 == 1);
		a.findViewById(R.id.radar_next).performClick();
		// The show is still running when the screen is destroyed. The image is cleared afterwards,
		// so any frame set by a timer that survived would appear as non-null.
		screen.pause().stop().destroy();
		((ImageView) a.findViewById(R.id.radarimage)).setImageDrawable(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shown(a, R.id.radarimage));
	}

	@Test
	public void satelliteShowsEachSourceAndTogglesTheImageSet() {
		Phone.serve("mtsate/mtsat_6.jpg", Phone.image(12, 12, "jpg"));
		Phone.serve("fy2d/fy2dv_6.jpg", Phone.image(12, 12, "jpg"));
		Activity a = Robolectric.setupActivity(satellite.class);
		// sbut4 starts disabled. sbut5 switches the image set, which enables sbut4 and disables
		// sbut5 itself.
		assertFalse(a.findViewById(R.id.sbut4).isEnabled());
		a.findViewById(R.id.sbut1).performClick();
		Phone.waitFor(() -> Phone.loaded(a, R.id.ssimage));
		Drawable infrared = shown(a, R.id.ssimage);

		a.findViewById(R.id.sbut5).performClick();
		assertTrue(a.findViewById(R.id.sbut4).isEnabled());
		assertFalse(a.findViewById(R.id.sbut5).isEnabled());
		a.findViewById(R.id.sbut2).performClick();
		// Waits for a drawable other than the one sbut1 loaded, meaning the other set's image has
		// arrived.
		Phone.waitFor(() -> shown(a, R.id.ssimage) != infrared);
		assertTrue(Phone.loaded(a, R.id.ssimage));
	}

	@Test
	public void lightningShowsEachAreaAndTogglesTheImageSet() {
		Phone.serve("TC_HK_CG.jpg", Phone.image(12, 12, "jpg"));
		Phone.serve("TC_GD_CC.jpg", Phone.image(13, 12, "jpg"));
		lightning a = Robolectric.setupActivity(lightning.class);
		a.findViewById(R.id.lbut1).performClick();
		Phone.waitFor(() -> Phone.loaded(a, R.id.llimage));
		// The screen's bitmap field is read directly. The second area must replace it with a
		// different object.
		Object cloudToGround = a.bitmap;

		a.findViewById(R.id.lbut4).performClick();
		assertTrue(a.findViewById(R.id.lbut3).isEnabled());
		assertFalse(a.findViewById(R.id.lbut4).isEnabled());
		a.findViewById(R.id.lbut2).performClick();
		Phone.waitFor(() -> true);
		assertNotSame(cloudToGround, a.bitmap);
		assertTrue(Phone.loaded(a, R.id.llimage));
	}

	/**
	 * Resets the served folder, serves only the file at path (png or jpg, chosen by its ending),
	 * opens the screen and selects the spinner position. The wait ends only when a downloaded
	 * picture is shown, so a wrong path for that position times out.
	 */
	void spinnerShows(Class<? extends Activity> screen, int spinnerId, int imageId, int position, String path) {
		Phone.reset();
		Phone.serve(path, Phone.image(16, 16, path.endsWith(".png") ? "png" : "jpg"));
		Activity a = Robolectric.setupActivity(screen);
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		Phone.waitFor(() -> Phone.loaded(a, imageId));
	}

	@Test
	public void spinnerScreensFetchThePickedImage() {
		// Each position picked here is the last entry of its spinner: 14 of 15, 9 of 10 and 10 of
		// 11, as the counts below confirm.
		spinnerShows(weatherphoto.class, R.id.wpspinnner1, R.id.wpimage, 14, "wxinfo/aws/hko_mica/tlc/latest_TLC.jpg");
		spinnerShows(eachwearther.class, R.id.ewspinnner1, R.id.ewimage, 9, "wxinfo/ts/vis/vischk.png");
		spinnerShows(rmn.class, R.id.rmnspinnner1, R.id.rmnimage, 10, "radiation/ermp/rmn/applet/map/tbtrmn.png");
		// Each array lists its screen's cases.
		Activity photo = Robolectric.setupActivity(weatherphoto.class);
		assertEquals(15, ((Spinner) photo.findViewById(R.id.wpspinnner1)).getCount());
		assertEquals(10, ((Spinner) Robolectric.setupActivity(eachwearther.class).findViewById(R.id.ewspinnner1)).getCount());
		assertEquals(11, ((Spinner) Robolectric.setupActivity(rmn.class).findViewById(R.id.rmnspinnner1)).getCount());
	}
}
