/*
 * Reports whether the system's active network is connected, treating a missing connectivity
 * service or no active network as offline.
 */
package controlStatements;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity == null ? null : connectivity
				.getActiveNetworkInfo();
		// Both a null network and one that is only connecting give false.
		return info != null && info.isConnected();
	}
}
