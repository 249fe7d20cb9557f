/*
 * Shows one of six pictures picked by two separate choices: buttons 1 to 3 pick one of three
 * sources and start a download, while buttons 4 and 5 switch between two sets of URLs without
 * downloading. run() on a worker thread combines nophoto and butno into one URL, and the decoded
 * Drawable reaches the UI thread inside the handler message. Nothing is loaded until one of the
 * first three buttons is pressed.
 */
package com.cyletro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class satellite extends Activity implements Runnable{
        Context context;
		ImageView ssimage;
		Button but1;
		Button but2;
		Button but3;
		Button but4;
		Button but5;
		Message msg;
		InputStream nowphoto;
		/**
		 * 1 or 2 picks the URL set; but4 and but5 change it, and run() reads it on the next
		 * download.
		 */
		int nophoto = 1;
		/**
		 * 1 to 3, set by the first three buttons just before each starts a worker.
		 */
		int butno = 1;
        
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        	setContentView(R.layout.satellite);
        	context = this;
        	ssimage=(ImageView) findViewById(R.id.ssimage);
        	
        	but1 = (Button) findViewById(R.id.sbut1);
            but2 = (Button) findViewById(R.id.sbut2);
            but3 = (Button) findViewById(R.id.sbut3);
            but4 = (Button) findViewById(R.id.sbut4);
            but5 = (Button) findViewById(R.id.sbut5);
            
            // The enabled state mirrors nophoto: the button for the active set is disabled,
            // starting with set 1.
            but4.setEnabled(false);
            but5.setEnabled(true);
            
            but1.setOnClickListener(new OnClickListener(){
            	public void onClick (View v){
            		
            		butno = 1;
            		cliked();
            	}
            });
            but2.setOnClickListener(new OnClickListener(){
            	public void onClick (View v){
            		
            		butno = 2;
            		cliked();
            	}
            });
            but3.setOnClickListener(new OnClickListener(){
            	public void onClick (View v){
            		
            		butno = 3;
            		cliked();
            	}
            });
            // Switching sets does not reload anything; the current picture stays until but1, but2
            // or but3 is pressed again.
            but4.setOnClickListener(new OnClickListener(){
            	public void onClick (View v){
            		nophoto = 1;
            		
            		but4.setEnabled(false);
            		but5.setEnabled(true);
            	}
            });
            but5.setOnClickListener(new OnClickListener(){
            	public void onClick (View v){
            		nophoto = 2;
            		
            		but4.setEnabled(true);
               		but5.setEnabled(false);
            	}
            });
            
            
    	    
        }
        public void cliked(){
        	Thread workerT = new Thread(this);
            workerT.start();
        }
        /**
         * Synchronized, so workers run one at a time, and each reads nophoto and butno only when
         * it gets the lock, which may be after later clicks have changed them.
         */
        public synchronized void run() {
        	if (nophoto  == 1){
        		if (butno == 1){
    	        	xGETPhoto("http://pda.weather.gov.hk/mtsate/mtsat_6.jpg");
        		} else if (butno == 2){
    	        	xGETPhoto("http://pda.weather.gov.hk/fy2d/fy2d_6.jpg");
    	 	    } else if (butno == 3){
    	 	    	xGETPhoto("http://pda.weather.gov.hk/satimg_6.jpg");
    	 		}
        	} else if (nophoto  == 2){
        		if (butno == 1){
    	        	xGETPhoto("http://pda.weather.gov.hk/mtsate/mtsatv_6.jpg");
        		} else if (butno == 2){
    	        	xGETPhoto("http://pda.weather.gov.hk/fy2d/fy2dv_6.jpg");
    	 	    } else if (butno == 3){
    	 	    	xGETPhoto("http://pda.weather.gov.hk/satvimg_6.jpg");
    	 		}
        	}
	    }
	    public void xGETPhoto(String xURL){
	        try {
	        	// The picture is read and decoded here, and handed to the UI thread in the message.
	        	nowphoto = (InputStream) new URL(xURL).getContent();
	        	// The Drawable is created while the message is built, so decoding happens on this
	        	// worker thread before the stream is closed.
	        	msg = handler.obtainMessage(1,1,0,Drawable.createFromStream(nowphoto, "uvimage"));
	        	nowphoto.close();
	        	handler.sendMessage(msg);
	        } catch (IOException e) {
	        	msg = handler.obtainMessage(1,5,0);
	        	handler.sendMessage(msg);
	        }
	    }

    	private Handler handler = new Handler() 
        {
            @Override
            public void handleMessage(Message mymsg) 
            {
            	// For arg1 1 the picture arrives in obj, while arg1 5 carries nothing and only
            	// shows the toast.
            	if (mymsg.arg1 == 1) {
            		ssimage.setImageDrawable((Drawable) mymsg.obj); 
            	} else if (mymsg.arg1 == 5) {
            		Toast.makeText(context,"No network connection!", Toast.LENGTH_SHORT).show();
            	}
            }
        };
}
