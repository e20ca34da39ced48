/*
 * Encodes a coordinate to a 12-character geohash. Each call starts from the full latitude and
 * longitude ranges, so calls share no state.
 */
package cn.fenvaza.dudu.tools;

/**
 * Geohash 编码：经纬度交替二分，每 5 位一个 base32 字符
 */
public class Geohash {
	private static final char[] BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int PRECISION = 12;	// 字符数

	public String encode(double latitude, double longitude) {
		double[] lat = { -90.0, 90.0 };
		double[] lon = { -180.0, 180.0 };
		StringBuilder hash = new StringBuilder();
		boolean even = true;	// 偶数位取经度
		int bit = 0, ch = 0;
		while (hash.length() < PRECISION) {
			double[] range = even ? lon : lat;
			double value = even ? longitude : latitude;
			double mid = (range[0] + range[1]) / 2;
			ch <<= 1;
			// A 1 bit keeps the upper half of the range, and a 0 keeps the lower half.
			if (value >= mid) {
				ch |= 1;
				range[0] = mid;
			} else {
				range[1] = mid;
			}
			even = !even;
			// Every 5 bits index BASE32. Twelve characters take 60 bits, which is 30 per axis.
			if (++bit == 5) {
				hash.append(BASE32[ch]);
				bit = 0;
				ch = 0;
			}
		}
		return hash.toString();
	}
}
