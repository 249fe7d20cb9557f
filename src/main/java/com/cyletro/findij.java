/*
 * Maps a point to a pair of grid indices held in static fields: call findij_run first, then read
 * them with getlan and getlat. Because the fields are static, each run overwrites the result for
 * every caller.
 */
package com.cyletro;

public class findij {	
	/**
	 * Result of the last run, or -1 for both when the point is outside the box.
	 */
	static int lan ;
	static int lat  ;
	public static int getlan() {
		return lan;
	}
	public static int getlat() {
		return lat;
	}
	static double inputLon;
	static double inputLat ;

	// Maps a longitude/latitude to grid indices; cells grow wider the farther they are from the centre.
public static void findij_run(double inputLon,double inputLat)
	{
	 double dx=0.01;
	 double dy=0.01;
	    
	 // The box spans 72 dx across and 44 dy up; originX and originY are its centre.
	 double  originlon1=113.81666666666666,
		originlat1=22.133333333333333,
		originlon2=originlon1+2*dx*36,
		originlat2=originlat1+2*dy*22,
	 	originX=originlon1+36*dx,
	 	originY=originlat1+22*dy;
	  // Next to the centre come lonrow[0] cells 2 dx wide, then lonrow[1] cells 4 dx wide, then 7
	  // dx; by latitude latrow[0] cells of 1.5 dy, latrow[1] of 2 dy, then 4 dy.
	  int lonrow[]={3,4,2},
		  latrow[]={4,2,3};
	 
	  // ------   OUT OF GRID BOUNDARY
	  if( inputLon<originlon1 || inputLon > originlon2 || inputLat < originlat1  || inputLat > originlat2) 
	  {
		  lan=-1;
		  lat=-1;
	  }
	  else{
		  int i = 0;
		  if(inputLon > originX) {
				i = i + 10;
				if(inputLon > lonrow[0]*dx*2+originX) {
					i = i + lonrow[0];
					if(inputLon > lonrow[1]*dx*4+(lonrow[0]*dx*2+originX)) {
						i = i + lonrow[1];
						// substring(0,1) keeps the first character of the quotient's decimal text,
						// truncating 1.5 to 1 while the quotient stays below 10.
						i = i + Integer.parseInt(((inputLon+(-1)*(lonrow[1]*dx*4+(lonrow[0]*dx*2+originX)))/(7*dx)+"").substring(0,1));
					}
					else {
						i = i + Integer.parseInt(((inputLon+(-1)*(lonrow[0]*dx*2+originX))/(4*dx)+"").substring(0,1));
					}
				}
				else {
					// Example: a point 0.03 east of originX gives 0.03/0.02 = 1.5, so i = 11 and
					// lan ends as 10.
					i = i + Integer.parseInt(((inputLon+(-1)*originX)/(2*dx)+"").substring(0,1));
				}
		  }
		  else {
				if(inputLon > originX-lonrow[0]*dx*2) {
					// West of the centre indices count down from 9, so the first cell west is 9
					// and ends as lan 8.
					i = 9 + Integer.parseInt(((inputLon*(-1)+originX)/(2*dx)+"").substring(0,1))*(-1);
				}
				else {
					if(inputLon > originX-lonrow[0]*dx*2-lonrow[1]*dx*4) {
						i = 9 - lonrow[0] + Integer.parseInt(((inputLon*(-1)+(originX-lonrow[0]*dx*2))/(4*dx)+"").substring(0,1))*(-1);
					}
					else {
						i = 9 - lonrow[0] - lonrow[1] + Integer.parseInt(((inputLon*(-1)+(originX-lonrow[0]*dx*2-lonrow[1]*dx*4))/(7*dx)+"").substring(0,1))*(-1);
					}
				}
		  }
		  int j = 0;
		  if(inputLat > originY) {
			  if(inputLat > latrow[0]*dy*1.5+originY) {
				  if(inputLat > latrow[1]*dy*2+(latrow[0]*dy*1.5+originY)) {
					  j = 10 + latrow[0] + latrow[1] + Integer.parseInt(((inputLat+(-1)*(latrow[1]*dy*2+(latrow[0]*dy*1.5+originY)))/(4*dy)+"").substring(0,1));
				  }
				  else {
					  j = 10 + latrow[0] + Integer.parseInt(((inputLat+(-1)*(latrow[0]*dy*1.5+originY))/(2*dy)+"").substring(0,1));
				  }
			  }
			  else {
				  // Example: a point 0.02 north of originY gives 0.02/0.015 ≈ 1.33, so j = 11 and
				  // lat ends as 10.
				  j = 10 + Integer.parseInt(((inputLat+(-1)*originY)/(1.5*dy)+"").substring(0,1));
			  }
		  }
		  else {
			  if(inputLat > originY-latrow[0]*dy*1.5) {
				  j = 9 + Integer.parseInt(((inputLat*(-1)+originY)/(1.5*dy)+"").substring(0,1))*(-1);
			  }
			  else {
				  if(inputLat > originY-latrow[0]*dy*1.5-latrow[1]*dy*2) {
					  j = 9 - latrow[0] + Integer.parseInt(((inputLat*(-1)+(originY-latrow[0]*dy*1.5))/(2*dy)+"").substring(0,1))*(-1);
				  }
				  else {
					  j = 9 - latrow[0] - latrow[1] + Integer.parseInt(((inputLat*(-1)+(originY-latrow[0]*dy*1.5-latrow[1]*dy*2))/(4*dy)+"").substring(0,1))*(-1);
				  }
			  }
		  }
		  
		  lan=i-1;
		  lat=j-1;
		  
	  	}
	}
}
