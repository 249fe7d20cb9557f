/*
 * Shows one of ten chart images picked in a spinner. Each selection stores the position in
 * selectedNo and starts a thread that downloads the image into the bitmap field; a handler on the
 * main thread then shows it in the ImageView or shows a network toast. Tapping the image saves the
 * current bitmap as a JPEG in a hidden folder on external storage and then opens touchMain. bitmap
 * is shared by the download threads, the handler and the click listener.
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
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class eachwearther extends Activity implements Runnable {

	Spinner spinner;
	ImageView ewimage;
	Context context;
	
	InputStream nowphoto;
	/**
	 * Never assigned here, so it stays null and decodeStream uses its default options.
	 */
	BitmapFactory.Options bmOptions;
	int selectedNo;
    File file;
    /**
     * Set only by the click listener, and only when storage is not in the removed state.
     */
    File vSDCard = null; 
	Bitmap bitmap = null;
	OutputStream outStream = null;
	
	
	Message msg;

	private Handler handler = new Handler() {
		public void handleMessage(Message mymsg) {
			if (mymsg.arg1 == 1) {
				ewimage.setImageBitmap(bitmap);
			} else if (mymsg.arg1 == 5) {
				Toast.makeText(context, "No network connection!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eachwearther);

		context=this;
		
		ewimage=(ImageView) this.findViewById(R.id.ewimage);
		
		spinner = (Spinner) findViewById(R.id.ewspinnner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ewplanets_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		ewimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
			        
		            // Only the removed state is tested; any other state, mounted or not, takes the
		            // else branch.
		            if ( Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			            {
			        	   Toast.makeText(context, "Error! Program need SDCard to support!",Toast.LENGTH_LONG).show();
			        		       	
			            }
			            else
			            {
			            	vSDCard = Environment.getExternalStorageDirectory();
			            }
		            
		            File vPath;
		            // Parent plus name rebuilds the storage directory's own path; the folder is
		            // made on the first tap.
		            vPath = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom");
		         	if (!vPath.exists())
		        		vPath.mkdirs();
				        	
		        	// The file name never changes, so each tap overwrites the image saved before.
		        	file = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom", "doit.jpg");
		        	
		        	if (bitmap == null) return; // nothing loaded yet: no file is opened
		        	outStream = new FileOutputStream(file);
		        	// Quality 100 is the highest JPEG quality.
		        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		        	outStream.flush();
		        	outStream.close();
				    				
					Intent i = new Intent(context, touchMain.class);
					startActivity(i);
				} catch (Exception e) {

				}
			}
		});

	}

	public void cliked() {
		Thread workerT = new Thread(this);
		workerT.start();
	}

	/**
	 * Synchronized on the activity, and selectedNo is read only after the lock is taken, so a
	 * thread that waited uses the latest selection: picking 2 then 7 quickly can make both threads
	 * fetch item 7.
	 */
	public synchronized void run() {
		switch(selectedNo) {
		case  0:xGETPhoto("http://pda.weather.gov.hk/tempchk_big.png");break;
		case  1:xGETPhoto("http://pda.weather.gov.hk/humidchk_big.png");break;
		case  2:xGETPhoto("http://pda.weather.gov.hk/maxichk_big.png");break;
		case  3:xGETPhoto("http://pda.weather.gov.hk/minichk_big.png");break;
		case  4:xGETPhoto("http://pda.weather.gov.hk/maxichk-1_big.png");break;
		case  5:xGETPhoto("http://pda.weather.gov.hk/minichk-1_big.png");break;
		case  6:xGETPhoto("http://www.hko.gov.hk/content_elements/regionwx6c.png");break;
		case  7:xGETPhoto("http://pda.weather.gov.hk/windchk_big.png");break;
		case  8:xGETPhoto("http://pda.weather.gov.hk/gustchk_big.png");break;
		case  9:xGETPhoto("http://www.hko.gov.hk/wxinfo/ts/vis/vischk.png");break;
		// Positions past 9 fall back to the same image as position 0.
		default:xGETPhoto("http://pda.weather.gov.hk/tempchk_big.png");break;
		}
		
	}

	public void xGETPhoto(String xURL) {
		try {
				nowphoto = (InputStream) new URL(xURL).getContent();
			    // decodeStream returns null for data it cannot decode; the handler then clears the
			    // view, and the click listener returns before writing a file.
			    bitmap=BitmapFactory.decodeStream(nowphoto,null,bmOptions);
			    nowphoto.close();
			    msg = handler.obtainMessage(1, 1, 0);
				handler.sendMessage(msg);
				
		    }
			catch (IOException e) {

					// arg1 5 makes the handler show the network toast.
					msg = handler.obtainMessage(1, 5, 0);
					handler.sendMessage(msg);

			}
			
			
	}
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    /**
	     * Every selection, including the first automatic one after setAdapter, starts a new
	     * download thread. The threads download one after another, so the last selection sets the
	     * image.
	     */
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	    	selectedNo=pos;
			cliked();
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }
	}
	

}
