/*
 * Music track data that is also Observable, so observers can follow download events on it.
 */
package cn.fenvaza.dudu.common.model;

import java.util.Observable;

public class Model_music extends Observable {

	public enum EventElement {
		THUMBNAIL, PROGRESS, COMPLETE, ERROR
	}

	public long size;
	public long duration;
	public String name;
	public String title;
	public boolean isSend;
	public boolean haveSend;
	public String _id;
	public String music_duration;
	public String sizeMB;
	public Boolean isSelect = false;
	public long downloadSize;
	public int downloadRatio;
	public String url;

	/**
	 * Marks the object changed and notifies observers with PROGRESS; both arguments are unused,
	 * and downloadSize and downloadRatio are not updated here, so observers read values set
	 * elsewhere.
	 */
	public void onProgress(long downloadSize, long totalDownloadSize) {
		setChanged();
		notifyObservers(EventElement.PROGRESS);
	}
}
