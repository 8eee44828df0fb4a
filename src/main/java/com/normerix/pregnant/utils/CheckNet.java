/*
 * Reports whether the device has an active network that Android marks as available, and returns
 * false when there is no active network.
 */
package com.normerix.pregnant.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class CheckNet {
	public static boolean GetNetStatus(Context context)
	{
		boolean bNetSataus = false;
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conn.getActiveNetworkInfo() != null)
		{
			bNetSataus = conn.getActiveNetworkInfo().isAvailable();
		}
		return bNetSataus;
	}
}
