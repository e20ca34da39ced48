/*
 * Compares offline-map city records by cityName using a Collator for Locale.CHINA, kept per
 * comparator instance.
 */
package cn.fenvaza.dudu.tools;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 离线地图城市按城市名拼音（a-z）排序
 */
public class PinyinComparator implements Comparator<MKOLSearchRecord> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(MKOLSearchRecord o1, MKOLSearchRecord o2) {
		// A null cityName on either record makes the collator throw.
		return collator.compare(o1.cityName, o2.cityName);
	}
}
