/*
 * Describes one video from the media library with its file metadata, and carries its transfer
 * progress and a selection flag in public fields. It extends Observable so views can watch a
 * transfer; onProgress tells them to refresh.
 */
package cn.fenvaza.dudu.common.model;

import java.util.Observable;

/**
 * 媒体库视频，发送时进度变化通知观察者
 */
public class Video extends Observable {

	public enum EventElement {
		PROGRESS
	}

	private int id;
	private String title;
	private String artist;
	private String album;
	private String displayName;
	private String mimeType;
	private String path;
	private long duration;
	private long size;

	public long downloadSize;	// 已发送大小
	public int downloadRatio;	// 已发送百分比
	public boolean isSelect;	// 是否选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * setChanged is needed first, since notifyObservers only notifies while the changed flag is
	 * set; the event passed is always PROGRESS.
	 */
	public void onProgress(long downloadSize, long totalDownloadSize) {
		setChanged();
		notifyObservers(EventElement.PROGRESS);
	}
}
