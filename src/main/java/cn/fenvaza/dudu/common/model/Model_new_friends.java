/*
 * Pairs an int avatar resource id with a friend's name, both given to the constructor.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 新朋友：头像资源和名字
 */
public class Model_new_friends {
	public int imgHead;
	public String name;

	public Model_new_friends(int imgHead, String name) {
		this.imgHead = imgHead;
		this.name = name;
	}
}
