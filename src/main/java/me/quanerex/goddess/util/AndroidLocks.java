/*
 * Process-wide holder of a partial CPU wake lock and a Wi-Fi lock. `getInstance` lazily creates
 * the single instance, and `init` must store a `Context` before `acquireWakeLockAndWifiLock` runs,
 * because that method gets both system services from it. Acquire and release share the two lock
 * fields, and `wakeLock` being null is what allows a new acquire.
 */
package me.quanerex.goddess.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class AndroidLocks {
	
	private Context cxt = null;
	private PowerManager.WakeLock wakeLock = null;
	private static AndroidLocks androidLock = null;
	private Logger log = Logger.getLogger();
	private WifiManager.WifiLock mWifiLock = null;
	
	private AndroidLocks() {
		
	}
	
	public static AndroidLocks getInstance() {
		if(androidLock == null) {
			androidLock = new AndroidLocks();
		}
		return androidLock;
	}

	public void init(Context cxt) {
		this.cxt = cxt;
	}
	
	/**
	 * Does nothing while a wake lock object already exists, so repeated calls do not stack
	 * acquisitions. Both locks are tagged with this class's canonical name.
	 */
	public void acquireWakeLockAndWifiLock() {
		if(wakeLock == null) {
			PowerManager pm = (PowerManager)cxt.getSystemService(Context.POWER_SERVICE);
			wakeLock= 
				pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,
						this.getClass().getCanonicalName());
			if(wakeLock != null) {
				log.i("acquire wakelock");
				wakeLock.acquire();
			}

			WifiManager wifiManager = (WifiManager)cxt.getSystemService(Context.WIFI_SERVICE);
			mWifiLock =
					wifiManager.createWifiLock(this.getClass().getCanonicalName());
			mWifiLock.setReferenceCounted(true);
			if(null != mWifiLock) {
				log.i("acquire wifilock");
				mWifiLock.acquire();
			}
		}
	}

	/**
	 * Each lock is released only if it is currently held. Clearing the field afterwards lets a
	 * later acquire create fresh locks.
	 */
	public void releaseWakeLockAndWifiLock() {
		if(null != wakeLock && wakeLock.isHeld()) {
			log.i("release wakeLock");
			wakeLock.release();
			wakeLock = null;
		}
		if(null != mWifiLock && mWifiLock.isHeld()) {
			log.i("release mWifiLock");
			mWifiLock.release();
			mWifiLock = null;
		}
	}
}
