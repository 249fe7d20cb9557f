package com.cyletro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FindijTest {
	// The grid's centre: 36 and 22 steps of 0.01 degrees from its south-west corner.
	static final double LON = 113.81666666666666 + 0.36, LAT = 22.133333333333333 + 0.22;

	/**
	 * findij keeps its result in static state, read back through getlan and getlat after each run.
	 */
	void assertCell(double lon, double lat, int lan, int latIndex) {
		findij.findij_run(lon, lat);
		assertEquals(lan, findij.getlan());
		assertEquals(latIndex, findij.getlat());
	}

	@Test
	public void mapsPointsEachSideOfTheCentre() {
		assertCell(LON + 0.05, LAT + 0.01, 11, 9);
		assertCell(LON - 0.01, LAT - 0.01, 8, 8);
		// Far out, in the widest bands.
		assertCell(LON + 0.35, LAT + 0.21, 17, 17);
	}

	@Test
	public void outsideTheGridGivesMinusOne() {
		// 113.5 lies west of the corner longitude. 22.6 lies about 0.25 north of the centre.
		assertCell(113.5, 22.3, -1, -1);
		assertCell(114.2, 22.6, -1, -1);
	}
}
