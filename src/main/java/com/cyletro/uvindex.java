/*
 * Shows a UV reading and a UV chart fetched from the network. onCreate wires the views and starts
 * a worker thread whose run first downloads a '#'-separated text and splits it into fields, then
 * downloads and decodes the chart image into bitmap. Each step posts a message to handler, which
 * picks an action by arg1 to fill the two text views, show the image or toast an error. Tapping
 * the image saves bitmap as a JPEG in the zoom folder on external storage and opens touchMain.
 */
package com.cyletro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class uvindex extends Activity implements Runnable {
	Bitmap bitmap;
	InputStream nowphoto;
	byte[] data;
	Message msg;
	InputStream is;
	ByteArrayBuffer buf;
	int n,timeoutSocket,timeoutConnection;
	HttpGet get;
	HttpResponse rp;
	HttpParams httpParameters;
	DefaultHttpClient httpClient;
	String html;
	ImageView uvimage;
	TextView t2,t4;
	String[] fields;
	Context context;
	File file;
	File vSDCard = null;
	OutputStream outStream = null;
	BitmapFactory.Options bmOptions;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage may update views; senders set what to 1 and choose the action with arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message mymsg) {
			if (mymsg.arg1 == 1)// printDetails
			{
				printDetails();
			}else if (mymsg.arg1 == 4) // img
			{
				uvimage.setImageBitmap(bitmap);
			}else if (mymsg.arg1 == 5) // error
			{
				Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
			}
		}
	};//handler
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uvindex);
		context = this;

		uvimage=(ImageView)findViewById(R.id.uvimage);
		t2=(TextView)findViewById(R.id.uvtext2);
		t4=(TextView)findViewById(R.id.uvtext4);

		uvimage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				try
				{
		   			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
        			{
            			Toast.makeText(context, "Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
	        			}else
        			{   //--- get the SDCard path
            			vSDCard = Environment.getExternalStorageDirectory();
        			}

		   			// The storage root's parent and name together rebuild the root's own path,
		   			// under which the zoom folder lives.
		   			File testForFile = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom");
	        			if (!testForFile.exists())
	        			{
	        				// mkdirs also creates any missing parent folders such as .cyleTro.
	        				testForFile.mkdirs(); //--- create the zoom folder
	        			}

			   		//--- save the pic into sdcard "/.cyleTro/zoom/doit.jpg"
			        file = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom", "doit.jpg");  	        	

        			// Save the image
            			if (bitmap == null) return; // nothing loaded yet: no file is opened
            			// Opening the stream creates doit.jpg or truncates an earlier copy.
            			outStream = new FileOutputStream(file);
            			// The tapped chart is written to doit.jpg so the zoom screen, which reads
            			// that file, can show it.
            			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        			// Quality 100 above is the highest JPEG setting; the stream is flushed and
        			// closed before the next screen opens.
        			outStream.flush();
        			outStream.close();
				
				// ---Intent Call!!!---
				Intent i = new Intent(context, touchMain.class);
				// An exception at any earlier step skips this launch, and the catch below discards
				// it without a message.
				startActivity(i);
				}catch(Exception e)
		   			{}
				
			}//onClick
		});     
		
		// The download starts right away, so the views keep their layout defaults until the
		// handler's messages arrive.
		cliked();
	}

	public void cliked() {
		Thread workerT = new Thread(this);
		workerT.start();
	}
     
	@Override
	public void run() {
		// The text is fetched before the image, one after the other on this worker thread, so
		// fields is set before message 1 is posted.
		xGETHTML("http://pda.weather.gov.hk/locspc/android_data/uvIndexc.xml");
		xGETPhoto("http://www.hko.gov.hk/wxinfo/uvindex/today.png");
	}
	
	//--- Get the UV index photo
	public void xGETPhoto(String xURL){
		try {
			nowphoto = (InputStream) new URL(xURL).getContent();
			// decodeStream returns null for data it cannot decode, and the success message is
			// still sent, so the image view then receives null.
			bitmap = BitmapFactory.decodeStream(nowphoto, null, bmOptions);
			nowphoto.close();
			msg = handler.obtainMessage(1, 4, 0);// creat message
			handler.sendMessage(msg);// send message

		} catch (IOException e1) {
			// Only IOException is caught; arg1 5 makes the handler show the error toast.
			msg = handler.obtainMessage(1, 5, 0);// error
			handler.sendMessage(msg);// send message
		}
	}

	//-- GET fields
	public void xGETHTML(String xURL) {
		try {
			html = "";
			get = new HttpGet(xURL);
			httpParameters = new BasicHttpParams();
			// Connecting may take up to 5000 ms and each read may wait up to 10000 ms before
			// failing with an IOException handled below.
			timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);

			rp = httpClient.execute(get);
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = rp.getEntity().getContent();

				data = new byte[1024];
				buf = new ByteArrayBuffer(1024);
				// Reads up to 1024 bytes at a time and appends only the n bytes actually read,
				// until read returns -1 at end of stream.
				while ((n = is.read(data)) != -1) {
					buf.append(data, 0, n);
				}
				html = new String(buf.toByteArray(), "UTF-8");
				// Splitting on '#' gives one field per segment; e.g. "a#b#c" yields three fields,
				// of which printDetails shows the first two.
				fields = html.split("#");
				msg = handler.obtainMessage(1, 1, 0);// creat message
				handler.sendMessage(msg);// send message
			} else {
				msg = handler.obtainMessage(1, 5, 0);// error
				handler.sendMessage(msg);// send message
			}
			// Shutting down the manager releases the connection, but this is skipped when execute
			// or reading throws.
			httpClient.getConnectionManager().shutdown();
		} catch (IOException e) {
			msg = handler.obtainMessage(1, 5, 0);// error
			handler.sendMessage(msg);// send message
		}
	}

	public void printDetails(){
		try{
			// If the fetch failed, fields is still null and the catch leaves both texts unchanged;
			// with a single field, t2 is set before fields[1] throws.
			if(fields[0].equals("//")) //--- "//" means no data (NIL)
			{
				t2.setText("0");
				t4.setText("NIL");
			}else{
				t2.setText(fields[0]);
				t4.setText(fields[1]);
			}//ifnull
		}catch(Exception e)
		{}
	}

	
	/**
	 * Joins the entries with their indexes; e.g. {"x","y"} gives " [0] x  [1] y ".
	 */
	public String printArray(String[] aa){
		String a="";
		
		for(int i=0;i<aa.length;i++){
			a=(a+" ["+i+"] "+aa[i]+" ");
		}
		
		return a;
	}//printArray

}// class
