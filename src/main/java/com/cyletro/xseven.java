package com.cyletro;

/**
 * Seven-day widget, kept up to date by w_xsevenSercives.
 */
public class xseven extends xWeatherHKw {
	@Override
	Class<?> service() {
		return w_xsevenSercives.class;
	}
}
