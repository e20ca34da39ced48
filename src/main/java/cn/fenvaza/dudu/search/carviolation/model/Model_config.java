/*
 * Holds one process-wide violation-query city list. The instance is created on the first
 * getInstance call, and every later caller shares it.
 */
package cn.fenvaza.dudu.search.carviolation.model;

import java.util.ArrayList;

/**
 * 违章查询配置（城市列表），全局一份
 */
public class Model_config {
	static Model_config gConfig = null;

	public ArrayList<Model_base> array_city = new ArrayList<Model_base>();

	public static Model_config getInstance() {
		if (null == gConfig) {
			gConfig = new Model_config();
		}
		return gConfig;
	}
}
