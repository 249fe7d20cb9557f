package com.cyletro;

/**
 * Full seven-day widget, kept up to date by w_xsevenSercivesFull.
 */
public class xsevenFull extends xWeatherHKw {
	@Override
	Class<?> service() {
		return w_xsevenSercivesFull.class;
	}
}
