/*
 * Shows one JPEG from the zoom folder on external storage as an image that can be dragged and
 * scaled. The constructor picks rmn.jpg when act is "1" and doit.jpg otherwise, decodes it into
 * mIcon and attaches a gesture detector. Touch events go to the detector, whose GestureCallback
 * adds drag offsets to mPosX and mPosY or multiplies mScaleFactor, calling invalidate so onDraw
 * repaints. D-pad up and down separately grow the drawn bounds through zoomControler.
 */
package com.cyletro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

public class touch extends View {
        private Drawable mIcon;
        private float mPosX;
        private float mPosY;
        private VersionedGestureDetector mDetector;
        /**
         * Multiplied by each pinch step and kept within 0.1 to 5.0 by onScale.
         */
        private float mScaleFactor = 1.f;
        File file;
        File vSDCard = null;
        Bitmap bitmap = null;
        /**
         * Extra pixels added to both the width and height of the drawn bounds, changed by
         * onKeyDown in steps of 100.
         */
        private int zoomControler=0;
        
        public touch(Context context, AttributeSet attrs, int defStyle, String act) {
            super(context, attrs, defStyle);
        	
            try{
    			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
    	        {
    	            Toast.makeText(context, "Error! Program need SDCard to support!", Toast.LENGTH_LONG).show();
    	        }else
    	        {   //--- get the SDCard path
    	        	vSDCard = Environment.getExternalStorageDirectory();   
    	        }

    			// Any act other than "1" selects doit.jpg.
    			if(act.equals("1"))
    			{
    				file = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom/rmn.jpg");	
        			}
        			else
        			{
        				file = new File(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom/doit.jpg");	
        			}

    			// When the file is missing, mIcon and mDetector stay null, and the view draws
    			// nothing and ignores touches.
    			if(file.exists())
    			{
    		        if(act.equals("1"))
        			{
        		        bitmap =  BitmapFactory.decodeFile(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom/rmn.jpg");
        			}
        			else
        			{
        				bitmap =  BitmapFactory.decodeFile(vSDCard.getParent()+"/"+vSDCard.getName()+"/.cyleTro/zoom/doit.jpg");
        			}

    		        // onDraw takes this drawable's minimum width and height as the base size it
    		        // doubles.
    		        mIcon = new BitmapDrawable(bitmap);

    		        // Create our detector
    		        mDetector = VersionedGestureDetector.newInstance(
    	            context, new GestureCallback());

    		        // Set the Focusable mode so that this View can receive focus
    		        setFocusable(true);
    			}
    			}catch(Exception e)
    			{
    				// Any failure while locating or decoding the file lands here, which leaves
    				// mIcon and mDetector null.
    				Toast.makeText(context, "Error: Code3", Toast.LENGTH_LONG).show();
    			}
    		    
        	
        }
        
        public touch(Context context, String act) {
            this(context, null, 0, act);
        }
        
        public touch(Context context, AttributeSet attrs, String act) {
            this(context, attrs, 0, act);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            // Returning true for every event, including the first down, keeps the rest of each
            // gesture coming to this view even when nothing is loaded.
            if (mDetector != null) mDetector.onTouchEvent(ev);
            return true;
        }
        
        @Override public void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            if (mIcon == null) return;
            canvas.save();
            // Translating first keeps the drag offsets in screen pixels and makes scaling pivot on
            // the image's top-left corner wherever it has been dragged.
            canvas.translate(mPosX, mPosY);
            // Scale image after translating it
            canvas.scale(mScaleFactor, mScaleFactor);
            // Bounds are twice the minimum size plus zoomControler, before the canvas scale; e.g.
            // a 200x150 image with zoomControler 300 gives 700x600, which mScaleFactor 1.5 shows
            // as 1050x900.
            mIcon.setBounds(0, 0, (mIcon.getMinimumWidth()*2)+zoomControler, (mIcon.getMinimumHeight()*2)+zoomControler);
            mIcon.draw(canvas);
            canvas.restore();
        }
        
        private class GestureCallback implements VersionedGestureDetector.OnGestureListener {
            @Override
            public void onDrag(float dx, float dy) {
                // Offsets accumulate without a limit, so the image can be dragged fully off
                // screen.
                mPosX += dx;
                mPosY += dy;

                invalidate();
            }

            @Override
            public void onScale(float scaleFactor) {
                // Each factor is relative to the previous step, so they multiply; e.g. 4.5 times
                // 1.2 gives 5.4, which is clamped to 5.0.
                mScaleFactor *= scaleFactor;

                // Don't let this object get too small or too large.
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

                invalidate();
            }
        }
        
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent msg){
        	boolean taken = super.onKeyDown(keyCode, msg);
        	
        	       // Each press of D-pad up or down changes the zoom by 100 pixels, kept in the
        	       // range 0 to 1000.
        	       if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
        	            zoomControler=zoomControler+100;
        	       }
        	       if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
        	            zoomControler=zoomControler-100;
        	       }
        	       
        	       if(zoomControler<0){   //min 
        	    	   zoomControler=0;
        	       }
        	       // From 1000, an up press gives 1100, which is set back to 1000; ten up presses
        	       // from 0 reach the cap.
        	       if(zoomControler>=1000){   //max
        	       		zoomControler=1000;
           	       }

               
               invalidate(); // update
     	    // Only the zoom keys are taken; back and the rest go on to the activity.
     	    return taken || keyCode==KeyEvent.KEYCODE_DPAD_UP || keyCode==KeyEvent.KEYCODE_DPAD_DOWN;
     	   }
}
