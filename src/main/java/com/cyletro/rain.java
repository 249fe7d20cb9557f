/*
 * Shows rainfall maps in two steps: a button picks the one-hour or 24-hour period, a worker thread
 * downloads that period's list of map file names, and the UI thread turns the names into readable
 * times in a spinner. Picking a time starts another worker, which downloads the matching map
 * picture; the handler then shows it in the image view. The flag field decides which of the two
 * downloads run() performs, and it becomes 2 only once a list has been parsed. Tapping the image
 * writes the current bitmap as a JPEG under external storage and then opens touchMain.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Results pass from worker threads to the UI only through the handler, which carries a code in
 * arg1 and, for lists, the period in arg2; the data itself stays in fields such as fields and
 * bitmap.
 */
public class rain extends Activity implements Runnable{
        Context context;
		Button but1;
		Button but2;
		String html;
		HttpGet get;
		HttpParams httpParameters;
		int timeoutConnection;
		int timeoutSocket;
		DefaultHttpClient httpClient;
		HttpResponse rp;
		InputStream is;
		byte[] data;
		int n;
		ByteArrayBuffer buf;
		/**
		 * The '@'-separated pieces of the last fetched list, one map file name each; both the
		 * spinner labels and the picture URL are built from it.
		 */
		String[] fields;
		ImageView stimage;
		String[] tmp;
		String tmptext;
		Message msg;
		InputStream nowphoto;
		BitmapFactory.Options bmOptions;
		String[] tpname;
		File file;
		File vSDCard = null;
        Bitmap bitmap = null;
        OutputStream outStream= null; 
        /**
         * A whole entry of fields, file suffix included, which run() appends to the rainfall
         * directory URL.
         */
        String raintime;
        Spinner spinner;
        int selectedNo;
        ArrayAdapter<String> adapter;
        ArrayList<String> spinnerList;
        TextView t1;
        /**
         * 1 makes run() fetch the name list and 2 makes it fetch the picture for raintime; the
         * buttons reset it to 1, and addArrayToSpinner sets it to 2.
         */
        int flag = 1;
        /**
         * Read on the worker thread in run() and on the UI thread in addArrayToSpinner(), so it
         * picks both the list URL and the date format used to parse that list; the handler parses
         * only a list fetched for it.
         */
        int rainType = 1; //1=1hr, 2=24hr
        
        
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        	setContentView(R.layout.rain);
        	spinnerList = new ArrayList<String>();
        	context = this;
        	stimage=(ImageView) findViewById(R.id.rainimage);
    	    spinner = (Spinner) findViewById(R.id.rainspinnner1);
    	    // touchMain is started only after doit.jpg has been written and closed; an exception
    	    // at any step skips both the save and the viewer without any message.
    	    stimage.setOnClickListener(new OnClickListener(){
    	    	public void onClick (View v){
    	    		try{
    	    		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)){
    	    		    	Toast.makeText(context,"Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
    	    		    } else {
    	    		        vSDCard = Environment.getExternalStorageDirectory();
    	    		    }
    	    		    // The path is rebuilt from the storage directory's parent and name, so it
    	    		    // ends in .cyleTro/zoom; mkdirs also creates .cyleTro if it is missing.
    	    		    File vPath=new File(vSDCard.getParent() + "/" + vSDCard.getName() + "/.cyleTro/zoom");
    					if(!vPath.exists()){
    						vPath.mkdirs();
    					}
    					file = new File(vSDCard.getParent() + "/" + vSDCard.getName() + "/.cyleTro/zoom", "doit.jpg");
    				    if (bitmap == null) return; // nothing loaded yet: no file is opened
    				    outStream = new FileOutputStream(file);
    				    // Quality 100 is the highest JPEG setting, so the saved copy loses as
    				    // little detail as the format allows.
    				    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
    				    outStream.flush();
    				    outStream.close();
    					Intent i= new Intent(context,touchMain.class);
    					startActivity(i);
    	    		} catch (Exception e){
    	    		}
    	    	}
    	    });
    	    t1=(TextView) findViewById(R.id.raintext1);
    	    but1 = (Button) findViewById(R.id.rainbut1);
            but2 = (Button) findViewById(R.id.rainbut2);
            // The spinner stays hidden until a list has been parsed into it.
            spinner.setVisibility(View.INVISIBLE);
            but1.setEnabled(true);
            but2.setEnabled(true);
            but1.setOnClickListener(new OnClickListener(){
            	public void onClick (View v){
            		// After the first press the chosen period's button is disabled, so the same
            		// period can't be requested again until the other one is chosen.
            		but1.setEnabled(false);
                	but2.setEnabled(true);
            		t1.setText("Loading...");
            		// Going back to 1 makes the worker fetch a fresh list instead of a picture
            		// named by the other period's list.
            		flag = 1;
            		rainType = 1;
            		cliked();
            	}
            });
            but2.setOnClickListener(new OnClickListener(){
            	public void onClick (View v){
            		but1.setEnabled(true);
                	but2.setEnabled(false);
            		t1.setText("Loading...");
            		flag = 1;
            		rainType = 2;
            		cliked();
            	}
            });
        }
        /**
         * Each call starts a new thread and nothing stops older ones. The threads run run() one
         * after another, so the last one started reads the latest choice.
         */
        public void cliked(){
        	Thread workerT = new Thread(this);
            workerT.start();
        }
        /**
         * Synchronized on the activity, so overlapping workers take turns, and each one reads flag
         * and rainType when it gets the lock, not when it was started.
         */
        public synchronized void run() {
        	if (flag == 1){
        		switch(rainType){
            	case 1:
            		xGETHTML("http://pda.weather.gov.hk/locspc/android_data/rf_p1hrc.xml");
            		break;
            	case 2:
            		xGETHTML("http://pda.weather.gov.hk/locspc/android_data/rf_p24hrc.xml");
            	}
        	} else if (flag == 2){
        		xGETPhoto("http://www.hko.gov.hk/wxinfo/rainfall/" + raintime);
        	}
	    }
        /**
         * The picture is decoded into the shared bitmap field before arg1 4 is sent, so the
         * handler reads a finished bitmap; bmOptions is never assigned, so decoding uses the
         * default options.
         */
        public void xGETPhoto(String xURL){
	        try {
	        	nowphoto = (InputStream) new URL(xURL).getContent();
	        	bitmap = BitmapFactory.decodeStream(nowphoto, null, bmOptions);
	        	nowphoto.close();
	        	msg = handler.obtainMessage(1,4,0);
	        	handler.sendMessage(msg);
	        } catch (IOException e) {
	        	msg = handler.obtainMessage(1,5,0);
	        	handler.sendMessage(msg);
	        }
	    }
        /**
         * html and fields are set before arg1 1 is sent, so addArrayToSpinner on the UI thread
         * sees the parsed names; a status other than 200, or an I/O error, sends arg1 5 instead.
         */
        public void xGETHTML(String xURL){
	        try {
	        	html="";
	        	get=new HttpGet(xURL);
	        	httpParameters = new BasicHttpParams();
	        	// The connection must open within 5000 ms and each read may wait up to 10000 ms;
	        	// going past either throws an IOException, which leads to the arg1 5 toast.
	        	timeoutConnection = 5000; // 5 seconds
	        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        	timeoutSocket = 10000; // 10 seconds
	        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        	httpClient=new DefaultHttpClient(httpParameters);
	            rp=httpClient.execute(get);
	            if (rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {	            		
		            is = rp.getEntity().getContent();		            
		        	data = new byte[1024];
		        	buf = new ByteArrayBuffer(1024);
		        	// The body is copied 1024 bytes at a time until read returns -1; the
		        	// ByteArrayBuffer grows as needed, so the list is not limited to 1024 bytes.
		        	while ( ( n = is.read(data) ) != -1 ) {
		        		buf.append(data, 0, n);
		        	}
		        	// The whole body is decoded as BIG5 before it is split; a body with no '@'
		        	// gives a single entry.
		        	html = new String(buf.toByteArray(), "BIG5");
		        	fields = html.split("@");
		        	// arg2 is the period the list was fetched for.
		        	msg = handler.obtainMessage(1,1,xURL.endsWith("rf_p24hrc.xml") ? 2 : 1);
		        	handler.sendMessage(msg);
	            } else {
	            	msg = handler.obtainMessage(1,5,0);
		        	handler.sendMessage(msg);
	            }
	            httpClient.getConnectionManager().shutdown();
	        } catch (IOException e) {
	        	Log.d("x", "1: " + e.toString());
	        	msg = handler.obtainMessage(1,5,0);
	        	handler.sendMessage(msg);
	        }
	    }
    	/**
    	 * Built in a field initializer while the activity is being constructed, so it is bound to
    	 * the UI thread's looper, and handleMessage may touch views.
    	 */
    	private Handler handler = new Handler() 
        {
            @Override
            public void handleMessage(Message mymsg) 
            {
            	// Messages are told apart by arg1; what is always 1. A list (arg1 1) for a period no
            	// longer chosen (arg2) is dropped; the chosen one's list follows.
            	if (mymsg.arg1 == 1 && mymsg.arg2 == rainType) {
            		addArrayToSpinner();
            	} else if (mymsg.arg1 == 4) {
            		stimage.setImageBitmap(bitmap);
            	} else if (mymsg.arg1 == 5) {
            		Toast.makeText(context,"No network connection!", Toast.LENGTH_SHORT).show();
            	}
            }
        };
        
        /**
         * Each file name becomes a label by removing the period's prefix and the c.png suffix and
         * reformatting the digits: for 24 hours, rfmap24hrs2100c.png becomes 2100 and then 21:00;
         * for one hour, the twelve digits yyyyMMddHHmm are shown as HH:mm dd/MM/yyyy.
         */
        public void addArrayToSpinner(){
        	try {
        		String replaceType = "";
        		SimpleDateFormat sdf = null, postFormatter = null;
        		switch(rainType){
        		case 1:
            		sdf=new SimpleDateFormat("yyyyMMddHHmm");
            		postFormatter = new SimpleDateFormat("HH:mm dd/MM/yyyy");
            		replaceType = "rfmap";
            		break;
        		case 2:
        			//http://www.hko.gov.hk/wxinfo/rainfall/rfmap24hrs2100c.png
        			sdf=new SimpleDateFormat("HHmm");
        			postFormatter = new SimpleDateFormat("HH:mm");
        			replaceType = "rfmap24hrs";
        			break;
        		}
        		// The list is cleared and a new adapter is built on each call, so the spinner
        		// shows only the names from the most recent list, in the order of fields.
        		spinnerList.clear();
        		// Any entry that does not parse throws; the catch below logs it, the spinner is
        		// left as it was, and flag stays 1.
        		for (int s=0 ; s<fields.length; s++){
        			spinnerList.add(postFormatter.format(sdf.parse(fields[s].replace(replaceType, "").replace("c.png", ""))));
                }
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
                t1.setText("選擇時間：");
                spinner.setVisibility(View.VISIBLE);
                // Set last, so run() switches to picture downloads only after the spinner holds a
                // fully parsed list.
                flag = 2;
        	} catch (Exception e){
    			Log.d("x", "1: " + e.toString());
    		}
        }
        
        /**
         * For {"a","b"} this returns " [0] a  [1] b ", one bracketed index per element; an empty
         * array gives an empty string.
         */
        public String printArray(String[] aa){
        	String a="";
        	for (int i=0; i<aa.length; i++)
        		a+=" ["+i+"] "+aa[i]+" ";
        	return a;
        }
        public class MyOnItemSelectedListener implements OnItemSelectedListener {
            public void onItemSelected(AdapterView<?> parent,
                View view, int pos, long id) {
            	// pos indexes fields, which matches spinnerList order because both were filled
            	// in the same loop.
            	raintime = fields[pos];
            	// Takes the same path as the buttons; with flag at 2, this run fetches the picture
            	// instead of the list.
            	cliked();
            }
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
        }
}
