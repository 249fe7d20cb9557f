package com.cyletro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Zoom screen: shows the image a screen saved under .cyleTro/zoom; extra "act" "1" picks rmn.jpg.
 */
public class touchMain extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when the intent carries no "act" extra.
		String act = getIntent().getStringExtra("act");
		// Only rmn sends the extra; the others mean doit.jpg.
		touch view = new touch(this, act == null ? "0" : act);
		setContentView(view);
		// Focus goes to the view so it receives key events.
		view.requestFocus();
	}
}
