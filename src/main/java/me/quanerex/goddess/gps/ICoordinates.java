/*
 * Read and write access to a latitude and longitude pair of doubles.
 */
package me.quanerex.goddess.gps;

public interface ICoordinates {
	public double getLat();
	public double getLon();
	public void setLat(double lat);
	public void setLon(double lon);
}
