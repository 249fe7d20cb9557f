/*
 * Shows one of eleven map pictures, chosen from a spinner whose entries come from the
 * rmnplanets_array resource. Each selection stores the position and starts a worker thread; its
 * run() maps the position to a picture URL and downloads the picture into the shared bitmap field.
 * The handler then shows it on the UI thread, or shows a toast on failure. Tapping the picture
 * saves it as rmn.jpg under external storage and opens touchMain with the extra act set to 1.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class rmn extends Activity implements Runnable{
        Context context;
		ImageView rmnimage;
		Message msg;
		InputStream nowphoto;
		BitmapFactory.Options bmOptions;
		File file;
        File vSDCard = null;
        Bitmap bitmap = null;
        OutputStream outStream= null; 
        Spinner spinner;
        /**
         * Written on the UI thread by the listener and read by the worker in run(); positions 0 to
         * 10 each have their own URL, and any other value falls back to the same picture as 0.
         */
        int selectedNo;
        
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        	setContentView(R.layout.rmn);
        	
        	context = this;
        	rmnimage=(ImageView) findViewById(R.id.rmnimage);
    	    spinner = (Spinner) findViewById(R.id.rmnspinnner1);
            // The entries come from a resource array, so their positions must stay in line with
            // the cases in run().
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.rmnplanets_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            
    	    // touchMain is started only after rmn.jpg has been written and closed; an exception at
    	    // any step skips both without a message.
    	    rmnimage.setOnClickListener(new OnClickListener(){
    	    	public void onClick (View v){
    	    		try{
    	    		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)){
    	    		    	Toast.makeText(context,"Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
    	    		    } else {
    	    		        vSDCard = Environment.getExternalStorageDirectory();
    	    		    }
    	    		    File vPath=new File(vSDCard.getParent() + "/" + vSDCard.getName() + "/.cyleTro/zoom");
    					if(!vPath.exists()){
    						vPath.mkdirs();
    					}
    					// The file name is fixed, so each save overwrites the one before.
    					file = new File(vSDCard.getParent() + "/" + vSDCard.getName() + "/.cyleTro/zoom", "rmn.jpg");
    				    if (bitmap == null) return; // nothing loaded yet: no file is opened
    				    outStream = new FileOutputStream(file);
    				    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
    				    outStream.flush();
    				    outStream.close();
    					Intent i= new Intent(context,touchMain.class);
    					i.putExtra("act", "1");
    					startActivity(i);
    	    		} catch (Exception e){
    	    		}
    	    	}
    	    });
        }
        /**
         * Each selection event starts its own worker thread and none is cancelled; because run()
         * is synchronized, they download one after another, each using selectedNo as it stands
         * when it gets the lock.
         */
        public class MyOnItemSelectedListener implements OnItemSelectedListener {
            public void onItemSelected(AdapterView<?> parent,
                View view, int pos, long id) {
            	selectedNo = pos;
            	cliked();
            }
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
        }
        public void cliked(){
        	Thread workerT = new Thread(this);
            workerT.start();
        }
        public synchronized void run() {
        	switch (selectedNo){
        	case 0: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/rmn_hourlymean_c.png"); break;
        	case 1: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/epcrmn.png"); break;
        	case 2: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/taprmn.png"); break;
        	case 3: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/katrmn.png"); break;
        	case 4: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/ynfrmn.png"); break;
        	case 5: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/tmtrmn.png"); break;
        	case 6: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/stkrmn.png"); break;
        	case 7: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/ktgrmn.png"); break;
        	case 8: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/swhrmn.png"); break;
        	case 9: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/kprmn.png"); break;
        	case 10: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/tbtrmn.png"); break;
        	// The default branch repeats the URL of case 0.
        	default: xGETPhoto("http://www.hko.gov.hk/radiation/ermp/rmn/applet/map/rmn_hourlymean_c.png");
        	}
	        
	    }
        /**
         * Decoding finishes before arg1 1 is sent, so the handler shows a complete bitmap; the
         * message carries no data, because the picture travels through the bitmap field.
         */
        public void xGETPhoto(String xURL){
	        try {
	        	nowphoto = (InputStream) new URL(xURL).getContent();
	        	bitmap = BitmapFactory.decodeStream(nowphoto, null, bmOptions);
	        	nowphoto.close();
	        	msg = handler.obtainMessage(1,1,0);
	        	handler.sendMessage(msg);
	        } catch (IOException e){
	        	// arg1 5 is sent on failure, and the handler shows the network toast.
	        	msg = handler.obtainMessage(1,5,0);
	        	handler.sendMessage(msg);
	        }
	    }
    	/**
    	 * Bound to the UI thread's looper, so views may be changed here; arg1 1 shows the bitmap,
    	 * and codes other than 1 and 5 are ignored.
    	 */
    	private Handler handler = new Handler() 
        {
            @Override
            public void handleMessage(Message mymsg) 
            {
            	if (mymsg.arg1 == 1) {
            		rmnimage.setImageBitmap(bitmap);
            	} else if (mymsg.arg1 == 5) {
            		Toast.makeText(context,"No network connection!", Toast.LENGTH_SHORT).show();
            	}
            }
        };
}
