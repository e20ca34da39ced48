package cn.fenvaza.dudu.common.model;

import android.graphics.Bitmap;

/**
 * 媒体库照片实体类
 */
public class Model_image {
	/**
	 * 编号
	 */
	public int id = -1;
	/**
	 * 文件名
	 */
	public String title = "";
	/**
	 * 显示名
	 */
	public String displayName = "";
	/**
	 * 类型
	 */
	public String mimeType = "";
	/**
	 * 路径
	 */
	public String path = "";
	/**
	 * 尺寸
	 */
	public long size = 0L;
	/**
	 * 选中状态（在GridView中允许使用多选）
	 */
	public boolean check;
	/**
	 * 图片缓存
	 */
	public Bitmap bitmap = null;
}
