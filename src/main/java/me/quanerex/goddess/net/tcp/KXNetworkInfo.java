/*
 * A serializable snapshot of whether the active Android network was connected when this object was
 * built; a null NetworkInfo counts as no connectivity.
 */
package me.quanerex.goddess.net.tcp;

import android.net.NetworkInfo;

import java.io.Serializable;

public class KXNetworkInfo implements Serializable {

	private boolean hasConnectivity = false;

	public KXNetworkInfo(NetworkInfo activeNetworkInfo) {

		if (activeNetworkInfo != null) {
			hasConnectivity = activeNetworkInfo.isConnected();
		}
	}

	public boolean isHasConnectivity() {
		return hasConnectivity;
	}
}
