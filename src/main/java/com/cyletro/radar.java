/*
 * Shows weather radar photos in three ranges, 64, 128 and 256, with six photos per range. A range
 * button starts a worker thread. The worker's run() downloads that range's photos into an array
 * through xGETPhoto, or it asks for the cached copy if the range is already complete. Each result
 * goes to the UI thread as a message on handler, which counts arrivals, shows progress and reveals
 * the controls once six photos are in. The thumbnail buttons b1 to b6 show single slots. bnext
 * starts a one-second slide show driven by handler1 and the three timer runnables, and bnew stops
 * it.
 */
package com.cyletro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Implements Runnable so that cliked() can hand the activity itself to a new Thread, which makes
 * run() the download entry point.
 */
public class radar extends Activity implements Runnable {
	/**
	 * These fields are still null when the arrays below copy them, so each array starts as six
	 * null slots; only the array entries are filled later.
	 */
	Drawable ra64_1, ra64_2, ra64_3, ra64_4, ra64_5, ra64_6;
	Drawable ra128_1, ra128_2, ra128_3, ra128_4, ra128_5, ra128_6;
	Drawable ra256_1, ra256_2, ra256_3, ra256_4, ra256_5, ra256_6;
	/**
	 * Slot i of each array holds one photo of its range (i from 0 to 5), written by xGETPhoto and
	 * read by the thumbnails, the timers and the handler.
	 */
	Drawable[] raphoto64 = { ra64_1, ra64_2, ra64_3, ra64_4, ra64_5, ra64_6 };
	Drawable[] raphoto128 = { ra128_1, ra128_2, ra128_3, ra128_4, ra128_5,
			ra128_6 };
	Drawable[] raphoto256 = { ra256_1, ra256_2, ra256_3, ra256_4, ra256_5,
			ra256_6 };
	
	int count = 0;
	/**
	 * run() downloads or replays only while this is 0, and each range button sets it to 0 before
	 * starting a worker.
	 */
	int type = 0;
	/**
	 * Successful downloads counted by the handler for each range; reaching 6 marks that range
	 * complete.
	 */
	int count64 = 0, count128 = 0, count256 = 0;
	/**
	 * Set to 1 when all six photos of a range have arrived, so later presses of that range reuse
	 * the arrays instead of downloading again; a failure message sets it back to 0.
	 */
	int flag64 = 0, flag128 = 0, flag256 = 0;
	/**
	 * Next slot each slide show timer will display, kept in the range 0 to 5.
	 */
	int player64 = 0, player128 = 0, player256 = 0;
	
	/**
	 * Selected range, 64, 128 or 256. It stays 0 until a range button is pressed, so no switch on
	 * it matches and thumbnail clicks change nothing before that.
	 */
	int nophoto;
	Long startTime;
	Message msg;
	ImageView radarimage, bnew, bnext;
	Button but64, but128, but256;
	ImageView b1, b2, b3, b4, b5, b6;
	TextView t1;
	//-----------oncreate function---------------------------
	Context context;
	/**
	 * Binds the views and installs every click listener; no download starts until a range button
	 * is pressed.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radar);
		context = this;
		
		radarimage = (ImageView) findViewById(R.id.radarimage);
		bnew = (ImageView) findViewById(R.id.radar_new);
		bnext = (ImageView) findViewById(R.id.radar_next);
		but64 = (Button) findViewById(R.id.but64);
		but128 = (Button) findViewById(R.id.but128);
		but256 = (Button) findViewById(R.id.but256);
		
		b1 = (ImageView) findViewById(R.id.radar_b1);
		b2 = (ImageView) findViewById(R.id.radar_b2);
		b3 = (ImageView) findViewById(R.id.radar_b3);
		b4 = (ImageView) findViewById(R.id.radar_b4);
		b5 = (ImageView) findViewById(R.id.radar_b5);
		b6 = (ImageView) findViewById(R.id.radar_b6);

		t1 = (TextView) findViewById(R.id.ratext1);
		// -----------------slide show--------------------------------
		bnew.setVisibility(Button.INVISIBLE);
		bnext.setVisibility(Button.INVISIBLE);
		b1.setVisibility(Button.INVISIBLE);
		b2.setVisibility(Button.INVISIBLE);
		b3.setVisibility(Button.INVISIBLE);
		b4.setVisibility(Button.INVISIBLE);
		b5.setVisibility(Button.INVISIBLE);
		b6.setVisibility(Button.INVISIBLE);

		// Each thumbnail shows its own slot of the selected range, then hides itself and shows the
		// other five, so the hidden button marks the photo on screen.
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (nophoto) {
				case 64:
					radarimage.setImageDrawable(raphoto64[0]);
					break;
				case 128:
					radarimage.setImageDrawable(raphoto128[0]);
					break;
				case 256:
					radarimage.setImageDrawable(raphoto256[0]);
					break;
				}
				b1.setVisibility(Button.INVISIBLE);
				b2.setVisibility(Button.VISIBLE);
				b3.setVisibility(Button.VISIBLE);
				b4.setVisibility(Button.VISIBLE);
				b5.setVisibility(Button.VISIBLE);
				b6.setVisibility(Button.VISIBLE);
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (nophoto) {
				case 64:
					radarimage.setImageDrawable(raphoto64[1]);
					break;
				case 128:
					radarimage.setImageDrawable(raphoto128[1]);
					break;
				case 256:
					radarimage.setImageDrawable(raphoto256[1]);
					break;
				}
				b1.setVisibility(Button.VISIBLE);
				b2.setVisibility(Button.INVISIBLE);
				b3.setVisibility(Button.VISIBLE);
				b4.setVisibility(Button.VISIBLE);
				b5.setVisibility(Button.VISIBLE);
				b6.setVisibility(Button.VISIBLE);
			}
		});
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (nophoto) {
				case 64:
					radarimage.setImageDrawable(raphoto64[2]);
					break;
				case 128:
					radarimage.setImageDrawable(raphoto128[2]);
					break;
				case 256:
					radarimage.setImageDrawable(raphoto256[2]);
					break;
				}
				b1.setVisibility(Button.VISIBLE);
				b2.setVisibility(Button.VISIBLE);
				b3.setVisibility(Button.INVISIBLE);
				b4.setVisibility(Button.VISIBLE);
				b5.setVisibility(Button.VISIBLE);
				b6.setVisibility(Button.VISIBLE);
			}
		});
		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (nophoto) {
				case 64:
					radarimage.setImageDrawable(raphoto64[3]);
					break;
				case 128:
					radarimage.setImageDrawable(raphoto128[3]);
					break;
				case 256:
					radarimage.setImageDrawable(raphoto256[3]);
					break;
				}
				b1.setVisibility(Button.VISIBLE);
				b2.setVisibility(Button.VISIBLE);
				b3.setVisibility(Button.VISIBLE);
				b4.setVisibility(Button.INVISIBLE);
				b5.setVisibility(Button.VISIBLE);
				b6.setVisibility(Button.VISIBLE);
			}
		});
		b5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (nophoto) {
				case 64:
					radarimage.setImageDrawable(raphoto64[4]);
					break;
				case 128:
					radarimage.setImageDrawable(raphoto128[4]);
					break;
				case 256:
					radarimage.setImageDrawable(raphoto256[4]);
					break;
				}
				b1.setVisibility(Button.VISIBLE);
				b2.setVisibility(Button.VISIBLE);
				b3.setVisibility(Button.VISIBLE);
				b4.setVisibility(Button.VISIBLE);
				b5.setVisibility(Button.INVISIBLE);
				b6.setVisibility(Button.VISIBLE);
			}
		});
		b6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (nophoto) {
				case 64:
					radarimage.setImageDrawable(raphoto64[5]);
					break;
				case 128:
					radarimage.setImageDrawable(raphoto128[5]);
					break;
				case 256:
					radarimage.setImageDrawable(raphoto256[5]);
					break;
				}
				b1.setVisibility(Button.VISIBLE);
				b2.setVisibility(Button.VISIBLE);
				b3.setVisibility(Button.VISIBLE);
				b4.setVisibility(Button.VISIBLE);
				b5.setVisibility(Button.VISIBLE);
				b6.setVisibility(Button.INVISIBLE);
			}
		});
		// -----------------choose level---------------------------
		but64.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three timers are cancelled, so a slide show of the previous range cannot
				// keep overwriting the image of the newly chosen one.
				handler1.removeCallbacks(updateTimer64);
				handler1.removeCallbacks(updateTimer128);
				handler1.removeCallbacks(updateTimer256);
				but64.setEnabled(false);
				but128.setEnabled(true);
				but256.setEnabled(true);
				nophoto = 64;
				type = 0;
				// Slide show indices restart from slot 0 for whichever range plays next.
				player64 = 0;
				player128 = 0;
				player256 = 0;
				// The worker runs off the UI thread, so the network reads in xGETPhoto do not
				// block the screen.
				cliked();
			}
		});
		but128.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler1.removeCallbacks(updateTimer64);
				handler1.removeCallbacks(updateTimer128);
				handler1.removeCallbacks(updateTimer256);
				but64.setEnabled(true);
				but128.setEnabled(false);
				but256.setEnabled(true);
				nophoto = 128;
				type = 0;
				player64 = 0;
				player128 = 0;
				player256 = 0;
				cliked();
			}
		});
		but256.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler1.removeCallbacks(updateTimer64);
				handler1.removeCallbacks(updateTimer128);
				handler1.removeCallbacks(updateTimer256);
				but64.setEnabled(true);
				but128.setEnabled(true);
				but256.setEnabled(false);
				nophoto = 256;
				type = 0;
				player64 = 0;
				player128 = 0;
				player256 = 0;
				cliked();
			}
		});
		// ------------------state button-----------------
		bnew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the still view that showbutton() sets up: slot 5 on screen, its
				// button b6 hidden, and the slide show stopped.
				bnew.setVisibility(Button.INVISIBLE);
				bnext.setVisibility(Button.VISIBLE);
				b1.setVisibility(Button.VISIBLE);
				
				b2.setVisibility(Button.VISIBLE);
				b3.setVisibility(Button.VISIBLE);
				b4.setVisibility(Button.VISIBLE);
				b5.setVisibility(Button.VISIBLE);
				b6.setVisibility(Button.INVISIBLE);
				
				switch (nophoto) {
				case 64:
					radarimage.setImageDrawable(raphoto64[5]);
					break;
				case 128:
					radarimage.setImageDrawable(raphoto128[5]);
					break;
				case 256:
					radarimage.setImageDrawable(raphoto256[5]);
					break;
				}
				handler1.removeCallbacks(updateTimer64);
				handler1.removeCallbacks(updateTimer128);
				handler1.removeCallbacks(updateTimer256);

			}
		});
		bnext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bnew.setVisibility(Button.VISIBLE);
				bnext.setVisibility(Button.INVISIBLE);
				b1.setVisibility(Button.INVISIBLE);
				b2.setVisibility(Button.INVISIBLE);
				b3.setVisibility(Button.INVISIBLE);
				b4.setVisibility(Button.INVISIBLE);
				b5.setVisibility(Button.INVISIBLE);
				b6.setVisibility(Button.INVISIBLE);
				
				// With the indices reset, the first tick shows slot 0. With a 1000 ms delay the
				// first photo appears one second after the press.
				player64 = 0;
				player128 = 0;
				player256 = 0;
				startTime = System.currentTimeMillis();
				switch (nophoto) {
				case 64:
					// Removing before posting keeps a single copy of the timer queued; two copies
					// would each repost and advance the show twice a second.
					handler1.removeCallbacks(updateTimer64);
					handler1.postDelayed(updateTimer64, 1000);
					break;
				case 128:
					handler1.removeCallbacks(updateTimer128);
					handler1.postDelayed(updateTimer128, 1000);
					break;
				case 256:
					handler1.removeCallbacks(updateTimer256);
					handler1.postDelayed(updateTimer256, 1000);
					break;
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so the timer runnables run on
	 * the UI thread and may touch views directly.
	 */
	Handler handler1 = new Handler();

	// slide show timers: show the next photo of the chosen range every second
	private Runnable updateTimer64 = new Runnable() {
		public void run() {
			// Example: with player64 at 5, slot 5 is shown, player64 becomes 6 and wraps to 0, so
			// the next tick shows slot 0.
			radarimage.setImageDrawable(raphoto64[player64]);
			player64++;
			if (player64 >= 6) {
				player64 = 0;
			}
			// Reposting itself keeps the loop alive until removeCallbacks is called for this
			// runnable.
			handler1.postDelayed(this, 1000);
		}
	};
	private Runnable updateTimer128 = new Runnable() {
		public void run() {
			radarimage.setImageDrawable(raphoto128[player128]);
			player128++;
			if (player128 >= 6) {
				player128 = 0;
			}
			handler1.postDelayed(this, 1000);
		}
	};
	private Runnable updateTimer256 = new Runnable() {
		public void run() {
			radarimage.setImageDrawable(raphoto256[player256]);
			player256++;
			if (player256 >= 6) {
				player256 = 0;
			}
			handler1.postDelayed(this, 1000);
		}
	};

	// The slide show timers go with the screen.
	public void onDestroy() {
		super.onDestroy();
		// Without these removals each timer would keep reposting itself every second after the
		// screen is gone.
		handler1.removeCallbacks(updateTimer64);
		handler1.removeCallbacks(updateTimer128);
		handler1.removeCallbacks(updateTimer256);
	}
	

	/**
	 * Each press starts a new thread. Presses that come close together wait for each other's
	 * downloads, because run() lets one thread in at a time.
	 */
	public void cliked() {
		Thread workerT = new Thread(this);
		workerT.start();
	}

	/**
	 * Runs on the worker thread started by cliked(), one thread at a time. A range is downloaded
	 * only while its flag is 0, and its counter starts again from 0. Otherwise message 4, 5 or 6
	 * is posted so the UI thread shows that range's latest photo from the cache.
	 */
	public synchronized void run() {
		
		// Only nophoto decides the range here, so the range is the one selected at the moment this
		// thread got the lock, not necessarily at the press that started it.
		if (type == 0) {
			switch (nophoto) {
			case 64:
				if (flag64 == 0) {
					// The counter restarts so that the handler's "n/6" progress and its check for
					// 6 count only this round of downloads.
					count64 = 0;
					// Slots are filled from 5 down to 0, so slot 5, which the ready view shows, is
					// requested first. Each call blocks until its photo has loaded or failed.
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_064_320/rad064_6.jpg",1,5);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_064_320/rad064_5.jpg",1,4);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_064_320/rad064_4.jpg",1,3);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_064_320/rad064_3.jpg",1,2);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_064_320/rad064_2.jpg", 1,1);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_064_320/rad064_1.jpg", 1,0);
				} else {
					// what is 1 and arg1 is 4; the handler dispatches on arg1 alone, and 4 means
					// show slot 5 of the 64 range.
					msg = handler.obtainMessage(1, 4, 0);
					handler.sendMessage(msg);
				}
				break;
			case 128:
				if (flag128 == 0) {
					count128 = 0;
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_128_320/rad128_6.jpg",2,5);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_128_320/rad128_5.jpg",2,4);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_128_320/rad128_4.jpg",2,3);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_128_320/rad128_3.jpg",2,2);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_128_320/rad128_2.jpg", 2,1);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_128_320/rad128_1.jpg", 2,0);
				} else {
					msg = handler.obtainMessage(1, 5, 0);
					handler.sendMessage(msg);
				}
				break;
			case 256:
				if (flag256 == 0) {
					count256 = 0;
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_256_320/rad256_6.jpg",3,5);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_256_320/rad256_5.jpg",3,4);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_256_320/rad256_4.jpg",3,3);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_256_320/rad256_3.jpg",3,2);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_256_320/rad256_2.jpg", 3,1);
					xGETPhoto("http://pda.weather.gov.hk/radar/rad_256_320/rad256_1.jpg", 3,0);
				} else {
					msg = handler.obtainMessage(1, 6, 0);
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}

	/**
	 * Downloads one photo into slot photoid of the array chosen by noid (1 for 64, 2 for 128, 3
	 * for 256) and reports the outcome to handler. A noid outside 1 to 3 matches no case, so
	 * nothing is loaded and no message is sent.
	 */
	public void xGETPhoto(String xURL , int noid, int photoid) {

		InputStream iraphoto64, iraphoto128, iraphoto256;

		switch (noid) {
		case 1:
			try {
				// A result that is not an InputStream makes this cast throw, and the catch below
				// turns that into the same failure message as a network error.
				iraphoto64 = (InputStream) new URL(xURL).getContent();
				// The array slot is written on this worker thread, while the UI thread reads it
				// only after the message below arrives.
				raphoto64[photoid] = Drawable.createFromStream(iraphoto64, "raimage");
				iraphoto64.close();
				// arg1 1, 2 or 3 tells the handler which range to count one more success for.
				msg = handler.obtainMessage(1, 1, 0);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// arg2 carries noid so the handler can clear the flag of the range that failed.
				msg = handler.obtainMessage(1, 7, noid);
				handler.sendMessage(msg);
			}
			break;
		case 2:
			try {
				iraphoto128 = (InputStream) new URL(xURL).getContent();
				raphoto128[photoid] = Drawable.createFromStream(iraphoto128,"raimage");
				iraphoto128.close();
				msg = handler.obtainMessage(1, 2, 0);
				handler.sendMessage(msg);
			} catch (Exception e) {
				msg = handler.obtainMessage(1, 7, noid);
				handler.sendMessage(msg);
			}
			break;
		case 3:
			try {
				iraphoto256 = (InputStream) new URL(xURL).getContent();
				raphoto256[photoid] = Drawable.createFromStream(iraphoto256,"raimage");
				iraphoto256.close();
				msg = handler.obtainMessage(1, 3, 0);
				handler.sendMessage(msg);
			} catch (Exception e) {
				msg = handler.obtainMessage(1, 7, noid);
				handler.sendMessage(msg);
			}
			break;
		}
	}

	// arg1: 1-3 one photo of a range loaded, 4-6 show the latest photo of a range, 7 download failed
	private Handler handler = new Handler() {
		// Runs on the UI thread for every message sent from the worker, so view updates here are
		// made from the right thread.
		public void handleMessage(Message mymsg) {
			switch (mymsg.arg1) {
			case 1:
				// Only successes increase the count. Example: if one of six downloads fails,
				// count64 stops at 5, flag64 stays 0, and the next press of the 64 range downloads
				// all six again.
				count64 = count64 + 1;
				// Shows progress such as "3/6" after the third photo of this range has arrived.
				t1.setText(count64 + "/6");
				// The ready state (flag set, slot 5 shown, buttons revealed) is entered once all
				// six photos of the range have arrived.
				if (count64 == 6) {
					flag64 = 1;
					radarimage.setImageDrawable(raphoto64[5]);
					showbutton();
				}
				break;
			case 2:
				count128 = count128 + 1;
				t1.setText(count128 + "/6");
				if (count128 == 6) {
					flag128 = 1;
					
					radarimage.setImageDrawable(raphoto128[5]);
					showbutton();
				}
				break;
			case 3:
				count256 = count256 + 1;
				t1.setText(count256 + "/6");
				if (count256 == 6) {
					flag256 = 1;
					
					radarimage.setImageDrawable(raphoto256[5]);
					showbutton();
				}
				break;
			// Sent by run() when the range is already complete: slot 5 is shown without
			// downloading again.
			case 4:
				radarimage.setImageDrawable(raphoto64[5]);
				break;
			case 5:
				radarimage.setImageDrawable(raphoto128[5]);
				break;
			case 6:
				radarimage.setImageDrawable(raphoto256[5]);
				break;
			case 7:
				// Failure also rewinds every slide show index to 0 and clears the failed range's
				// flag (arg2 1, 2 or 3). Timers that are already posted keep running.
				player64 = 0;
				player128 = 0;
				player256 = 0;
				if (mymsg.arg2 == 1) flag64 = 0;
				if (mymsg.arg2 == 2) flag128 = 0;
				if (mymsg.arg2 == 3) flag256 = 0;
				break;
			}
		}
	};

	public void showbutton() {
		
		// Sets up the same still view as bnew: bnext is offered to start the show, and b6 is
		// hidden because slot 5 is on screen.
		bnew.setVisibility(Button.INVISIBLE);
		bnext.setVisibility(Button.VISIBLE);
		b1.setVisibility(Button.VISIBLE);
		b2.setVisibility(Button.VISIBLE);
		b3.setVisibility(Button.VISIBLE);
		b4.setVisibility(Button.VISIBLE);
		b5.setVisibility(Button.VISIBLE);
		b6.setVisibility(Button.INVISIBLE);
		
	}
}
