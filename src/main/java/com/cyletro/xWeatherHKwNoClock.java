package com.cyletro;

/**
 * Weather widget without a clock, kept up to date by w_ClockNoSercives.
 */
public class xWeatherHKwNoClock extends xWeatherHKw {
	@Override
	Class<?> service() {
		return w_ClockNoSercives.class;
	}
}
