/*
 * Empty serializable base type for the violation-query config entries; city records extend it.
 */
package cn.fenvaza.dudu.search.carviolation.model;

import java.io.Serializable;

/**
 * 违章查询配置中各类数据的基类
 */
public class Model_base implements Serializable {
	private static final long serialVersionUID = 1L;
}
