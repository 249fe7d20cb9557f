/*
 * Lists each folder in the icon directory on external storage as a row with its name and a
 * preview, and on a row tap offers to apply or delete that folder. themename is the shared model:
 * onResume refills it from disk, the adapter draws it by position and deleteIcon removes from it.
 * argSelect carries the tapped position from the click listener into the dialog buttons and
 * deleteIcon, so it must be set before either runs.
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

public class icon_view extends Activity {
	Context context;
	SharedPreferences prefs;

	/**
	 * Folder names in listing order; a row's position is its index here.
	 */
	public ArrayList<String> themename = new  ArrayList<String>();

	File vSDCard = null; 
	File main_Path = null;
	File previewFile = null;
	ListView l1;
	File[] listOfFiles;

	String photo_path=null;
	BaseAdapter ba = null;

	int argSelect=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_list);

		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		l1 = (ListView) findViewById(R.id.ListView01);

		// One adapter for the activity's life, reading themename directly.
		ba = new EfficientAdapter(this);

	}	

	@Override
	public void onResume() {
		super.onResume();

		// Cleared first so each resume rebuilds the list from disk and shows folders added or
		// removed while away.
		themename.clear();

		try {

			if ( Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) ) {
				Toast.makeText(this,"Error! Program need SDCard to support!",Toast.LENGTH_LONG).show();

			}
			else {
				vSDCard = Environment.getExternalStorageDirectory();
			}

			// Created when missing, so on a first run the listing below finds an empty folder and
			// the no-icon notice shows.
			main_Path = new File(vSDCard.getAbsolutePath()+ "/data/cyleTro/icon/");
			if (!main_Path.exists())
				main_Path.mkdirs();


			int themeCount=0;


			listOfFiles = main_Path.listFiles();
			for (int i = 0; i < listOfFiles.length; i++) {
				// Only folders count as icon sets; plain files here are ignored.
				if(listOfFiles[i].isDirectory()) {
					themename.add(listOfFiles[i].getName());
					themeCount=themeCount+1;
				}
			}
			// The list may be attached from an earlier resume; it learns of the new count.
			ba.notifyDataSetChanged();

			// The adapter is only attached when at least one theme exists. With none, the list
			// keeps any adapter from an earlier resume, which now has no rows.
			if(themeCount!=0) {
				l1.setAdapter(ba);

				l1.setClickable(true);
				l1.setOnItemClickListener(myClickListener);
			}
			else {
				// Tells the user that no icon set is installed and where to look for one.
				Toast.makeText(this,"沒有安裝任何Icon，如想使用，請到Facebook專頁尋找下載方法，謝謝！",Toast.LENGTH_LONG).show();
			}	  

		}catch(Exception e){

		}	
	}
	
	public AdapterView.OnItemClickListener myClickListener  = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			argSelect=arg2;
			// The positive button applies the set and the negative button deletes it.
			new AlertDialog.Builder(context).setTitle("請選擇...")
			.setPositiveButton("套用",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
			
				    // Stores only the folder name, not a full path, under the key m_icon_path;
				    // commit writes it before returning.
				    prefs.edit().putString("m_icon_path", themename.get(argSelect))
		            .commit()
		            ;
					
				    Toast.makeText(icon_view.this, "Selected Icon: "+themename.get(argSelect)+"!",Toast.LENGTH_SHORT).show();

				}
			})
			.setNegativeButton("刪除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteIcon();
				
				}
			}).show();
			
		}


	};
	
	public void deleteIcon() {
		try {
			if ( Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) ) {
				Toast.makeText(this,"Error! Program need SDCard to support!",Toast.LENGTH_LONG).show();
			}
			else {
				vSDCard = Environment.getExternalStorageDirectory();
			}

			// Rebuilds the path of the folder at argSelect, the row last tapped.
			main_Path = new File(vSDCard.getAbsolutePath()+ "/data/cyleTro/icon/"+themename.get(argSelect));
			if (main_Path.exists()) {
				
				listOfFiles = main_Path.listFiles();
				// Deletes only the files directly in the folder. If the folder has subfolders,
				// delete() fails for them and then for the folder itself, and no toast says
				// deleted.
				for (int i = 0; i < listOfFiles.length; i++) {
					listOfFiles[i].delete();
				}
			
				if (main_Path.delete())
					Toast.makeText(this,"Icon deleted!",Toast.LENGTH_SHORT).show();
			}
			
			// Removes the entry from the list once its folder is gone from disk.
			if (!main_Path.exists()) {
				// Removing by index keeps themename in step with the rows, since a position is its
				// index.
				themename.remove(argSelect);
				ba.notifyDataSetChanged();
			}
			
		}catch(Exception e) {
			
		}
	
	}

	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return themename.size();
		}

		/**
		 * Returns the position itself, not the folder name.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.skin_list_view, null);			
				holder = new ViewHolder();				
				holder.TopText = (TextView) convertView.findViewById(R.id.skin_toptext);		
				holder.ImageIcon = (ImageView) convertView.findViewById(R.id.skin_icon);		
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.TopText.setText(themename.get(position));
			
		
			// A preview is looked for as a JPEG named after its folder, e.g. folder blue gives
			// blue/blue.jpg.
			previewFile = new File(vSDCard.getAbsolutePath() +"/data/cyleTro/icon/"+themename.get(position)+"/"+themename.get(position)+".jpg");
			if (previewFile.exists()) {
				holder.ImageIcon.setImageURI(Uri.parse(vSDCard.getAbsolutePath() +"/data/cyleTro/icon/"+themename.get(position)+"/"+themename.get(position)+".jpg"));
			}
			else {
				// Set in every case because a recycled row would otherwise keep the image of the
				// row it showed before.
				holder.ImageIcon.setImageResource(R.drawable.ncpicre);
			}
			
			return convertView;
		}

		/**
		 * Cached on the row view by setTag so later calls skip the findViewById lookups.
		 */
		public class ViewHolder {		
			TextView TopText;	
			ImageView ImageIcon;		
		}
	}
}
