/*
 * Stand-in for the Baidu location SDK: LocationClientOption, how LocationClient should locate.
 * The stand-in uses the coordinate type and whether an address is wanted; the other options only
 * tune the real locating service and are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	boolean needAddress = false;
	boolean ignoreKillProcess = true;
	boolean ignoreCacheException = false;
	String coorType = "gcj02";
	int scanSpan = 0;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; under 1000 means one fix per request. */
	public void setScanSpan(int scanSpan) {
		// Ignored by this stub's client; Baidu's repeats fixes at this interval.
		this.scanSpan = scanSpan;
	}
}
