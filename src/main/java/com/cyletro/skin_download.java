/*
 * Downloads themes from a server into external storage and shows them in a list. A single run()
 * method branches on the field flag, and three threads run it. flag 1 reads the theme list. The
 * handler then calls setData, which sets flag 2 so that the theme previews are fetched. setFinal
 * then fills the list, and a click sets flag 3 so that that theme's files are downloaded. Each
 * step is set up on the UI thread before its thread starts. The steps share the download state
 * held in fields (bitmap, file, outStream, the HTTP objects), and the methods that touch it are
 * synchronized on the activity.
 */
package com.cyletro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class skin_download extends Activity implements Runnable{
	
	/**
	 * themename and themeImage are read by list position, so the two lists pair up by index; case
	 * 2 adds one image per name, in the same order.
	 */
	public ArrayList<String> themename 		= new ArrayList<String>();
	public ArrayList<Bitmap> themeImage 	= new ArrayList<Bitmap>();
	
	/**
	 * These files are fetched from each theme's server folder and saved as PNG under the same
	 * names; the length of the array is also the progress bar's maximum.
	 */
	String downloadList[] = {"am.png","pm.png","background.png","background-land.png","dots.png","number_0.png","number_1.png","number_2.png","number_3.png","number_4.png","number_5.png","number_6.png","number_7.png","number_8.png","number_9.png"};
	File vSDCard 			= null;
	File main_Path 			= null;
	File file 				= null;
	String type[],themeT[],iconT[];
	String str;
	ListView	l1;
	URL 		url1;
	URL 		url2;
	URL 		url3; 

	String link_url			= "http://203.0.113.10/~example/cyletro/";
	String path_url			= link_url+"theme/";
	/**
	 * Chooses the branch run() takes: 1 reads the list, 2 fetches previews, 3 downloads a theme.
	 * It is set before each thread starts.
	 */
	int 	flag			= 0;
	/**
	 * Index into themename of the theme that case 3 downloads.
	 */
	int 	selectedDownload= 0;
	int 	listy			= 0;
	
	Bitmap 	bitmap 			= null;
	OutputStream outStream	= null;
	
	HttpGet httpRequest		= null;	
    HttpClient httpclient	= null;
    HttpResponse response	= null;
    HttpEntity entity		= null;
    BufferedHttpEntity bufHttpEntity = null;
    InputStream is;
    BufferedReader	in;
	
	Context context;
	Thread myT1,myT2,myT3;
	ProgressDialog MyDialog,mProcessDialog;
	Message msg;
	Runnable ra;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_list);
		// The server is a setting, "link_url", that defaults to the address above.
		link_url=PreferenceManager.getDefaultSharedPreferences(this).getString("link_url", link_url);
		path_url=link_url+"theme/";
		// All three threads run this same activity's run(); only flag tells their work apart.
		ra=this;
		myT1=new Thread(ra);
		myT2=new Thread(ra);//DOWNLOAD THEME PREVIEWS
		myT3=new Thread(ra);//DOWNLOAD!
		
		context 	= this;
		l1=(ListView) findViewById(R.id.ListView01);
		
		// Stays up until setFinal or a failure message dismisses it.
		MyDialog = ProgressDialog.show(skin_download.this, "Downloading List", " Loading. Please wait ... ", true);
		flag=1;
		myT1.start();		
	}
	
	/**
	 * Returns whatever object URL.getContent yields for the address; a malformed address or failed
	 * connection throws.
	 */
	public Object fetch(String address)throws Exception
	{
        URL url= new URL(address);
        Object content=url.getContent();
        return content;
    }
	
	@Override
	public synchronized void run() 
	{
		// flag is read once on entry, so each thread acts on the value set just before it started.
		switch(flag)
		{
			case 1:
				try
				{	
					url1 = new URL(link_url+"mylist.txt");
				    in =new BufferedReader(new InputStreamReader(url1.openStream()), 8192);
				    // Only the first line is kept; setData splits it on "@" and then ";".
				    str =in.readLine();
				    
				    in.close();
				    // obtainMessage(what, arg1, arg2): the handler switches on arg1, where 1 means
				    // list read, 2 previews ready, 3 failure and 4 download done.
				    msg=handler.obtainMessage(1,1,0);
					handler.sendMessage(msg);
				}
				catch(Exception e){
					msg=handler.obtainMessage(1,3,0);
					handler.sendMessage(msg);
					
				}
				break;
			case 2:
				int y;
			    try
			    {
			    	for(y=0;y<themename.size();y++)
			    	{
			    		// A theme named "blue" gives path_url + "blue/blue.jpg". getImageGET
			    		// returns null instead of throwing, so a missing preview still adds an
			    		// entry and keeps both lists aligned.
			    		url2 = new URL(path_url+themename.get(y).trim()+"/"+themename.get(y).trim()+".jpg");
			    		themeImage.add(getImageGET(url2));
			    	}
			    	msg=handler.obtainMessage(1,2,0);
					handler.sendMessage(msg);
				}
			    catch (Exception e) 
				{
			    	e.printStackTrace();
					msg=handler.obtainMessage(1,3,0);
					handler.sendMessage(msg);
				}
				break;
			case 3://DOWNLOAD!
				try
				{
					// The preview is saved first as JPEG, then every file in downloadList as PNG.
					// Both save methods wrap any failure in a RuntimeException, which the catch
					// below receives.
					url3 = new URL(path_url+themename.get(selectedDownload).trim()+"/"+themename.get(selectedDownload).trim()+".jpg");
		    		bitmap=getImageGET(url3);
		    		saveIndexImage();
					for(y=0;y<downloadList.length;y++)
					{
						url3 = new URL(path_url+themename.get(selectedDownload).trim()+"/"+downloadList[y]);	    		
			    		bitmap=getImageGET(url3);
			    		saveDownloadImage(y);					
					}
					msg=handler.obtainMessage(1,4,0);
					handler.sendMessage(msg);
				}
				catch (final Exception e) 
				{
					// main_Path here is the theme folder that the click listener created.
					mProcessDialog.dismiss();
					// The unfinished theme folder goes, so that it does not count as installed.
					for (File partial : main_Path.listFiles()) partial.delete();
					main_Path.delete();
					// This runs on a worker thread, so the toast is posted to the UI thread.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
					msg=handler.obtainMessage(1,3,0);
					handler.sendMessage(msg);
								
				}
				break;
				
		}
	}
	/**
	 * Builds a fresh client for each call, buffers the whole response body, then decodes it. Any
	 * exception, or a body that is not an image, yields null.
	 */
	public synchronized Bitmap getImageGET(URL url)
	{
		Bitmap bitmap=null;			
		try
		{
			httpRequest = new HttpGet(url.toURI());	
			httpclient = new DefaultHttpClient();
			response = httpclient.execute(httpRequest);	        
			entity = response.getEntity(); 
			bufHttpEntity = new BufferedHttpEntity(entity);
			is = bufHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(is);
			// Reached only on success; decoding has already read the buffered bytes.
			httpclient.getConnectionManager().shutdown();
		}
		catch(Exception e){
		}	
		return bitmap;
	}	
	
	/**
	 * Writes the shared bitmap, last set by getImageGET, as a quality-100 JPEG named after the
	 * theme. A null bitmap or a failed write ends in a RuntimeException.
	 */
	public synchronized void saveIndexImage(){
		
		try 
    	{  	  
			file = new File(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/" + themename.get(selectedDownload), themename.get(selectedDownload).trim()+ ".jpg");
			// Stops a name such as "../x" from writing outside the theme folder.
			if(!isInsideThemeFolder(file))
			{
				throw new IOException("Invalid theme name: " + themename.get(selectedDownload));
			}
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
		}
		catch (Exception e) 
		{
			// A preview that could not be fetched or written fails the download too.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * fileIndex selects the name from downloadList. Each successful save moves the progress bar
	 * one step.
	 */
	public synchronized void saveDownloadImage(int fileIndex){
	
		try 
    	{
			String downloadName = themename.get(selectedDownload);
			file = new File(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/" + downloadName , downloadList[fileIndex]);
			if(!isInsideThemeFolder(file))
			{
				throw new IOException("Invalid theme name: " + downloadName);
			}
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();

			// One step per file: the bar is full when the last file is saved.
			mProcessDialog.incrementProgressBy(1);
		}
		catch (Exception e) 
		{
			// A file that could not be fetched or written fails the whole download.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Compares canonical paths, with the separator appended to the base, so the base folder itself
	 * and a sibling such as "themeX" both fail. For example, "a/../../x" resolves to
	 * data/cyleTro/x and fails. An IOException also gives false.
	 */
	private boolean isInsideThemeFolder(File f)
	{
		try
		{
			String base = new File(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/").getCanonicalPath();
			return f.getCanonicalPath().startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	
	/**
	 * Created on the UI thread, so messages sent from the worker threads are handled there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.arg1==1)
			{
				setData();
			}
			else if(msg.arg1==2)
			{
				setFinal();
			}
			else if(msg.arg1==3)
			{
				MyDialog.dismiss();
				Toast.makeText(context, "No Server! 此功能並未開啟", Toast.LENGTH_LONG).show();
			}
			else if(msg.arg1==4)
			{
				mProcessDialog.dismiss();
				Toast.makeText(context, "Download Complete!", Toast.LENGTH_LONG).show();
			}

		}
	};
	
	/**
	 * Expects str to hold names before "@", separated by ";", for example "red;blue@...".
	 */
	public void setData()
	{					
		type 	= str.split("@");
		themeT	= type[0].split(";");
		iconT	= type[1].split(";");
		// Only a removed card stops the process; MyDialog is dismissed and no previews are
		// fetched.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
		{
			Toast.makeText(this, "Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
			MyDialog.dismiss();
			return;
		}
		else
		{
			vSDCard = Environment.getExternalStorageDirectory();				
		}

		main_Path = new File(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/");
		if(!main_Path.exists())
		{
			main_Path.mkdirs();
		}
		
		for(int i=0;i<themeT.length;i++)
		{
			themename.add(themeT[i].trim());
		}
		// flag is set before myT2 starts, so that thread takes branch 2.
		flag=2;
		myT2.start();	
	}
	
	/**
	 * Runs after case 2, when themeImage has an entry for each name.
	 */
	public void setFinal()
	{
		l1.setAdapter(new EfficientAdapter(this));
		l1.setClickable(true);
		l1.setOnItemClickListener(myClickListener);
		MyDialog.dismiss();
	}
	
		
	public AdapterView.OnItemClickListener myClickListener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
		{
			String downloadName = themename.get(arg2);
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			{
				Toast.makeText(context, "Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
				return;
			}
			else
			{
				vSDCard = Environment.getExternalStorageDirectory();				
			}
			
			// Each theme gets its own folder, and the existence of that folder is what marks the
			// theme as installed.
			main_Path = new File(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/" + downloadName );
			if(!isInsideThemeFolder(main_Path))
			{
				Toast.makeText(context, "Invalid theme name!", Toast.LENGTH_SHORT).show();
				return;
			}
			// An existing folder counts as installed; a download that failed removed its folder.
			if(main_Path.exists())
			{
				Toast.makeText(context, "This theme alreay installed!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Created before the download thread starts, so the failure path has a folder to
				// clear.
				main_Path.mkdirs();
				mProcessDialog=new ProgressDialog(context);			
				mProcessDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProcessDialog.setMessage("Loading...");
				mProcessDialog.setCancelable(false);
				// The bar counts files, from 0 to downloadList.length.
				mProcessDialog.setMax(downloadList.length);
				mProcessDialog.show();
				// Both fields are set before the thread starts. A Thread can be started only once,
				// so each click makes a new one.
				selectedDownload = arg2;
				flag=3;
				myT3 = new Thread(ra);
				myT3.start();
			}						
		}
	};	
/**
 * Reads both shared lists by position; getItem and getItemId return the position itself.
 */
private class EfficientAdapter extends BaseAdapter 
{
    private LayoutInflater mInflater;

    public EfficientAdapter(Context context) 
    {
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() 
    {
        return themename.size();
    }

    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        // A recycled row reuses its ViewHolder from the tag instead of looking up its views again.
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.skin_list_view, null);
            holder = new ViewHolder();
            holder.TopText = (TextView) convertView.findViewById(R.id.skin_toptext);
            holder.ImageIcon = (ImageView) convertView.findViewById(R.id.skin_icon); 
          
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.TopText.setText(themename.get(position));
        holder.ImageIcon.setImageBitmap(themeImage.get(position));

        return convertView;
    }

    public class ViewHolder 
    {
        TextView TopText;
        ImageView ImageIcon;       
    }
}
}
