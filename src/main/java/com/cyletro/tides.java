/*
 * Shows tide information for the spinner's selected entry. Position 0, and any unlisted one,
 * downloads a '#'-separated text feed whose sunrise, sunset, moon and tide times fill eight text
 * views; positions 1 to 11 each download one tide chart image. Each selection starts a worker
 * thread that runs the synchronized run(), which stores its result in the shared fields or bitmap.
 * It then posts a handler message whose arg1 is 1 for text, 2 for an image and 5 for a failure. On
 * the UI thread the handler shows either the text views or the image and hides the other. Tapping
 * the image saves the last bitmap as a JPEG and opens the touchMain activity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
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

/**
 * Implements Runnable so that cliked() can hand this activity to a new thread.
 */
public class tides extends Activity implements Runnable {
	 
	Spinner spinner; 
	/**
	 * t9 and t10 are only shown and hidden; printDetails writes text only to t1 through t8.
	 */
	TextView t1,t2,t3,t4,t5,t6,t7,t8,t9,t10;
	ImageView tiimage;
	InputStream nowphoto ;
	String html,newss[];
	String[] tmp,fields;
	HttpResponse response;
	HttpParams httpParameters;
	DefaultHttpClient httpClient;
	HttpGet get;
	int timeoutConnection,timeoutSocket,readCount;
	InputStream inputStream;
 	int selectedNo;
 	
	Context context;
 	BitmapFactory.Options bmOptions;
	ByteArrayBuffer buf;
	byte[] data ;
	Message msg ; //反回系統的訊息....
	File vSDCard = null,file; 
	Bitmap bitmap = null;
	OutputStream outStream = null;
    
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    setContentView(R.layout.tides);
	
	context = this;

	t1= (TextView)findViewById(R.id.tt1);
	t2= (TextView)findViewById(R.id.tt2);
	t3= (TextView)findViewById(R.id.tt3);
	t4= (TextView)findViewById(R.id.tt4);
	// From here the ids do not follow the names: t5 to t8 bind tt6 to tt9, t9 binds tt0 and t10
	// binds tt5.
	t5= (TextView)findViewById(R.id.tt6);
	t6= (TextView)findViewById(R.id.tt7);
	t7= (TextView)findViewById(R.id.tt8);
	t8= (TextView)findViewById(R.id.tt9);
	t9= (TextView)findViewById(R.id.tt0);
	t10= (TextView)findViewById(R.id.tt5);

	tiimage = (ImageView) findViewById(R.id.tiimage);
	spinner = (Spinner) findViewById(R.id.tispinnner1);
	// The order of tiplanets_array must match the cases in run(), because the selected position is
	// used directly as the case number.
	ArrayAdapter<CharSequence> adapter	= ArrayAdapter.createFromResource(this,R.array.tiplanets_array,android.R.layout.simple_spinner_item);

	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
	spinner.setAdapter(adapter);
	spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	// Follows the same save path as in strom: the bitmap last downloaded is written as doit.jpg at
	// JPEG quality 100 into .cyleTro/zoom on external storage before touchMain starts, and any
	// exception is swallowed.
	tiimage.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			try{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				Toast.makeText(context,"Error! Program need SDCard to support!",Toast.LENGTH_LONG).show();
		
			}else {
				vSDCard =  Environment.getExternalStorageDirectory();
			}
	   
			File vPath = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom");
			if(!vPath.exists())    vPath.mkdirs();
	   
			file = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom", "doit.jpg");
			if (bitmap == null) return; // nothing loaded yet: no file is opened
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
	   
			Intent i = new Intent(context, touchMain.class);
 			startActivity(i);
	   
			} catch (Exception e) {}
			}
		});

	    // The first fetch uses selectedNo's default of 0, which is the text feed.
	    cliked();
	}
	                                                                                                   
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * selectedNo is written on the UI thread before the worker starts; each queued thread
		 * reads whatever value is current when it gets the lock.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
 			selectedNo = pos;
 			cliked();
		}
		
		public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
		}
	}
	
	/**
	 * Each call starts a fresh thread; because run() is synchronized, two downloads never run at
	 * once.
	 */
	public void cliked() {
 		Thread workerT = new Thread(this);
		workerT.start();
	}
	
	/**
	 * Position 0 and any position not listed fall back to the text feed. One thread at a time runs
	 * it, so the last one started shows the latest selection.
	 */
	public synchronized void run(){
		switch (selectedNo){
		case 0: xGETHTML("http://pda.weather.gov.hk/locspc/android_data/astro_tide.xml");break;
		case 1: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_wl.gif");break;
		case 2: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_clk.gif");break;
		case 3: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_cc.gif");break;
		case 4: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_klw.gif");break;
		case 5: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_ct8.gif");break;
		case 6: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_mw.gif");break;
		case 7: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_qb.gif");break;
		case 8: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_sp.gif");break;
		case 9: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_tmw.gif");break;
		case 10: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_tp.gif");break;
		case 11: xGETPhoto("http://pda.weather.gov.hk/locspc/data/img/tide/hko_tb.gif");break;
		default:xGETHTML("http://pda.weather.gov.hk/locspc/android_data/astro_tide.xml");break;
		}
		
	}
	
	/**
	 * Runs on a worker thread. A 200 response is read fully and split into fields before code 1 is
	 * sent, so printDetails sees the new fields. Any other status, or an IOException, sends code
	 * 5, whose handler hides all views and shows an error toast. Timeouts are 5 s to connect and
	 * 10 s per read.
	 */
	public void xGETHTML(String xURL) {
    	try {
			html="";
	  		get = new HttpGet(xURL);
			httpParameters = new BasicHttpParams();
			timeoutConnection = 5000; // milliseconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
			timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			httpClient = new DefaultHttpClient(httpParameters);
			response= httpClient.execute(get);
				
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = response.getEntity().getContent();								
				data = new byte[1024]; // Read 1K at a time
				buf = new ByteArrayBuffer(1024);
				while((readCount=inputStream.read(data))!=-1) {
					buf.append(data, 0, readCount);
				}					
				// The body is decoded as BIG5 and split on '#' with no further cleanup.
				// printDetails expects at least 12 fields; empty trailing ones are kept.
				html = (new String(buf.toByteArray(),"BIG5"));
	
				fields = html.split("#", -1);

				msg=handler.obtainMessage(1,1,0);  //啟動Handler
				handler.sendMessage(msg);
				
			}else{
				msg=handler.obtainMessage(1,5,0);  //啟動Handler
				handler.sendMessage(msg);
			}
			httpClient.getConnectionManager().shutdown();
		}catch(IOException e){
			msg=handler.obtainMessage(1,5,0);  //啟動Handler
			handler.sendMessage(msg);
		}				

}
	
	/**
	 * Code 2 is sent even when decodeStream returns null for data it cannot decode, and the image
	 * view is then cleared; only an IOException sends code 5.
	 */
	public void xGETPhoto(String xURL){
	try{
			URL myURL = new URL(xURL);   // 伺服器上圖片的位置
			nowphoto = (InputStream) myURL.getContent();
			bitmap = BitmapFactory.decodeStream(nowphoto,null,bmOptions);	
			nowphoto.close();
			msg = handler.obtainMessage(1,2,0);  //啟動Handler
			handler.sendMessage(msg);
		}catch (IOException e){
			msg = handler.obtainMessage(1,5,0);  //啟動Handler
			handler.sendMessage(msg);
		}
	}

	/**
	 * Fields 0 to 3 are times in HHMM form shown as HH:MM, e.g. '0613' becomes '06:13'. Fields 4
	 * to 11 come in pairs of height then time, and each pair shows the time followed by the height
	 * in metres. For example, fields[4]='0.8' and fields[5]='0245' give '02:45 - 0.8米'. An empty
	 * time shows '---'.
	 */
	public void printDetails(){

		try{	
		if(!fields[0].equals("")){	
			// A non-empty field shorter than four characters, or a feed with fewer than twelve
			// fields, throws; the catch ends the method, so later rows keep the text they had
			// before.
			t1.setText("日出時間: "+fields[0].substring(0,2)+":"+fields[0].substring(2,4));
		}else{
			t1.setText("日出時間: ---");
		}
		
		if(!fields[1].equals("")){	
			t2.setText("日落時間: "+fields[1].substring(0,2)+":"+fields[1].substring(2,4));
		}else{
			t2.setText("日落時間: ---");
		}	

		if(!fields[2].equals("")){	
			t3.setText("月出時間: "+fields[2].substring(0,2)+":"+fields[2].substring(2,4));
		}else{
			t3.setText("月出時間: ---");
		}	
		
		if(!fields[3].equals("")){	
			t4.setText("月落時間: "+fields[3].substring(0,2)+":"+fields[3].substring(2,4));
		}else{
			t4.setText("月落時間: ---");
		}	
		// Index 4 holds the height and index 5 the time, so the emptiness test is on the time; the
		// four pairs alternate between the 退潮 and 漲潮 labels.
		if(!fields[5].equals("")){	
			t5.setText("退潮時間: "+fields[5].substring(0,2)+":"+fields[5].substring(2,4)+" - "+fields[4]+"米");
		}else{
			t5.setText("退潮時間: ---");
		}	
		if(!fields[7].equals("")){	
			t6.setText("漲潮時間: "+fields[7].substring(0,2)+":"+fields[7].substring(2,4)+" - "+fields[6]+"米");
		}else{
			t6.setText("漲潮時間: ---");
		}	
		if(!fields[9].equals("")){	
			t7.setText("退潮時間: "+fields[9].substring(0,2)+":"+fields[9].substring(2,4)+" - "+fields[8]+"米");
		}else{
			t7.setText("退潮時間: ---");
		}	
		if(!fields[11].equals("")){	
			t8.setText("漲潮時間: "+fields[11].substring(0,2)+":"+fields[11].substring(2,4)+" - "+fields[10]+"米");
		}else{
			t8.setText("漲潮時間: ---");
		}	
		}catch (Exception e) {}
	}
		
    /**
     * Created on the main thread along with the activity, so its messages are handled there.
     */
    private Handler handler = new Handler() {
 	public void handleMessage(Message mymsg) {
			if (mymsg.arg1==1){
				 t1.setVisibility(View.VISIBLE);
				 t2.setVisibility(View.VISIBLE);
				 t3.setVisibility(View.VISIBLE);
				 t4.setVisibility(View.VISIBLE);
				 t5.setVisibility(View.VISIBLE);
				 t6.setVisibility(View.VISIBLE);
				 t7.setVisibility(View.VISIBLE);
				 t8.setVisibility(View.VISIBLE);
				 t9.setVisibility(View.VISIBLE);
				 t10.setVisibility(View.VISIBLE);
				 // The image is hidden before printDetails fills the text views, so an earlier
				 // chart never shows under the text.
				 tiimage.setVisibility(View.INVISIBLE);
				printDetails();
			}else if (mymsg.arg1==2){
 				// Code 2 does the reverse of code 1: it hides the ten text views, shows the image
 				// and sets the bitmap.
 				t1.setVisibility(View.INVISIBLE);
				 t2.setVisibility(View.INVISIBLE);
				 t3.setVisibility(View.INVISIBLE);
				 t4.setVisibility(View.INVISIBLE);
				 t5.setVisibility(View.INVISIBLE);
				 t6.setVisibility(View.INVISIBLE);
				 t7.setVisibility(View.INVISIBLE);
				 t8.setVisibility(View.INVISIBLE);
				 t9.setVisibility(View.INVISIBLE);
				 t10.setVisibility(View.INVISIBLE);
				 tiimage.setVisibility(View.VISIBLE);
				 tiimage.setImageBitmap(bitmap);
			}else if (mymsg.arg1==5){
				 // Code 5 hides all eleven views and shows a short error toast.
				 t1.setVisibility(View.INVISIBLE);
				 t2.setVisibility(View.INVISIBLE);
				 t3.setVisibility(View.INVISIBLE);
				 t4.setVisibility(View.INVISIBLE);
				 t5.setVisibility(View.INVISIBLE);
				 t6.setVisibility(View.INVISIBLE);
				 t7.setVisibility(View.INVISIBLE);
				 t8.setVisibility(View.INVISIBLE);
				 t9.setVisibility(View.INVISIBLE);
				 t10.setVisibility(View.INVISIBLE);
				 tiimage.setVisibility(View.INVISIBLE);
				 Toast.makeText(context,"error",Toast.LENGTH_SHORT).show();}
	}
};

	/**
	 * Labels each item with its index, e.g. {"x","y"} gives " [0] x  [1] y ", and an empty array
	 * gives an empty string.
	 */
	public String printArray(String[] items) {
		String temp1 = "";
		for (int i = 0; i < items.length; i++)
		{
		    temp1 = temp1 + " [" + i + "] " + items[i] + " ";
		}
	    return temp1;
	}
	
}
