/*
 * Builds a three-tab screen labelled Theme, Icon and Download, whose tabs host skin_view,
 * icon_view and skin_download.
 */
package com.cyletro;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class skin_tab extends TabActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost

         // Tabs appear in the order they are added, and the first one is shown on open.
         tabHost.addTab(tabHost.newTabSpec("Theme").setIndicator("Theme", res.getDrawable(R.drawable.tabpuzzle))
                  .setContent(new Intent(this, skin_view.class)));
         tabHost.addTab(tabHost.newTabSpec("Icon").setIndicator("Icon", res.getDrawable(R.drawable.tabpuzzle2))
 	  	.setContent(new Intent(this, icon_view.class)));
         tabHost.addTab(tabHost.newTabSpec("Download").setIndicator("Download", res.getDrawable(R.drawable.tabpuzzle2))
 		   	.setContent(new Intent(this, skin_download.class)));
  	
   }
   
}
