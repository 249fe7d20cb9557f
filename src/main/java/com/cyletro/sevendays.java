/*
 * Shows a seven-day forecast read from the app's private file weather.dat, without any network
 * access. onCreate binds seven rows of views, each made of an icon, a summary line and a
 * description, then calls restoreData. restoreData reads the file, takes its third ';' section and
 * splits it on '@' into one entry per day. printDetails splits each entry on '#' and fills the row
 * with the same index. Any error stops the work silently and leaves the rows already filled in
 * place.
 */
package com.cyletro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class sevendays extends Activity {
        Context context;
	    String[] sevendaysString;
	    ImageView i1;
	    ImageView i2;
	    ImageView i3;
	    ImageView i4;
	    ImageView i5;
	    ImageView i6;
	    ImageView i7;
	    TextView d1;
	    TextView d2;
	    TextView d3;
	    TextView d4;
	    TextView d5;
	    TextView d6;
	    TextView d7;
	    TextView dd1;
	    TextView dd2;
	    TextView dd3;
	    TextView dd4;
	    TextView dd5;
	    TextView dd6;
	    TextView dd7;
	    String[] eachday;
	    Date date;

        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        	setContentView(R.layout.sevendays);
        	context = this;
    	    i1=(ImageView) findViewById(R.id.sday1_p);
    	    i2=(ImageView) findViewById(R.id.sday2_p);
    	    i3=(ImageView) findViewById(R.id.sday3_p);
    	    i4=(ImageView) findViewById(R.id.sday4_p);
    	    i5=(ImageView) findViewById(R.id.sday5_p);
    	    i6=(ImageView) findViewById(R.id.sday6_p);
    	    i7=(ImageView) findViewById(R.id.sday7_p);
    	    d1 = (TextView) findViewById(R.id.sday1);
    	    d2 = (TextView) findViewById(R.id.sday2);
    	    d3 = (TextView) findViewById(R.id.sday3);
    	    d4 = (TextView) findViewById(R.id.sday4);
    	    d5 = (TextView) findViewById(R.id.sday5);
    	    d6 = (TextView) findViewById(R.id.sday6);
    	    d7 = (TextView) findViewById(R.id.sday7);
    	    dd1 = (TextView) findViewById(R.id.sday1_d);
    	    dd2 = (TextView) findViewById(R.id.sday2_d);
    	    dd3 = (TextView) findViewById(R.id.sday3_d);
    	    dd4 = (TextView) findViewById(R.id.sday4_d);
    	    dd5 = (TextView) findViewById(R.id.sday5_d);
    	    dd6 = (TextView) findViewById(R.id.sday6_d);
    	    dd7 = (TextView) findViewById(R.id.sday7_d);
    	    restoreData();
        }
        public void restoreData(){
    		try {
	    		FileInputStream fIn = openFileInput("weather.dat");
	    		InputStreamReader isr = new InputStreamReader( fIn );
	    		// There is a single read into a 512-char buffer, so at most 512 characters of the
	    		// file are used, and any unfilled part of the buffer stays as zero chars in
	    		// readString.
	    		char[] inputBuffer = new char[512];
	    		// Fill the Buffer with data from the file
	    		isr.read(inputBuffer);
	    		String readString = new String(inputBuffer);
	    		// Index 2 is the third ';'-separated section; a file with fewer sections throws,
	    		// and the catch swallows it, so no row is filled.
	    		sevendaysString = readString.split(";")[2].split("@");
	    		printDetails();
    		} catch (Exception e){
    		}
    	}
        public void printDetails(){
        	// each day: date#temp1#temp2#hum1#hum2#icon#text1#text2
        	ImageView ia[] = {i1,i2,i3,i4,i5,i6,i7};
        	TextView da[] = {d1,d2,d3,d4,d5,d6,d7};
        	TextView dda[] = {dd1,dd2,dd3,dd4,dd5,dd6,dd7};
        	try {
        		// Rows are filled in order; a day that fails to parse, or an eighth entry with no
        		// row for it, throws and ends the loop with the earlier rows kept.
        		for (int j=0; j < sevendaysString.length; j++){
        			eachday =sevendaysString[j].split("#");
        			date = formatDate(eachday[0]);
        			// With fields 18, 23, 70 and 90, the line reads day/month [weekday] (18~23℃)
        			// (70~90％); getMonth counts from 0, hence the +1.
        			da[j].setText( date.getDate() + "/" + (date.getMonth()+1) 
        				+" [" + dateToName(date.getDay()) + "] ("
        				+ eachday[1] + "~" + eachday[2] + "℃"
        				+") (" + eachday[3] + "~" + eachday[4] + "％"
        				+ ")");
        			dda[j].setText(eachday[6] + eachday[7].replaceAll(">", ""));
        			// The icon is looked up by name, so an entry whose sixth field is 52 uses the
        			// drawable named pic52.
        			ia[j].setImageResource(getResources().getIdentifier("pic" + eachday[5] , "drawable", getPackageName()));
        			
        		}
            } catch (Exception e) {
			}
        }
        /**
         * Maps Date.getDay()'s 0 to 6, where 0 is Sunday, to a one-character weekday name; any
         * other value gives --.
         */
        public String dateToName(int inputb){
        	String s;
        	switch (inputb){
	        	case 0:   	s="日";  break;
	        	case 1:   	s="一";  break;
	        	case 2:   	s="二";  break;
	        	case 3:   	s="三";  break;
	        	case 4:   	s="四";  break;
	        	case 5:   	s="五";  break;
	        	case 6:   	s="六";  break;
	        	default:	s="--";
        	}
        	return s;
        }
        /**
         * Builds " [0] a  [1] b " style text, one bracketed index per element; an empty array
         * gives an empty string.
         */
        public String printArray(String[] aa){
        	String a="";
        	for (int i=0; i<aa.length; i++)
        		a+=" ["+i+"] "+aa[i]+" ";
        	return a;
        }
        /**
         * Text not in yyyyMMdd form gives null, and printDetails then stops at that day when it
         * reads the date.
         */
        public Date formatDate(String datef){
        	Date today = null;
     	   	try
     	   		{
     	   		SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
     	   		today = parser.parse(datef);
     	   		}
     	   	catch (Exception e)
     	   		{
     	   		e.printStackTrace();
     	   	}
     	   	return today;
        	
        }
}
