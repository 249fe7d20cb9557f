/*
 * Downloads a '#'-separated text record on a worker thread when the activity is created, then
 * shows a weather icon and eight lines of text from it. run calls xGETHTML, which fetches the
 * record with a 5 s connect timeout and a 10 s read timeout, decodes the body as UTF-8 and splits
 * it into the shared fields array. The handler runs on the UI thread and calls printDetails when
 * the status is 200; any other status shows an error toast.
 */
package com.cyletro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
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

public class localweather extends Activity implements Runnable{
    TextView t1;
	Message msg;
    DefaultHttpClient httpClient;
    HttpGet get;
    HttpResponse rp;
    InputStream is;
    int timeoutConnection;
    HttpParams httpParameters;
    int timeoutSocket;
    byte[] data;
    ByteArrayBuffer buf;
    int n;
    String html;
    String[] fields;
    ImageView weathericon;
    Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localweather);

		context=this;
		weathericon=(ImageView)findViewById(R.id.weathericon);
		t1=(TextView)findViewById(R.id.text1);
		
        cliked();
	}
	
	public void cliked(){
	       Thread workerT=new Thread(this);
	       workerT.start();
	}
		
	@Override
	public void run() {
		xGETHTML("http://pda.weather.gov.hk/locspc/android_data/flwc.xml");
	}

	public void xGETHTML(String xURL){
    	try {
    		// Reset on each request, so a request that fails leaves html empty.
    		html="";
    		get=new HttpGet(xURL);
    		
    		httpParameters=new BasicHttpParams();		
    		timeoutConnection=5000;
    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    		
    		timeoutSocket =10000;
    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    		
    		httpClient=new DefaultHttpClient(httpParameters);
    		rp=httpClient.execute(get);
    		
    		if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
    			 is=rp.getEntity().getContent();
    			 data=new byte[1024];
    			 buf=new ByteArrayBuffer(1024);
    			 // read returns -1 at end of stream; each pass appends the n bytes just read, and
    			 // the buffer grows past its initial 1024 as needed.
    			 while((n=is.read(data))!=-1){
    				 buf.append(data,0,n);
    			 }
    			 // The whole body is decoded once, after reading, so a multibyte character split
    			 // across two 1024-byte chunks is still decoded correctly.
    			 html=new String(buf.toByteArray(),"UTF-8");
    			 // Fields of the response are separated by '#'
    			 fields = html.split("#");
				 // arg1 1 tells the handler that fields is ready for printDetails.
				 msg=handler.obtainMessage(1,1,0);
				 handler.sendMessage(msg);
				  
    		}else{
				 msg=handler.obtainMessage(1,5,0);
				 handler.sendMessage(msg);
    		}
    		
    		httpClient.getConnectionManager().shutdown();
    	}catch(IOException e) {
    	}
    }

	 private Handler handler=new Handler(){
         @Override
         public void handleMessage(Message mymsg) {
         	if(mymsg.arg1==1){
         		printDetails();
         		}else if(mymsg.arg1==5){
         			Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
			}
	     }
	 };
	 
	 public void printDetails(){
		 try{

			 // fields[0] names the icon: "12" gives drawable "pic12". getIdentifier returns 0 when
			 // no such drawable exists, which falls back to pic0.
			 if(!fields[0].trim().equals("")){
				 int icon = getResources().getIdentifier("pic"+fields[0].trim(), "drawable", getPackageName());
				 weathericon.setImageResource(icon != 0 ? icon : getResources().getIdentifier("pic0", "drawable", getPackageName()));
			 }else{
				 weathericon.setImageResource(getResources().getIdentifier("pic0", "drawable", getPackageName()));
			 }
			}catch(Exception e) {
			 // Any exception, for example fields still being null, also shows pic0.
			 weathericon.setImageResource(getResources().getIdentifier("pic0", "drawable", getPackageName()));
			}
	
			 try{
				 // Needs at least eight entries; fewer throw an index exception, and the catch
				 // shows the reload message instead. Blank lines separate entries 1–3, 4–6 and 7.
				 t1.setText(fields[1]+"\n"+fields[2]+"\n"+fields[3]+"\n\n"+fields[4]+"\n"+fields[5]+"\n"+fields[6]+"\n\n"+fields[7]);
				 }catch(Exception e) {
					 t1.setText("Error!, 請重新載入!");
				}
	 }
	 

	 
	 /**
	  * Joins entries as " [i] value " for each index; for example, {"a","b"} gives " [0] a  [1] b
	  * ", and an empty array gives "".
	  */
	 public String printArray(String[] aa){
		 String a="";
		 for(int i=0;i < aa.length;i++){
			 a+=" ["+i+"] "+ aa[i] +" ";
		 }
		 return a;
	 }
}
