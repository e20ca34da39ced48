/*
 * Stores one message head and body through MessageManager and then clears its download flag. Set
 * both fields before posting this task, because run passes them exactly as they are, including
 * null.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.message.MessageManager;

public final class MessageSaveTask implements Runnable {
	
	private String messageHead;
	
	private String messageBody;
	
	public final void setMessageHead(String messageHead) {
		this.messageHead = messageHead;
	}
	
	public final void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		MessageManager.getInstance().saveMessage(messageHead, messageBody);
		MessageManager.getInstance().setShouldDownloadMessage(false);
	}

}
