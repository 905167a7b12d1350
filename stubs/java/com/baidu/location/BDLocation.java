/*
 * Stand-in for the Baidu location SDK: BDLocation, one fix as LocationClient reports it. Plain
 * fields, so GPS can keep it as JSON (Gson) between runs. A failed fix has only its locType
 * (62) and no address.
 */
package com.baidu.location;

public class BDLocation {

	/** No usable fix could be made. */
	public static final int TypeCriteriaException = 62;
	/** Fix from the network location server. */
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	private String time;
	private double latitude;
	private double longitude;
	private double altitude;
	/**
	 * Never set in this stub, so every fix reports radius 0; Baidu's client gives the fix's
	 * accuracy radius in metres.
	 */
	private float radius;
	private float speed;
	private float direction;
	private int satelliteNumber;
	private String coorType;

	// address, null when the fix has none
	private String addrStr;
	private String province;
	private String city;
	private String cityCode;
	private String district;
	private String street;
	private String streetNumber;
	private String floor;

	public BDLocation() {
	}

	/** Fills the address from its parts, largest first; addrStr is them joined. */
	void setAddress(String province, String city, String district, String street, String streetNumber) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
		addrStr = province + city + district + street + streetNumber;
	}

	void setTime(String time) {
		this.time = time;
	}

	void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public boolean hasAddr() {
		return addrStr != null;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public void setSatelliteNumber(int satelliteNumber) {
		this.satelliteNumber = satelliteNumber;
	}

	public String getTime() {
		return time;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public float getDirection() {
		return direction;
	}

	public String getCoorType() {
		return coorType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getFloor() {
		return floor;
	}
}
