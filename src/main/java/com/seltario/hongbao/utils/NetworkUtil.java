/*
 * Classifies the device's connectivity as none, Wi-Fi or other, using the ConnectivityManager.
 */
package com.seltario.hongbao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static final int NO_NETWORK = 0;
	public static final int WIFI = 1;
	public static final int NO_WIFI = 2;

	public static int getNetWorkType(Context context) {
		if (!isNetWorkAvailable(context))
			return NO_NETWORK;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without Wi-Fi has no Wi-Fi network info.
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A Wi-Fi link that is still connecting counts as Wi-Fi; any other available network, such
		// as mobile data, yields NO_WIFI.
		boolean isWifi = wifi != null && wifi.isConnectedOrConnecting();
		if (isWifi)
			return WIFI;
		else
			return NO_WIFI;
	}

	public static boolean isNetWorkAvailable(Context context) {
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				// isAvailable reports whether the active network can be used, not that it is
				// connected; a missing manager or no active network gives false.
				result = ni.isAvailable();
			}
		}

		return result;
	}

}
