/*
 * A changeable latitude and longitude pair of doubles that implements ICoordinates and returns new
 * instances for component-wise sums and differences.
 */
package me.quanerex.goddess.gps;

public class SimpleCoodinates implements ICoordinates{
	private double latitude;
	private double longitude;

	public SimpleCoodinates(double lat,double lon){
		latitude = lat;
		longitude = lon;
	}

	/**
	 * Copies both primitive fields, so later setter calls on either object do not affect the
	 * other.
	 */
	public SimpleCoodinates(SimpleCoodinates pCoodinates){
		this.latitude = pCoodinates.getLat();
		this.longitude = pCoodinates.getLon();
	}

	@Override
	public double getLat() {
		return latitude;
	}

	@Override
	public double getLon() {
		return longitude;
	}

	@Override
	public void setLat(double lat) {
		latitude = lat;
	}

	@Override
	public void setLon(double lon) {
		longitude = lon;
	}

	/**
	 * Subtracts each component on its own with no wrapping of angles, for example (40, 120) minus
	 * (39, 119) gives (1, 1).
	 */
	public SimpleCoodinates substract(ICoordinates pCoordinates){
		double lat = this.latitude - pCoordinates.getLat();
		double lon = this.longitude - pCoordinates.getLon();
		return new SimpleCoodinates(lat, lon);
	}

	public SimpleCoodinates add(ICoordinates pCoordinates){
		double lat = this.latitude + pCoordinates.getLat();
		double lon = this.longitude + pCoordinates.getLon();
		return new SimpleCoodinates(lat, lon);
	}
}
