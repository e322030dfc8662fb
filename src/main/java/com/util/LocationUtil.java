package com.util;

public class LocationUtil {
	/** Gets the position that a location request found. */
	public interface LocationInterf {
		/**
		 * Latitude and longitude in degrees, in that order.
		 */
		void updateLocation(double lat, double lon);
	}
}
