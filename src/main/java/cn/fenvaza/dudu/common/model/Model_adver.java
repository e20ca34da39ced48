/*
 * Serializable pair of file path and link text, both null until set.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

public class Model_adver implements Serializable {

	public String filepath;
	public String linkurl;
}
