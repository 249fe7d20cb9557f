/*
 * Shows a live weather camera image picked from a spinner and saves it for a separate zoom screen.
 * Each selection stores the position and starts a worker whose run maps it to one image address.
 * xGETPhoto decodes the download into the shared bitmap field and posts a message, and the handler
 * on the UI thread shows the image or reports a network failure. Tapping the image writes the
 * current bitmap as a JPEG under external storage and then opens touchMain.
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

public class weatherphoto extends Activity implements Runnable {
	Context context;
	ImageView wpimage;
	InputStream nowphoto;
	Spinner spinner;
	/**
	 * Spinner position, written on the UI thread and read by run on a worker; positions 0 to 14
	 * pick an address and any other falls back to the one for 0.
	 */
	int selectedNo;
	Message msg;
	File file;
	File vSDCard = null;
	BitmapFactory.Options bmOptions;
	/**
	 * Written by workers in xGETPhoto and read on the UI thread by the handler and the click
	 * listener; null until a download decodes.
	 */
	Bitmap bitmap = null;
	OutputStream outStream = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weatherphoto);
		this.context=this;
		wpimage=(ImageView)findViewById(R.id.wpimage);
		spinner=(Spinner)findViewById(R.id.wpspinnner1);
		 // Item order in planets_array must match the cases in run, because the position alone
		 // picks the image.
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                 this, R.array.planets_array, android.R.layout.simple_spinner_item);
         
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         
        spinner.setAdapter(adapter );
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
		wpimage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				try {
		            // Only MEDIA_REMOVED counts as no card; vSDCard then keeps its earlier value,
		            // null on a first tap, and building the path below throws into the catch,
		            // which shows the same message.
		            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_REMOVED)) 
		            {
		                //No SD card found
		                Toast.makeText(context ,"Error! Program need SDCard to support!"
		                        ,Toast.LENGTH_LONG).show();
		            } else 
		            {
		                //To access device's SD card directory
		                vSDCard = Environment.getExternalStorageDirectory();
		            }
		            /**
		             * getName will fetch the name of folder only (it will fetch MobileFolderName only)
		             * getParent will fetch the path of the folder (it will fetch /sdcard/MobileFolderName)
		             */
		            final File vPath = new File(vSDCard.getParent() + "/" +
		                                        vSDCard.getName()+"/"+".cyleTro/zoom");
		            //If directory does not exists, create it
		            if (!vPath.exists())
		            {
		                // Parent plus name rebuilds the storage directory path, so saves go to its
		                // .cyleTro/zoom subfolder; mkdirs also creates .cyleTro when it is absent.
		                vPath.mkdirs();
		            }
		            // The fixed name doit.jpg means each tap overwrites the previous save.
		            file = new File(vSDCard.getParent() + "/" + vSDCard.getName()+"/"+".cyleTro/zoom",  "doit.jpg");
		            if (bitmap == null) return; // nothing loaded yet: no file is opened
		            outStream = new FileOutputStream(file);
		            // 100 is the highest JPEG quality setting.
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		            outStream.flush();
		            outStream.close();
		            // touchMain starts only after the file is flushed and closed, so the JPEG on
		            // disk is complete by then.
		            Intent i=new Intent(context,touchMain.class);
		            startActivity(i);
		        }
		        catch (Exception e){
		            Toast.makeText(context ,"Error! Program need SDCard to support!"
		                        ,Toast.LENGTH_LONG).show();
		        }
				
			}
			
		});
	}
	
	  public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

          public void onItemSelected(AdapterView<?> parent,
              View view, int pos, long id) {
        	  selectedNo=pos;
        	  cliked();
          }

          public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
          }
    }        
	public void cliked(){
			// Every selection starts a new thread. The threads download one after another, so the
			// last selection sets bitmap.
			Thread workerT=new Thread(this);
			workerT.start();
	}
	/**
	 * selectedNo is read when this run begins, not when its thread was started.
	 */
	public synchronized void run(){
		switch(selectedNo){
		case 0:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/cp1/latest_CP1.jpg");break;
		case 1:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/cch/latest_CCH.jpg");break;
		case 2:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/cce/latest_CCE.jpg");break;
		case 3:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/gsi/latest_GSI.jpg");break;
		case 4:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/lfs/latest_LFS.jpg");break;
		case 5:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/dnl/latest_DNL.jpg");break;
		case 6:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/pe2/latest_PE2.jpg");break;
		case 7:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/slw/latest_SLW.jpg");break;
		case 8:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/tpk/latest_TPK.jpg");break;
		case 9:xGETPhoto( "http://www.hko.gov.hk/wxinfo/aws/hko_mica/hko/latest_HKO.jpg");break;
		case 10:xGETPhoto("http://www.hko.gov.hk/wxinfo/aws/hko_mica/hk2/latest_HK2.jpg");break;
		case 11:xGETPhoto("http://www.hko.gov.hk/wxinfo/aws/hko_mica/wl2/latest_WL2.jpg");break;
		case 12:xGETPhoto("http://www.hko.gov.hk/wxinfo/aws/hko_mica/wgl/latest_WGL.jpg");break;
		case 13:xGETPhoto("http://www.hko.gov.hk/wxinfo/aws/hko_mica/wlp/latest_WLP.jpg");break;
		case 14:xGETPhoto("http://www.hko.gov.hk/wxinfo/aws/hko_mica/tlc/latest_TLC.jpg");break;
		// Out-of-range positions load the same image as position 0.
		default:xGETPhoto("http://www.hko.gov.hk/wxinfo/aws/hko_mica/cp1/latest_CP1.jpg");break;
		}
	}
	public void xGETPhoto(String xURL){
		try {
			nowphoto = (InputStream) new URL(xURL).getContent();
			bitmap=BitmapFactory.decodeStream(nowphoto,null,bmOptions);
			nowphoto.close();
            // what is 1 and arg1 1 signals success; only an IOException leads to arg1 5.
            msg = handler.obtainMessage(1,1,0);
            handler.sendMessage(msg);
		} catch (IOException e) {
			 msg = handler.obtainMessage(1,5,0);
             handler.sendMessage(msg);
		}
	}
	/**
	 * Built with the activity on the UI thread, so view and toast calls run there; bitmap is read
	 * when the message is handled, so it shows whatever the latest download left.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message mymsg){
		if(mymsg.arg1==1){
			wpimage.setImageBitmap(bitmap);	
		}else if(mymsg.arg1==5){
			Toast.makeText(context,"No network connection!", Toast.LENGTH_SHORT).show();
		}
		}
	};
	
}
