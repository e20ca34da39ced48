/*
 * Holds an OBD fault code name and its Chinese definition, both empty strings by default.
 */
package cn.fenvaza.dudu.common.model;

/**
 * OBD故障码及其中文说明
 */
public class Model_obd {
	public String ofd_name = "";
	public String ofd_definition_cn = "";
}
