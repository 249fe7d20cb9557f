/*
 * Robolectric tests for localweather, which reads flwc.xml. A full '#'-separated feed fills both
 * the icon and the text. A short feed shows a reload message with the default icon. A missing feed
 * shows an error toast.
 */
package com.cyletro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalWeatherTest {
	@Before
	public void setUp() {
		Phone.reset();
	}

	localweather open(String feed) {
		if (feed != null) Phone.serve("locspc/android_data/flwc.xml", feed);
		return Robolectric.setupActivity(localweather.class);
	}

	int icon(localweather a) {
		return Phone.resource(a, R.id.weathericon);
	}

	@Test
	public void showsTheIconAndSevenFields() {
		localweather a = open("62#天晴#炎熱#22-30度#東風#三級#濕度70#明天有雨");
		TextView t = (TextView) a.findViewById(R.id.text1);
		Phone.waitFor(() -> t.getText().length() > 0);
		// The first field picks the icon (62 gives pic62). The other fields fill the text, with a
		// blank line after the third and after the sixth.
		assertEquals("天晴\n炎熱\n22-30度\n\n東風\n三級\n濕度70\n\n明天有雨", t.getText().toString());
		assertEquals(R.drawable.pic62, icon(a));
	}

	@Test
	public void blankIconFieldShowsPic0AndShortFeedAsksForReload() {
		localweather a = open(" #a#b");
		TextView t = (TextView) a.findViewById(R.id.text1);
		Phone.waitFor(() -> t.getText().length() > 0);
		assertEquals("Error!, 請重新載入!", t.getText().toString());
		assertEquals(R.drawable.pic0, icon(a));
	}

	@Test
	public void missingFeedShowsTheErrorToast() {
		open(null);
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
	}
}
