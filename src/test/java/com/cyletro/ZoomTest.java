/*
 * Robolectric tests for the zoom screen. Tapping a loaded image on a data screen saves it under
 * .cyleTro/zoom on external storage and starts touchMain, whose content view is a touch. The tests
 * drive that view with synthetic touches and D-pad keys and read its private fields by reflection.
 * pointers builds multi-finger MotionEvents so drags and pinches can be scripted, and field reads
 * mPosX, mScaleFactor or zoomControler as a float.
 */
package com.cyletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZoomTest {
	@Before
	public void setUp() {
		Phone.reset();
		// External storage is marked mounted so that the tapped image can be written there for the
		// zoom screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File zoomed(String name) {
		return new File(Environment.getExternalStorageDirectory(), ".cyleTro/zoom/" + name);
	}

	/** Taps the screen's image and opens the zoom screen it asks for. */
	static touch tapAndZoom(Activity a, int imageId) {
		a.findViewById(imageId).performClick();
		// The tap only records the intent; the zoom activity is built here from that same intent.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(touchMain.class.getName(), started.getComponent().getClassName());
		Activity zoom = Robolectric.buildActivity(touchMain.class, started).setup().get();
		// touchMain's content is a single touch view, its first child.
		return (touch) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
	}

	static float field(touch view, String name) {
		// Reads a private numeric field, whatever its boxed type, as a float.
		return ((Number) ReflectionHelpers.getField(view, name)).floatValue();
	}

	static MotionEvent pointers(int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 500;
		}
		// All pointers share y 500 and differ only in x, so a pinch's span is the distance between
		// the x values; each pointer id equals its index.
		return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void tappingALoadedMapOpensItInTheZoomView() {
		Phone.serveBig5("locspc/android_data/rf_p1hrc.xml", "rfmap201001011200c.png");
		Phone.serve("wxinfo/rainfall/rfmap201001011200c.png", Phone.image(25, 25, "png"));
		Activity a = Robolectric.setupActivity(rain.class);
		a.findViewById(R.id.rainbut1).performClick();
		Phone.waitFor(() -> Phone.loaded(a, R.id.rainimage));

		touch view = tapAndZoom(a, R.id.rainimage);
		// The rain map's copy is saved as doit.jpg, and mIcon is the image the touch view loaded
		// from it.
		assertTrue(zoomed("doit.jpg").isFile());
		assertNotNull(ReflectionHelpers.getField(view, "mIcon"));

		// One finger drags.
		view.onTouchEvent(pointers(MotionEvent.ACTION_DOWN, 100));
		view.onTouchEvent(pointers(MotionEvent.ACTION_MOVE, 130));
		// The single finger moves from 100 to 130, which shifts mPosX by 30.
		assertEquals(30f, field(view, "mPosX"), 0.01);
		// Two fingers pinch; the scale stops at 5.
		view.onTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 630));
		// The span doubles from 2000 up to 32000, pushing the scale up until it is clamped at 5.
		for (int span = 2000; span < 60000; span *= 2) {
			view.onTouchEvent(pointers(MotionEvent.ACTION_MOVE, 0, span));
		}
		assertEquals(5f, field(view, "mScaleFactor"), 0.001);
		// While two fingers are down, the drag position stays at 30.
		assertEquals(30f, field(view, "mPosX"), 0.01);
		view.onTouchEvent(pointers(MotionEvent.ACTION_MOVE, 0, 64000));
		view.onTouchEvent(pointers(MotionEvent.ACTION_MOVE, 0, 1000));
		// Shrinking the span from 64000 to 1000 drives the scale down until it is clamped at 0.1.
		assertEquals(0.1f, field(view, "mScaleFactor"), 0.001);
	}

	@Test
	public void dpadZoomStaysWithinItsRange() {
		Phone.serve("radiation/ermp/rmn/applet/map/rmn_hourlymean_c.png", Phone.image(20, 20, "png"));
		Activity a = Robolectric.setupActivity(rmn.class);
		Phone.waitFor(() -> Phone.loaded(a, R.id.rmnimage));
		touch view = tapAndZoom(a, R.id.rmnimage);
		assertTrue(zoomed("rmn.jpg").isFile());
		assertNotNull(ReflectionHelpers.getField(view, "mIcon"));
		// Twelve up presses move 100 each and stop at the 1000 ceiling. One down press drops to
		// 900, and twelve more stop at the 0 floor.
		for (int i = 0; i < 12; i++) view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(1000f, field(view, "zoomControler"), 0);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(900f, field(view, "zoomControler"), 0);
		for (int i = 0; i < 12; i++) view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(0f, field(view, "zoomControler"), 0);
		// Back passes through the view and leaves the zoom screen.
		Activity zoom = (Activity) view.getContext();
		// Both the down and the up event are sent, because Android handles back on key up.
		zoom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		zoom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(zoom.isFinishing());
	}

	@Test
	public void tappingBeforeAnImageLoadsOpensNothing() {
		Activity a = Robolectric.setupActivity(weatherphoto.class);
		((Spinner) a.findViewById(R.id.wpspinnner1)).setSelection(3);
		Phone.waitFor(() -> true);
		a.findViewById(R.id.wpimage).performClick();
		// With no image loaded, the tap starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theZoomScreenWithoutASavedImageDrawsAndTakesTouchesWithoutOne() {
		// Removing any saved copy makes touchMain start with no image.
		zoomed("doit.jpg").delete();
		Activity zoom = Robolectric.setupActivity(touchMain.class);
		touch view = (touch) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
		// Drawing has to cope with the missing bitmap; an exception here fails the test.
		view.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		// A touch is still consumed even when there is no image.
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}
}
