/*
 * Shows tropical cyclone charts. A background thread first downloads a cyclone list page, and the
 * UI-thread handler parses it into a spinner of names. Further threads then download one of three
 * PNG charts for the chosen cyclone number. Worker threads and the UI share the fields flag,
 * photoNo, typhoonNo, fields and bitmap, and report through handler messages whose arg1 is 1 for a
 * parsed list, 4 for a loaded image and 5 for a failure. flag starts at 1 and becomes 2 once a
 * list with cyclones is shown, so every later run fetches charts. Tapping the image saves the
 * current chart as a JPEG and opens the touchMain activity.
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
import android.widget.Button;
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
 * Implements Runnable so that each worker thread started by cliked or printDetails runs this
 * activity's run().
 */
public class strom extends Activity implements Runnable {
	
	Button but1,but2,but3;
	Spinner spinner;
	String[] tmp,tpname,tpno,fields;
	String tmptext,typhoonNo,html;
	InputStream nowphoto ;
	
	/**
	 * photoNo selects the chart (1 to 3) and flag selects list mode (1) or chart mode (2); both
	 * are written on the UI thread and read by the worker threads.
	 */
	int photoNo=1,flag;
	ArrayAdapter<String> adapter;
	
	TextView t1;
	Context context;
	ImageView stimage;
	
	HttpResponse response;
	HttpParams httpParameters;
	DefaultHttpClient httpClient;
	HttpGet get;
	int timeoutConnection,timeoutSocket,readCount;
	InputStream inputStream;
	
 	int selectedNo;
 	
 	BitmapFactory.Options bmOptions;
	ByteArrayBuffer buf;
	byte[] data ;
	Message msg ; //反回系統的訊息....
	File vSDCard = null,file; 
	Bitmap bitmap = null;
	OutputStream outStream = null;
    
	/**
	 * Disables all three chart buttons and hides the spinner until a list arrives, then starts the
	 * first fetch; flag must already be 1 before cliked() so that run() asks for the list.
	 */
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    setContentView(R.layout.strom);
	
	flag = 1;
	context = this;
	
	stimage = (ImageView)findViewById(R.id.stimage);
	spinner = (Spinner) findViewById(R.id.stormspinnner1);
	
	// The zoom folder is created first so that the FileOutputStream can open doit.jpg, and the
	// file is flushed and closed before touchMain is started. Every exception here is swallowed,
	// so a failed save does nothing visible.
	stimage.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			try{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				Toast.makeText(context,"Error! Program need SDCard to support!",Toast.LENGTH_LONG).show();
			}
			else {
				vSDCard =  Environment.getExternalStorageDirectory();
			}
	   
			// getParent() plus '/' plus getName() rebuilds the storage directory's own path, e.g.
			// parent /mnt and name sdcard give /mnt/sdcard/.cyleTro/zoom.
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
	
	t1 = (TextView)findViewById(R.id.sttext1);
	
	but1 = (Button)findViewById(R.id.stbut1);
	but2 = (Button)findViewById(R.id.stbut2);
	but3 = (Button)findViewById(R.id.stbut3);
	spinner.setVisibility(View.INVISIBLE);
	
	but1.setEnabled(false);
	but2.setEnabled(false);
	but3.setEnabled(false);
	cliked();

	
	// Each chart button disables itself and enables the other two, so the disabled button marks
	// the chart being shown; photoNo is set before the worker starts because run() reads it.
	but1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			but1.setEnabled(false);
			but2.setEnabled(true);
			but3.setEnabled(true);
			photoNo = 1;
			cliked();
		}
	});
	
	but2.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			but1.setEnabled(true);
			but2.setEnabled(false);
			but3.setEnabled(true);
			photoNo = 2;
			cliked();
		}
	});
	
	but3.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			but1.setEnabled(true);
			but2.setEnabled(true);
			but3.setEnabled(false);
			photoNo = 3;
			cliked();
		}
	});
	
	
 }
	
	
	
	/**
	 * Every call starts a new thread; because run() is synchronized on this activity, overlapping
	 * calls queue instead of running at once.
	 */
	public void cliked() {
	 	Thread workerT = new Thread(this);
	 	workerT.start();
	}
	
	/**
	 * With flag 1 this fetches the list. With flag 2 it fetches the chart picked by photoNo for
	 * typhoonNo. Any other photoNo fetches nothing. One thread at a time runs it, so the last one
	 * started shows the chart chosen last.
	 */
	public synchronized void run(){
		if(flag==1){
			xGETHTML("http://pda.weather.gov.hk/tc_gis_list.html");
		}else if(flag==2){
			if(photoNo==1){
				xGETPhoto("http://www.hko.gov.hk/wxinfo/currwx/nwp_"+typhoonNo+".png");
			}else if(photoNo==2){
				xGETPhoto("http://www.hko.gov.hk/wxinfo/currwx/tc_"+typhoonNo+".png");
			}else if(photoNo==3){
				xGETPhoto("http://www.hko.gov.hk/wxinfo/currwx/zoom_"+typhoonNo+".png");
			}
		}	
	}
	
	/**
	 * Runs on a worker thread. If the data cannot be decoded, decodeStream returns null and code 4
	 * is still sent, so the image view is cleared. An IOException sends code 5 instead, which
	 * shows the storm_no drawable.
	 */
	public void xGETPhoto(String xURL){
  		try{
 			URL myURL = new URL(xURL);   // 伺服器上圖片的位置
 			nowphoto = (InputStream) myURL.getContent();
 			bitmap = BitmapFactory.decodeStream(nowphoto,null,bmOptions);	
 			nowphoto.close();
 			msg = handler.obtainMessage(1,4,0);  //啟動Handler
 			handler.sendMessage(msg);
  		}
 		 catch (IOException e){
 			msg = handler.obtainMessage(1,5,0);  //啟動Handler
 			handler.sendMessage(msg);
 			}
	}
	
	/**
	 * Reads the whole body in 1K chunks and decodes it as BIG5. After every double quote and every
	 * "tc" is removed, the text is split on ';' into fields. Handler code 1 is sent on HTTP
	 * 200, code 5 on any other status or an IOException.
	 */
	public void xGETHTML(String xURL) {
    	try {
			html="";
	  		get = new HttpGet(xURL);
			httpParameters = new BasicHttpParams();
			// Connecting waits up to 5 s and each socket read up to 10 s; a timeout arrives as an
			// IOException and so becomes code 5.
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
				html = (new String(buf.toByteArray(),"BIG5"));
				html=html.replaceAll("\"", "");
				html=html.replaceAll("tc", "");
				fields = html.split(";");
				msg=handler.obtainMessage(1,1,0);  //啟動Handler
				handler.sendMessage(msg);
			}else{
				msg=handler.obtainMessage(1,5,0);  //啟動Handler
				handler.sendMessage(msg);
			}
			httpClient.getConnectionManager().shutdown();
		}catch(IOException e){
			msg=handler.obtainMessage(1,5,0);
			handler.sendMessage(msg);
		}				
	}

	/**
	 * Runs on the UI thread from handler code 1. The first and last ';' fields are skipped, so n
	 * fields give n-2 cyclones: with 4 fields, fields[1] and fields[2] are read. Each entry is
	 * split on ','; its third piece becomes the spinner name, and the text after '=' in its first
	 * piece becomes the cyclone number. For example, 'id=2301,x,NAME' gives NAME and 2301.
	 */
	public void printDetails(){
		try{
			// A list starting with NIL means there is no cyclone, so everything stays hidden or
			// disabled. A first field shorter than three characters, or an entry with too few
			// pieces, throws; the catch swallows it and leaves the screen as it was.
			if(fields[0].substring(0, 3).equals("NIL")){
				t1.setText("現時並沒有熱帶氣旋");
				spinner.setVisibility(View.INVISIBLE);
				but1.setEnabled(false);
				but2.setEnabled(false);
				but3.setEnabled(false);
			}else{
				tpname= new String[fields.length-2];
				tpno= new String[fields.length-2];
				
				for (int j=0;j<fields.length-2; j++){
					tmptext=fields[j+1];
					tmp=tmptext.split(",");
					tpname[j]= tmp[2];
					tmp = tmp[0].split("=");
					tpno[j]= tmp[1];
					
				}
				
				adapter= new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,tpname);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
				t1.setText("熱帶氣旋：");
				spinner.setVisibility(View.VISIBLE);
				but1.setEnabled(false);
				but2.setEnabled(true);
				but3.setEnabled(true);
				// Switching flag to 2 before starting the thread makes this and every later run()
				// fetch charts instead of the list, starting with the first cyclone's.
				flag=2;
				// Index 0 matches the spinner's initial item, so the first chart fetched belongs
				// to the name shown.
				typhoonNo=tpno[0];
				Thread workerT = new Thread(this);
				workerT.start();
			}
		}catch (Exception e) {}
	}
	
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views; only arg1 is examined.
     */
    private Handler handler = new Handler() {
		/** Gets called on every message that is received */
 		public void handleMessage(Message mymsg) {
			if (mymsg.arg1==1){
				printDetails();
			}else if (mymsg.arg1==4){
				 stimage.setImageBitmap(bitmap);
			}else if (mymsg.arg1==5){
		 		stimage.setImageResource(R.drawable.storm_no);
	
			}
		}
	};

	/**
	 * Joins items with their indexes, e.g. {"a","b"} gives " [0] a  [1] b ", and an empty array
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
	
	/**
	 * Choosing a cyclone shows the ncbgn placeholder, resets the buttons to chart 1 and fetches
	 * that chart for the new number.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	 
	    	 typhoonNo = tpno[pos];
	    	 stimage.setImageResource(R.drawable.ncbgn);
	    	 but1.setEnabled(false);
	    	 but2.setEnabled(true);
	    	 but3.setEnabled(true);
	    	 photoNo = 1;
	    	cliked();
		}
	
		public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
		}
	}
}
