/*
 * Plain holder for one brand row; sortLetters must be non-null and non-empty, since
 * PinyinComparator compares it and SortAdapter reads its first char.
 */
package cn.fenvaza.dudu.common.views.sortlistview;

/**
 * 品牌列表的一项：名称、logo 文件名和排序用的首字母（A-Z 或 #）
 */
public class SortModel {

	private String name;
	private String logo;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
