/*
 * Converts GCJ-02 coordinates back to WGS-84 by computing the forward WGS-84 to GCJ-02 shift at
 * the given point and subtracting it. The forward step returns points outside a latitude/longitude
 * box unchanged. Inside the box it adds a shift built from two polynomial-plus-sine series,
 * evaluated on coordinates taken relative to 105°E, 35°N.
 */
package me.quanerex.goddess.gps;

/**
 * WGS-84 与 GCJ-02（国测局）坐标互转。
 * GCJ-02 to WGS-84 has no closed form: the offset at the GCJ point is taken back once, which
 * is within a few metres inside China.
 */
public class WgsGcjConverter {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static SimpleCoodinates gcj02ToWgs84(double lat, double lon) {
		SimpleCoodinates gcj = new SimpleCoodinates(lat, lon);
		// The shift is evaluated at the GCJ point itself and used in place of the shift at the
		// unknown WGS point; outside the box it is zero, and the input comes back unchanged.
		SimpleCoodinates offset = wgs84ToGcj02(lat, lon).substract(gcj);
		return gcj.substract(offset);
	}

	private static SimpleCoodinates wgs84ToGcj02(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new SimpleCoodinates(lat, lon);
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The series values are turned into degrees: latitude by a radius that depends on latitude
		// through EE, longitude by a radius also multiplied by cos(lat), so the longitude shift
		// grows as cos(lat) shrinks.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new SimpleCoodinates(lat + dLat, lon + dLon);
	}

	private static boolean outOfChina(double lat, double lon) {
		// A plain rectangle in degrees; any point inside it is treated as in China and gets
		// shifted.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
