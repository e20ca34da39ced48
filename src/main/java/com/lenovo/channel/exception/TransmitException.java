package com.lenovo.channel.exception;

import com.lenovo.anyshare.sdk.internal.CodedException;

/**
 * 发送、接收文件过程中抛出的异常
 */
public class TransmitException extends CodedException {

	/**
	 * Constructs a <tt>TransmitException</tt> with code and message.
	 * 
	 * @param code the error code.
	 * @param message the detail message.
	 */
	public TransmitException(int code, String message) {
		// The code is stored as given with no range check, so codes outside the constants below
		// are accepted and getType returns an empty label for them.
		super(code, message);
	}

	/**
	 * Constructs a <tt>TransmitException</tt> with code, message and a wrapped {@link Throwable}
	 * 
	 * @param code the error code.
	 * @param message the detail message.
	 * @param cause the wrapped {@link Throwable}
	 */
	public TransmitException(int code, String message, final Throwable cause) {
		super(code, message, cause);
	}

	/**
	 * Constructs a <tt>TransmitException</tt> with code and a wrapped {@link Throwable}
	 * 
	 * @param code the error code.
	 * @param cause the wrapped {@link Throwable}
	 */
	public TransmitException(int code, final Throwable cause) {
		super(code, cause);
	}

	/**
	 * general error
	 */
	public final static int GeneralError = 0;

	/**
	 * network error
	 */
	public final static int NetworkError = 1;

	/**
	 * download error
	 */
	public final static int DownloadError = 2;

	/**
	 * upload error
	 */
	public final static int UploadError = 3;

	/**
	 * bad file
	 */
	public final static int BadFile = 4;

	/**
	 * file not found
	 */
	public final static int FileNotFound = 5;

	/**
	 * peer disconnected
	 */
	public final static int PeerDisconnected = 6;

	/**
	 * not enough space
	 */
	public final static int NotEnoughSpace = 7;

	/**
	 * canceled
	 */
	public final static int Canceled = 8;
	
	/**
	 * target does not support receiving a collection
	 */
	public final static int TargetNotSupportReceiveCollection = 9;

	/**
	 * target does not support the file type
	 */
	public final static int TargetNotSupportFileType = 11;

	/**
	 * Delegates unchanged to the superclass; getType switches on this value, so an override
	 * returning other codes changes the labels.
	 */
	@Override
	public int getCode() {
		return super.getCode();
	}

	/**
	 * Maps each defined code to a fixed label; 10 has no constant, so it and any other unlisted
	 * code leave the empty string.
	 */
	public String getType() {
		String v = "";
		switch (getCode()) {
		case Canceled:
			v = "canceled";
			break;
		case GeneralError:
			v = "generalError";
			break;
		case DownloadError:
			v = "downloaderror";
			break;
		case UploadError:
			v = "uploaderror";
			break;
		case BadFile:
			v = "badfile";
			break;
		case FileNotFound:
			v = "filenotfound";
			break;
		case PeerDisconnected:
			v = "peerdisconnected";
			break;
		case NotEnoughSpace:
			v = "notenoughspace";
			break;
		case NetworkError:
			v = "networkerror";
			break;
		case TargetNotSupportReceiveCollection:
			v = "targetnotsupportreceivecollection";
			break;
		case TargetNotSupportFileType:
			v = "targetnotsupportfiletype";
			break;
		}
		return v;
	}
}
