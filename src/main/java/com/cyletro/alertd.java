/*
 * Fetches one web page on a worker thread, decodes it as Big5, keeps the part between two markers
 * and strips the markup to plain lines. It then posts a message to a handler on the main thread,
 * which shows the text or an error toast. The worker sets the html field before it sends the
 * success message, and printDetails reads it on the main thread, so that order matters.
 */
package com.cyletro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class alertd extends Activity implements Runnable {

	TextView alertText;
	Context context;

	HttpGet get;
	HttpParams httpParameters;
	int timeoutConnection;
	int timeoutSocket;
	DefaultHttpClient httpClient;
	HttpResponse response;
	InputStream inputStream;
	int bytesRead;
	byte[] data;
	ByteArrayBuffer buffer;
	String html;
	String[] fields;

	Message msg;

	/**
	 * Built while the activity is created on the main thread, so handleMessage runs there; it is
	 * the only code here that touches views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message mymsg) {
			if (mymsg.arg1 == 1) {
				printDetails();
			}
			else if (mymsg.arg1 == 5) {
				Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertd);

		context = this;

		alertText = (TextView) this.findViewById(R.id.alerttext1);

		cliked();

	}

	/**
	 * The fetch blocks on the network, so it runs on its own thread through run instead of in
	 * onCreate.
	 */
	public void cliked() {
		Thread workerT = new Thread(this);
		workerT.start();
	}

	public void run() {
		xGETHTML("http://pda.weather.gov.hk/announcc.htm");
	}

	public void xGETHTML(String xURL) {
		try {

				html = "";

				get = new HttpGet(xURL);

				httpParameters = new BasicHttpParams();
				// Connect timeout of 5 s and read timeout of 10 s; when one expires, execute or
				// read throws and the catch shows the toast.
				timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				timeoutSocket = 10000;

				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpClient = new DefaultHttpClient(httpParameters);
				response = httpClient.execute(get);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					inputStream = response.getEntity().getContent();

					data = new byte[1024];

					buffer = new ByteArrayBuffer(1024);

					while ((bytesRead = inputStream.read(data)) != -1) {
						buffer.append(data, 0, bytesRead);
					}

					// Decoding once, after all bytes are gathered, keeps a two-byte character from
					// being split across 1024-byte reads.
					html = new String(buffer.toByteArray(), "BIG5");

					// Both markers must be present: if either is missing, indexOf returns -1 and
					// substring throws, and the catch below shows the error toast.
					html = html.substring(html.indexOf("</u></b></p>"), html.indexOf("</HTML>"));
					
					// Each pair of whitespace characters becomes one space, so a run of four
					// spaces ends as two.
					html = html.replaceAll("(?is)\\s\\s", " ");
					
					html = html.replaceAll("(?is)</?br>", "\n");
					
					// The pattern above allows no slash after br, so the self-closing form needs
					// its own pass.
					html = html.replaceAll("<br/>", "\n");
					
					html = html.replaceAll("(?is)</?p>", "\n");

					html = html.replaceAll("<p/>", "\n");
					
					html = html.replaceAll("<p>", "\n");

					html = html.replaceAll("(?is)&nbsp;", "");

					// Removes each remaining tag that starts with a letter, such as a font tag
					// with attributes; comments start with ! and are left for the next line.
					html = html.replaceAll("(?is)</?[a-z][a-z0-9]*[^<>]*>", "");

					// Without DOTALL the dot stops at a line end, so this cuts from the first
					// opening to the last closing marker on one line.
					html = html.replaceAll("<!--/?.*-->", "");
					
					html = html.replaceAll("\u3000", "");
					
					html = html.trim() ;
					
					// A what of 1 with an arg1 of 1 tells the handler to show the text; an arg1 of
					// 5 shows the error toast, for a bad status or any failure below.
					msg = handler.obtainMessage(1, 1, 0);
					handler.sendMessage(msg);
				}
				else {
					msg = handler.obtainMessage(1, 5, 0);
					handler.sendMessage(msg);

				}

				httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			msg = handler.obtainMessage(1, 5, 0);
			handler.sendMessage(msg);
		}

	}

	public void printDetails() {
		alertText.setText(html);
	}

}
