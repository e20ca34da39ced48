/*
 * Pads an int to at least two digits: 3 gives "03", 12 gives "12", and -3 stays "-3".
 */
package cn.fenvaza.dudu.tools;

public class StringTools {

	// 月份、日期补足两位，如 3 -> "03"
	public static String getString(int value) {
		return String.format("%02d", value);
	}
}
