package com.cyletro;

/**
 * Full clock widget with digit images and themes, kept up to date by w_ClockServicesFull.
 */
public class xWeatherHKwFull extends xWeatherHKw {
	@Override
	Class<?> service() {
		return w_ClockServicesFull.class;
	}
}
