/*
 * Lists the theme folders found under data/cyleTro/theme on external storage, rebuilding the list
 * on each resume and showing each theme's preview image when present. Tapping a row opens a dialog
 * that either stores the theme's folder name under the preference m_theme_path or deletes the
 * folder. themename is shared by the adapter, the click listener and deleteTheme. argSelect
 * carries the tapped position from the listener into the dialog callbacks.
 */
package com.cyletro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.util.ArrayList;

public class skin_view extends Activity {
	SharedPreferences prefs;
	/**
	 * Holds only directory names, in listFiles order; the index is the list position.
	 */
	public ArrayList<String> themename 	= new ArrayList<String>();	
	File vSDCard 				= null;
	File main_Path 				= null;
	File previewFile 			= null;
	String photo_path 			= null;
	
	File[] listOfFiles;
	/**
	 * Kept in a field because the dialog buttons run after onItemClick has returned.
	 */
	int argSelect = 0;
	
	Context context;
	ListView	l1;
	BaseAdapter ba = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_list);	
		context =this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);	
		l1=(ListView) findViewById(R.id.ListView01);
		// One adapter serves every resume, so it is refilled rather than recreated.
		ba 			= new EfficientAdapter(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Cleared so the list reflects the folders on disk at each resume.
		themename.clear();
		try
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			{
				Toast.makeText(this, "Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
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
			
			// Files are skipped; j counts only directories.
			listOfFiles = main_Path.listFiles();	
			int j=0;
			for (int i=0; i<listOfFiles.length; i++)
			{
				if (listOfFiles[i].isDirectory())
				{
					themename.add(listOfFiles[i].getName());
					j++;
				}
			}
			// The list may be attached from an earlier resume; it learns of the new count.
			ba.notifyDataSetChanged();
			
			// With no themes the adapter is not attached here, so the list stays empty and only the
			// toast shows.
			if(j!=0)
			{				
				l1.setAdapter(ba);
				l1.setClickable(true);
				l1.setOnItemClickListener(myClickListener);
			}
			else
				Toast.makeText(this, "沒有安裝任何Theme，如想使用，請到Facebook專頁尋找下載方法，謝謝！", Toast.LENGTH_LONG).show();
		}
		catch(Exception e){}
	}
	
	public AdapterView.OnItemClickListener myClickListener=new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
		{
		
			argSelect=arg2;
			
			new AlertDialog.Builder(context)
			.setTitle("請選擇...")				
			.setPositiveButton("套用", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Stores the folder name, not a path.
					prefs.edit().putString("m_theme_path", themename.get(argSelect)).commit();
					Toast.makeText(skin_view.this, "Selected Theme: "+themename.get(argSelect)+"!", Toast.LENGTH_SHORT).show();
				}
			})
			
			.setNegativeButton("刪除", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					deleteTheme();
				}
			})
			.show();
		}
	};
	
	/**
	 * Acts on the row at argSelect.
	 */
	public void deleteTheme()
	{
		try
		{
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			{
				Toast.makeText(this, "Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
			}
			else
			{
				vSDCard = Environment.getExternalStorageDirectory();				
			}
				
			main_Path = new File(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/"+ themename.get(argSelect) );
			if(main_Path.exists())
			{
				// Deletion is one level deep. The folder's delete() fails if any subfolder is
				// left, and then no toast says deleted.
				listOfFiles = main_Path.listFiles();					
				for (int i=0; i<listOfFiles.length; i++)
				{
					listOfFiles[i].delete();						
				}
				if(main_Path.delete())
					Toast.makeText(this, "Theme deleted!", Toast.LENGTH_SHORT).show();
			}
			// The row is removed once the folder is gone, which keeps the list in step with the
			// disk.
			if(!main_Path.exists())
			{
				themename.remove(argSelect);
				ba.notifyDataSetChanged();
			}
		}
		catch(Exception e){}		
	}
	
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

	        	// Matches the name/name.jpg preview that skin_download saves in each theme folder.
	        	previewFile = new File(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/" + themename.get(position) + "/" + themename.get(position)+".jpg");
				
				if(previewFile.exists())
				{
					holder.ImageIcon.setImageURI(Uri.parse(vSDCard.getAbsolutePath() + "/data/cyleTro/theme/" + themename.get(position) + "/" + themename.get(position)+".jpg"));
				}
				else
				{
					// A built-in image is used when a theme has no preview.
					holder.ImageIcon.setImageResource(R.drawable.ncpicre);
				}
	        return convertView;
	    }

	    public class ViewHolder 
	    {
	        TextView TopText;
	        ImageView ImageIcon;       
	    }
	}
}
