/*
 * Reads the last known position, GPS first and network second, without asking for a new fix, and
 * reverse-geocodes it in the Chinese locale to a city name, or to the feature name when no city is
 * given.
 */
package com.melviro.maydiary.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 根据最近一次定位取地名，失败返回null
 */
public class LocationUtil {
	public static String getCNBylocation(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location == null) {
				return null;
			}
			Geocoder geocoder = new Geocoder(context, Locale.CHINA);
			List<Address> list = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Address address = list.get(0);
			if (address.getLocality() != null) {
				return address.getLocality();
			}
			return address.getFeatureName();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
