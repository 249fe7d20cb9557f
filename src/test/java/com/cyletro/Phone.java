package com.cyletro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** The tests' side of the host: the stand-in's folder, feeds, images and waiting. */
public class Phone {
	/**
	 * Relative to the working directory of the test run.
	 */
	static final File WWW = new File("target/www");

	static {
		try {
			// Resolved once and kept (sun.net.inetaddr.ttl=-1): the services interrupt their own
			// threads, and an interrupted thread can't read the hosts file.
			for (String host : new String[] {"pda.weather.gov.hk", "www.hko.gov.hk", "localhost"}) {
				java.net.InetAddress.getAllByName(host);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Empties the stand-in's folder and starts the stand-in unless it serves already. It is kept
	 * in the system properties, which every sandbox's copy of this class shares.
	 */
	static void reset() {
		delete(WWW);
		WWW.mkdirs();
		// One server per JVM. Later resets only empty its folder.
		if (System.getProperties().get("hko.server") != null) return;
		try {
			System.getProperties().put("hko.server", hko.ObservatoryServer.start(WWW));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops the stand-in, as when the phone has no network, until the next reset. */
	static void offline() {
		((com.sun.net.httpserver.HttpServer) System.getProperties().remove("hko.server")).stop(0);
	}

	/**
	 * Children go first, since a folder that still has files is not deleted.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	static void serve(String path, byte[] body) {
		try {
			File f = new File(WWW, path);
			// Creates the folders of nested paths such as radar/rad_064_320.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), body);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void serve(String path, String text) {
		serve(path, text.getBytes(Charset.forName("UTF-8")));
	}

	static void serveBig5(String path, String text) {
		serve(path, text.getBytes(Charset.forName("Big5")));
	}

	/** A small image of w x h pixels in the given format ("png", "jpg", "gif"). */
	static byte[] image(int w, int h, String format) {
		try {
			// An RGB type without alpha, since the JPEG writer of ImageIO does not write alpha
			// images.
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The resource an image view shows, or -1 when it shows a downloaded picture. */
	static int resource(Activity a, int id) {
		// Returns -1 for a drawable not created from a resource.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Whether an image view shows a downloaded picture. */
	static boolean loaded(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// "<= 0" takes both 0 and -1 as not from a resource.
		return d != null && shadowOf(d).getCreatedFromResId() <= 0;
	}

	/**
	 * Runs the main looper until the app's worker threads have ended, their messages are handled
	 * and the condition holds; fails after ten seconds.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The app's threads are found by the default "Thread-" name that new Thread(Runnable)
			// gives.
			boolean working = Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().startsWith("Thread-") && t.isAlive());
			// Messages posted so far are handled on each round, even while workers still run.
			shadowOf(Looper.getMainLooper()).idle();
			if (!working && condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Clears an interrupt left on this thread, which would make sleep throw at once.
			Thread.interrupted();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}
}
