/*
 * Holds an id, a time and a file id, with accessors whose names differ from the fields they use.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 车机拍摄图片明细
 *
 */
public class Model_atcar_time {
	/** 序号 */
	private Long id;

	private String atcar_time;

	private String file_id;

	public Model_atcar_time() {
		super();
	}

	public Model_atcar_time(Long id, String time, String fileid) {
		super();
		this.id = id;
		this.atcar_time = time;
		this.file_id = fileid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAtcarTime() {
		return atcar_time;
	}

	/**
	 * getAtcarTime and setAtcarTime work on atcar_time; getFileIds and setFileIds work on the
	 * single file_id string.
	 */
	public void setAtcarTime(String time) {
		this.atcar_time = time;
	}

	public String getFileIds() {
		return file_id;
	}

	public void setFileIds(String fileid) {
		this.file_id = fileid;
	}

}
