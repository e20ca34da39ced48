/*
 * Describes one file task sent to the car unit: its row id, file id, name, URL, media type, total
 * and transferred size, status, folder flag and sent flag. It extends Observable, so views can
 * register and be told when progress changes. Observable itself is not Serializable, so
 * serialization keeps only this class's own fields, and a deserialized copy starts with no
 * observers.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;
import java.util.Observable;

/**
 * 发送到车机的任务（ModelProgressDao 存入数据库），进度变化时通知观察者
 */
public class Model_progress extends Observable implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum EventElement {
		PROGRESS
	}

	/** 序号 */
	private Long id;
	/** 文件id */
	private String _id;
	private String filename;
	private String url;
	/** 0 音乐  1 视频  2 图片 */
	private int type;
	private long size;
	private long downloadSize;
	private String status;
	/** 1 文件夹  0 文件 */
	private int isFloder;
	private boolean send;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getIsFloder() {
		return isFloder;
	}

	public void setIsFloder(int isFloder) {
		this.isFloder = isFloder;
	}

	public boolean getSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	/**
	 * setChanged must come first, because Observable.notifyObservers does nothing unless the
	 * changed flag is set; it then clears the flag and passes PROGRESS to each registered
	 * observer.
	 */
	public void onProgress(long downloadSize, long totalDownloadSize) {
		setChanged();
		notifyObservers(EventElement.PROGRESS);
	}
}
