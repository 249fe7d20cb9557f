/*
 * Downloads one of four images, chosen by two pairs of buttons, shows it, and on a tap saves the
 * shown image to external storage and opens the touchMain activity. but1 and but2 set butno and
 * start a worker thread through cliked. but3 and but4 set nophoto and swap which of the two is
 * enabled. run maps the pair (nophoto, butno) to a URL, xGETPhoto decodes it into the shared
 * bitmap field, and the handler sets llimage on the UI thread. A tap on the image writes bitmap as
 * a JPEG to a fixed file under .cyleTro/zoom.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class lightning extends Activity implements Runnable{
	/**
	 * Selects the image set: 1 (but3, the starting value) or 2 (but4); run handles only these two
	 * values.
	 */
	int nophoto=1;
	/**
	 * Selects the image within the set: 1 from but1, 2 from but2, set just before each download
	 * starts.
	 */
	int butno=1;
    Button but1,but2,but3,but4;
	InputStream nowphoto;
	BitmapFactory.Options bmOptions;
	ImageView llimage;
	Context context;
    File vSDCard=null;
    File file;
    /**
     * Written by the worker thread in xGETPhoto and read on the UI thread by the handler and the
     * image click listener; stays null until a download succeeds.
     */
    Bitmap bitmap=null;
    OutputStream outStream=null;
	Message msg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lightning);
		context=this;

	    llimage=(ImageView)findViewById(R.id.llimage);
	    but1=(Button)findViewById(R.id.lbut1);
	    but1.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
			    butno=1;
				cliked();
			}	
        });
	    
	    but2=(Button)findViewById(R.id.lbut2);
	    but2.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
			    butno=2;
				cliked();
			}	
        });
	    
	    but3=(Button)findViewById(R.id.lbut3);
	    but4=(Button)findViewById(R.id.lbut4);
	    // Matches the starting nophoto of 1: the button for the current set is disabled and the
	    // other is enabled.
	    but3.setEnabled(false);
     	but4.setEnabled(true);
	    but3.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				nophoto=1;
			    but3.setEnabled(false);
			    but4.setEnabled(true);
			}	
        });
	 
     	but4.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
			    nophoto=2;
			    but3.setEnabled(true);
			    but4.setEnabled(false);
			}	
        });
     	
	    // Saves the current image to the SD card and opens it in the zoom view
	    llimage.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
		    	try{
			    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
                    Toast.makeText(context, "Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
	                }
	                else
	                {
	                    vSDCard = Environment.getExternalStorageDirectory();
	                }
	                // Parent plus name of the storage directory is that directory itself, so the
	                // hidden subfolder is created directly inside it.
	                File f = new File (vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom");

	                if(!f.exists() ){  
	                f.mkdirs();
	                }
	                
			    	file=new File (vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom","doit.jpg");
			    	if (bitmap == null) return; // nothing loaded yet: no file is opened
			    	outStream=new FileOutputStream(file);
			    	// Quality 100 is the highest JPEG setting; the file is overwritten on every
			    	// tap.
			    	bitmap.compress(Bitmap.CompressFormat.JPEG,100,outStream);
					outStream.flush();
					outStream.close();
		       	    // Started only after the stream is flushed and closed, so the file is complete
		       	    // when the next activity opens.
		       	    Intent i=new Intent(context,touchMain.class);
				    startActivity(i);
		    	}catch(Exception e){
		    		
		    	}
			}
		});
	}
	
	/**
	 * Each click starts a new thread. The threads download one after another, so the last click's
	 * image is shown last.
	 */
	public void cliked(){
	       Thread workerT=new Thread(this);
	       workerT.start();
	}

	/**
	 * Synchronized on the activity, so when clicks come quickly the worker threads download one at
	 * a time instead of overlapping.
	 */
	@Override
	public synchronized void run() {
		// nophoto and butno are read when run holds the lock, not when the click happened; for
		// example, nophoto 2 with butno 1 picks the TC_HK_CC image.
		if(nophoto==1){
			if(butno==1){
				xGETPhoto("http://pda.weather.gov.hk/TC_HK_CG.jpg");
			}else if(butno==2){
				xGETPhoto("http://pda.weather.gov.hk/TC_GD_CG.jpg");
			}
		}else if(nophoto==2){
			if(butno==1){
				xGETPhoto("http://pda.weather.gov.hk/TC_HK_CC.jpg");	
			}else if(butno==2){
				xGETPhoto("http://pda.weather.gov.hk/TC_GD_CC.jpg");		
			}
		}
	}
	 
	public void xGETPhoto(String xURL){
   	    try {
    	        nowphoto=(InputStream)new URL(xURL).getContent();
    	        bitmap=BitmapFactory.decodeStream(nowphoto, null, bmOptions);
    	        nowphoto.close();
    	    	// arg1 carries the result code read by handleMessage: 1 means bitmap holds the new
    	    	// image.
    	    	msg=handler.obtainMessage(1,1,0);
    	    	handler.sendMessage(msg);
    	    } catch (IOException e1) {
    	    	// arg1 5 triggers the network toast; only IOException is handled here.
    	    	msg=handler.obtainMessage(1,5,0);
    	    	handler.sendMessage(msg);
    	    }
	}
	
	 /**
	  * Created on the UI thread, so handleMessage runs there and may set the image; arg1 5 shows
	  * the network toast.
	  */
	 private Handler handler=new Handler(){
         @Override
         public void handleMessage(Message mymsg) {
         	if(mymsg.arg1==1){
         		llimage.setImageBitmap(bitmap);
        	 }else if(mymsg.arg1==5){
         		Toast.makeText(context,"No network connection!", Toast.LENGTH_SHORT).show();
        	 }
	     }
	 };
}
